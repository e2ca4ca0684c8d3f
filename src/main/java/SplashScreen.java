/*
 * A timed splash: handleKey counts calls and returns 12 after 50. paint draws sprite 3 and, from
 * count 20 on, adds sprite 45 and string 2, except at counts 20 and 21, which show only a white
 * fill and then a gray one.
 */
import javax.microedition.lcdui.Graphics;

public final class SplashScreen {

    public static final void init() {
        ScreenUtil.state = 0;
    }

    public static final int handleKey(int key) {
        ScreenUtil.state++;
        PatternBackground.scrollPattern();
        if (ScreenUtil.state > 50) {
            return 12;
        }
        return 0;
    }

    public static final void paint(Graphics g) {
        if (ScreenUtil.state == 20) {
            ClipPainter.fillWhite();
            return;
        }
        if (ScreenUtil.state == 21) {
            ClipPainter.fillGray();
            return;
        }
        ClipPainter.clearAndDrawSprite(SpriteLoader.loadSprite(3));
        if (ScreenUtil.state >= 20) {
            ClipPainter.drawSprite(SpriteLoader.loadSprite(45));
            ClipPainter.drawStringCentered(Resources.getString(2), BaseCanvas.screenHeight - App.fontHeight);
        }
    }
}
