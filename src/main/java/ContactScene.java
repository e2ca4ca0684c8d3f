/*
 * Shows a fixed seven-line contact text that scrolls up from the bottom edge. ScreenUtil.ctlState
 * is the scroll offset: handleKey adds 1 per frame, and paint puts line i at screenHeight +
 * i*fontHeight - ctlState. handleKey leaves through InputHandler.nextScene on key 8, or once the
 * block has moved fully above the top.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 联系信息界面——显示开发商联系方式。
 * 静态文本内容，显示客服电话、客服邮箱、开发商信息。
 */
public final class ContactScene {

    /**
     * 初始化联系信息界面。设置静态文本和软键标签。
     */
    public static final void init() {
        ScreenUtil.ctlState = 0;
        ScreenUtil.texts = new String[7];
        ScreenUtil.texts[0] = "客服电话:";
        ScreenUtil.texts[1] = "000-55501234";
        ScreenUtil.texts[2] = "客服EMAIL:";
        ScreenUtil.texts[3] = "support@";
        ScreenUtil.texts[4] = "service.example";
        ScreenUtil.texts[5] = "开发商:";
        ScreenUtil.texts[6] = "示例游戏公司";
        ScreenUtil.setSoftKeys(null, "返回");
    }

    /**
     * 释放联系信息界面资源。
     */
    public static final void release() {
        SpriteLoader.unloadAll();
    }

    /**
     * 处理联系信息界面的按键事件。
     * <ul>
     *   <li>{@code 8} 或文本滚出屏幕：返回 InputHandler.nextScene() 的结果</li>
     *   <li>{@code -21}：返回 121</li>
     * </ul>
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        // The exit test uses the y just past the last line. With screenHeight 149, fontHeight 12
        // and 7 lines, it needs 149 + 84 - ctlState < -12, so the scene ends when ctlState reaches
        // 246.
        if (key == 8 || BaseCanvas.screenHeight + ScreenUtil.texts.length * App.fontHeight - ScreenUtil.ctlState < -App.fontHeight) {
            return InputHandler.nextScene();
        }
        if (key == -21) {
            return 121;
        }
        // The background pattern moves only on frames where the scene stays.
        PatternBackground.scrollPattern();
        return 0;
    }

    /**
     * 绘制联系信息界面。从下至上滚动显示联系信息文本列表。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        for (int i = 0; i < ScreenUtil.texts.length; i++) {
            int lineY = BaseCanvas.screenHeight + i * App.fontHeight - ScreenUtil.ctlState;
            // Lines are drawn from y = -fontHeight up to just above screenHeight; rows farther off
            // screen are skipped.
            if (lineY >= -App.fontHeight && lineY < BaseCanvas.screenHeight) {
                ClipPainter.drawStringCentered(ScreenUtil.texts[i], lineY);
            }
        }
    }
}
