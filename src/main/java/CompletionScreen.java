/*
 * Shows a fixed six-line message over the scrolling pattern and waits for a confirm key.
 * initCompletionScreen fills the shared ScreenUtil.texts. handleCompletionKey runs each frame and
 * scrolls the pattern, and paintCompletion draws the lines.
 */
import javax.microedition.lcdui.Graphics;

public final class CompletionScreen {

    public static final void initCompletionScreen() {
        ScreenUtil.texts = new String[6];
        ScreenUtil.texts[0] = "\u606d\u559c,";
        ScreenUtil.texts[1] = "\u60A8\u5DF2\u7ECF\u5B8C\u6210,";
        ScreenUtil.texts[2] = "\u6E38\u620F\u4E86!";
        ScreenUtil.texts[3] = "\u60A8\u73B0\u5728\u53EF\u4EE5";
        ScreenUtil.texts[4] = "\u9009\u62E9\u8FDB\u5165";
        ScreenUtil.texts[5] = "\u56F0\u96BE\u6A21\u5F0F.";
        ScreenUtil.setSoftKeys(Resources.getString(18), null);
    }

    public static final int handleCompletionKey(int input) {
        if (Config.soundOn) {
            // Runs on every call, not only when a key is pressed.
            MusicPlayer.playMusic(68);
        }
        PatternBackground.scrollPattern();
        // Keys 8 and -22 leave the screen with InputHandler.nextScene's result. Any other input
        // returns 0 and the screen stays.
        if (input == 8 || input == -22) {
            return InputHandler.nextScene();
        }
        return 0;
    }

    public static final void paintCompletion(Graphics graphics) {
        PatternBackground.drawPattern(graphics);
        // Centers the block vertically: six lines of height 16 on a 208-high screen start at (208
        // - 96) / 2 = 56.
        int yPos = (BaseCanvas.screenHeight - ScreenUtil.texts.length * App.fontHeight) / 2;
        for (int i = 0; i < ScreenUtil.texts.length; i++) {
            ClipPainter.drawStringCentered(ScreenUtil.texts[i], yPos);
            yPos += App.fontHeight;
        }
    }
}
