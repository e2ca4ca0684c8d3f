/*
 * Plays the startup sequence, with ScreenUtil.state as a frame counter that updateIntro advances
 * once per call. Below frame 60 paintIntro shows a logo centered on white, and after that it shows
 * sprite 1, whose palette updateIntro darkens each frame. At frame 93 updateIntro returns 7 to
 * leave the screen, and releaseIntro drops the loaded sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen {

    private static boolean shortIntro;
    private static Sprite splashSprite = null;
    public static Image publisherLogo;

    public static final void initIntro() {
        ScreenUtil.state = 0;
        ScreenUtil.setSoftKeys("", "");
        // A resource string 0 that starts with '1' selects the shorter sequence.
        shortIntro = Resources.getString(0).charAt(0) == '1';
        try {
            Image.createImage("/logo.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        splashSprite = SpriteLoader.loadSprite(39);
    }

    public static final int updateIntro(int input) {
        ScreenUtil.state++;
        // The short sequence jumps from frame 30 straight to 61, cutting the logo phase short.
        if (shortIntro && ScreenUtil.state >= 30 && ScreenUtil.state < 61) {
            ScreenUtil.state = 61;
        }
        if (ScreenUtil.state > 60) {
            Sprite sprite = SpriteLoader.loadSprite(1);
            if (ScreenUtil.state > 92) {
                return 7;
            }
            sprite.darkenData();
        }
        return 0;
    }

    public static final void releaseIntro() {
        splashSprite = null;
        SpriteLoader.unloadAll();
    }

    public static final void paintIntro(Graphics graphics) {
        ClipPainter.setClipRect(0, 0, BaseCanvas.screenWidth,
                BaseCanvas.screenHeight);
        if (ScreenUtil.state < 60) {
            ClipPainter.fillWhite();
            if (splashSprite != null) {
                // The logo loads on the first paint that finds it null and is drawn from the next
                // paint on; a failed load is retried each frame.
                if (publisherLogo == null) {
                    try {
                        publisherLogo = Image.createImage("/infusio.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    ClipPainter.drawImage(publisherLogo,
                            BaseCanvas.screenWidth / 2,
                            BaseCanvas.screenHeight / 2, 3);
                }
            }
        } else {
            ClipPainter.clearAndDrawSprite(SpriteLoader
                    .loadSprite(1));
        }
    }
}
