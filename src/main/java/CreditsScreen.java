/*
 * Shows four text lines from splitLines(9) over the scrolling pattern background. When they fit on
 * screen they are drawn centred and still. Otherwise handleKey moves them up 2 px per call from
 * below the screen and restarts after they leave the top, and paint draws only the visible lines.
 * Key -21 returns 9, and keys 8 and -22 return 14.
 */
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen {

    private static boolean scrolling = false;

    public static final void init() {
        ScreenUtil.state = 0;
        String[] splitLines = ScreenUtil.splitLines(9);
        ScreenUtil.texts = new String[4];
        for (int i = 0; i < 4; i++) {
            ScreenUtil.texts[i] = splitLines[i];
        }
        if (BaseCanvas.screenHeight <= ScreenUtil.texts.length * App.fontHeight) {
            scrolling = true;
        }
    }

    public static final int handleKey(int key) {
        if (scrolling) {
            ScreenUtil.state += 2;
            // Restarts once the last line's bottom is more than one font height above the screen
            // top.
            if (BaseCanvas.screenHeight + ScreenUtil.texts.length * App.fontHeight - ScreenUtil.state < -App.fontHeight) {
                ScreenUtil.state = 0;
            }
        }
        // Any key press also rewinds the scroll to its start.
        if (key != 0) {
            ScreenUtil.state = 0;
        }
        if (key == -21) {
            return 9;
        }
        if (key == 8 || key == -22) {
            return 14;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        if (!scrolling) {
            int y = (BaseCanvas.screenHeight - ScreenUtil.texts.length * App.fontHeight) / 2;
            for (int i = 0; i < ScreenUtil.texts.length; i++) {
                ClipPainter.drawStringCentered(ScreenUtil.texts[i], y);
                y += App.fontHeight;
            }
            return;
        }
        for (int i = 0; i < ScreenUtil.texts.length; i++) {
            int y = BaseCanvas.screenHeight + i * App.fontHeight - ScreenUtil.state;
            if (y >= -App.fontHeight && y < BaseCanvas.screenHeight) {
                ClipPainter.drawStringCentered(ScreenUtil.texts[i], y);
            }
        }
    }
}
