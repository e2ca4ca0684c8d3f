/*
 * Shows a fixed help text wrapped into lines that scroll up from the bottom and repeat.
 * ScreenUtil.ctlState is the scroll offset, raised by 2 per frame in handleKey. paint places line
 * i at screenHeight + i*fontHeight - ctlState. Keys lead to other scenes through the returned
 * number.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 帮助界面。
 * 显示游戏目标和操作说明文本。
 */
public final class HelpScene {

    /**
     * 初始化帮助界面。包装帮助文本并设置软键标签。
     */
    public static final void init() {
        // 帮助文本：游戏目标和操作方式。
        ScreenUtil.texts = ScreenUtil.wrapText("帮助弗林除去怪\n物，将孩子们从\n恶梦中解救出来。\n\n跳在怪物的头上\n或者扔牌来消灭\n它们。\n");
        ScreenUtil.setSoftKeys(Resources.getString(21), Resources.getString(22));
        ScreenUtil.ctlState = 0;
    }

    /**
     * 处理帮助界面的按键事件。
     * <ul>
     *   <li>{@code 8} / {@code -22}：saveData[167] 非 0 时返回 12，否则返回 20</li>
     *   <li>{@code -21}：返回 9</li>
     * </ul>
     * 自动滚动帮助文本，滚到底后重置为 0。
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        // The scroll advances before the keys are checked, so it moves even on the frame that
        // leaves.
        ScreenUtil.ctlState += 2;
        // Once the last line is fully above the top, the offset goes back to 0 and the text
        // re-enters from the bottom edge. With N lines, screenHeight 149 and fontHeight 12, that
        // happens when ctlState exceeds 161 + N*12.
        if (BaseCanvas.screenHeight + ScreenUtil.texts.length * App.fontHeight - ScreenUtil.ctlState < -App.fontHeight) {
            ScreenUtil.ctlState = 0;
        }
        if (key == -21) {
            return 9;
        }
        if (key == 8 || key == -22) {
            // The confirm target depends on saveData[167]: non-zero gives 12, otherwise 20.
            if (App.saveData[167] != 0) {
                return 12;
            }
            return 20;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

    /**
     * 绘制帮助界面。从下至上循环滚动显示帮助文本。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        for (int i = 0; i < ScreenUtil.texts.length; i++) {
            int lineY = BaseCanvas.screenHeight + i * App.fontHeight - ScreenUtil.ctlState;
            // The same visible band as ContactScene: from y = -fontHeight up to just above the
            // screen bottom.
            if (lineY >= -App.fontHeight && lineY < BaseCanvas.screenHeight) {
                ClipPainter.drawStringCentered(ScreenUtil.texts[i], lineY);
            }
        }
    }
}
