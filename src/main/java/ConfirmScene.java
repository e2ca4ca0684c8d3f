/*
 * Shows a two-option confirm screen. init loads text block 17 and the soft keys, and resets
 * ScreenUtil.ctlState, which then counts frames since the last non-zero key. handleKey runs once
 * per frame: it returns a target scene number, or 0 to stay. paint draws the scrolling pattern and
 * the option list with the current choice highlighted.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 二选一确认界面。
 */
public final class ConfirmScene {

    /**
     * Selected option: 0 = first option, 1 = second option.
     */
    private static int subIndex;

    /**
     * 初始化确认界面。设置文本和软键标签。
     */
    public static final void init() {
        ScreenUtil.ctlState = 0;
        subIndex = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(17);
        ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(22));
    }

    /**
     * 处理确认界面的按键事件。
     * 确认时选项 0 返回 24，选项 1 返回 9；-21 返回 9；长时间无按键返回 1。
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        if (key != 0) {
            ScreenUtil.ctlState = 0;
        }
        // Both confirm keys branch on the option: option 0 leads to 24 and option 1 to 9.
        if (key == 8 || key == -22) {
            if (subIndex == 0) {
                return 24;
            }
            return 9;
        }
        if (key == -21) {
            return 9;
        }
        // Because any key resets the counter to 0, this fires after 201 frames with no key.
        if (ScreenUtil.ctlState > 200) {
            return 1;
        }
        if (key == 1) {
            subIndex = 0;
        } else if (key == 6) {
            subIndex = 1;
        }
        PatternBackground.scrollPattern();
        ScrollState.updateScroll();
        return 0;
    }

    /**
     * 绘制确认界面。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        // The index is shifted by one, so option 0 highlights entry 1 of texts; ResultScene passes
        // its index without this shift.
        ScreenUtil.drawTitleMenu(ScreenUtil.texts, subIndex + 1);
    }
}
