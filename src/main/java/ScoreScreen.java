/*
 * Shows the three best scores from save data over the scrolling pattern, scrolling when the list
 * is taller than the screen. initScores appends each slot's score and timer value to lines of
 * resource text 15. handleScoreKey moves ScreenUtil.state by 4 pixels per frame while a direction
 * is held, and paintScores draws from that offset.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen {

    public static int contentHeight;
    public static int frameCounter;

    public static final void initScores() {
        ScreenUtil.state = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(15);
        // Matches paintScores: fontHeight + 3 spare pixels plus three blocks, each a 24-pixel
        // heading gap and three lines.
        contentHeight = App.fontHeight + 3 + 3 * (3 * App.fontHeight + 24);
        for (int i = 0; i < 3; i++) {
            ScreenUtil.texts[i * 3 + 2] = new StringBuffer().append(ScreenUtil.texts[i * 3 + 2]).append(ScreenUtil.intToString(ScreenUtil.readPacked(i * 6, 4))).toString();
            // Slot i uses save bytes i*6 to i*6+5, four for the score and two for a timer value t.
            // The value t shows as (t / 2 + 1)-(t % 2 + 1), so t = 5 reads 3-2.
            ScreenUtil.texts[i * 3 + 3] = new StringBuffer().append(ScreenUtil.texts[i * 3 + 3]).append((ScreenUtil.readPacked(i * 6 + 4, 2) / 2) + 1).append('-').append(((ScreenUtil.readPacked(i * 6 + 4, 2) & 1) + 1)).toString();
        }
        ScreenUtil.setSoftKeys(null, Resources.getString(22));
    }

    public static final int handleScoreKey(int input) {
        frameCounter++;
        if (input == 8 || input == -21) {
            return 9;
        }
        // Held down scrolls while content remains below the screen; held up scrolls back.
        if ((KeyState.keys & 8) != 0 && ScreenUtil.state < contentHeight - BaseCanvas.screenHeight) {
            ScreenUtil.state += 4;
        } else if ((KeyState.keys & 4) != 0 && ScreenUtil.state > 0) {
            ScreenUtil.state -= 4;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

    public static final void paintScores(Graphics graphics) {
        PatternBackground.drawPattern(graphics);
        int yPos = 1 - ScreenUtil.state;
        Sprite indicator = SpriteLoader.loadSprite(44);
        for (int line = 1; line < 10; line++) {
            if (line % 3 == 1) {
                ClipPainter.drawStringCenteredAlt("\u6700\u9ad8\u6210\u7ee9", yPos + 12);
                yPos += 24;
            } else {
                ClipPainter.drawStringCentered(ScreenUtil.texts[line], yPos);
            }
            yPos += App.fontHeight;
        }
        // The down indicator blinks on two frames of every four while more content lies below the
        // screen.
        if (ScreenUtil.state < contentHeight - BaseCanvas.screenHeight && frameCounter % 4 < 2) {
            ClipPainter.drawSpriteInRect(indicator, (BaseCanvas.screenWidth - 12) / 2,
                    BaseCanvas.screenHeight - 6, 0, 76, 12, 6, 0);
        }
    }
}
