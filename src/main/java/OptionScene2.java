/*
 * Shows a title and four rows, each with a sprite-4 icon and a right-aligned text.
 * ScreenUtil.ctlState counts frames since the last key and also drives the icon animation.
 * handleKey returns 15 on key 8 or -22, or after 101 idle frames, and returns 9 on -21.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 图示说明界面：四个图标及其说明文字。
 */
public final class OptionScene2 {

    /**
     * 初始化界面，加载标题和四个说明文本。
     */
    public static final void init() {
        ScreenUtil.ctlState = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(6);
    }

    /**
     * 处理界面的按键事件。
     * <ul>
     *   <li>{@code 8} / {@code -22} 或长时间无按键：返回 15</li>
     *   <li>{@code -21}：返回 9</li>
     * </ul>
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        if (key != 0) {
            ScreenUtil.ctlState = 0;
        }
        // This test already catches the idle timeout, so the repeat of it in the next test never
        // fires alone.
        if (key == 8 || ScreenUtil.ctlState > 100) {
            return 15;
        }
        if (key == -22 || ScreenUtil.ctlState > 100) {
            return 15;
        }
        if (key == -21) {
            return 9;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

    /**
     * 绘制界面：标题、四个图标和对应的文本。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        ClipPainter.drawStringCenteredAlt(ScreenUtil.texts[0], 0);
        int baseX = (BaseCanvas.screenWidth - 80) / 2;
        // Four equal rows share the space below the title, minus 20; with 149 and fontHeight 12
        // that is (149 - 12 - 20) / 4 = 29.
        int spacing = (BaseCanvas.screenHeight - App.fontHeight - 20) / 4;
        int y = App.fontHeight + 4;
        for (int i = 0; i < 4; i++) {
            int waveVal = ScreenUtil.triangleWave(ScreenUtil.ctlState, 2);
            // Rows 0 and 1 show the fixed frames 0 and 1; rows 2 and 3 show frames 2 + wave and 5
            // + wave.
            int frame = (i < 2) ? i : 2 + (i - 2) * 3 + waveVal;
            // Each icon is centred in its row, (29 - 16) / 2 = 6, and moves up and down by wave -
            // 1.
            ClipPainter.drawFrame(SpriteLoader.loadSprite(4), baseX, y + waveVal - 1 + (spacing - 16) / 2, frame, 16, 16);
            ClipPainter.drawStringDefault(ScreenUtil.texts[i + 1], baseX + 80 - App.stringWidth(ScreenUtil.texts[i + 1]), y + (spacing - App.fontHeight) / 2);
            y += spacing;
        }
    }
}
