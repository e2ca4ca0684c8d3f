/*
 * Shows a screen offering to continue from the save. Option 0 rebuilds GameState from saveData and
 * packed fields, then returns 20 or 22. Option 1 passes the saved score and stage to insertScore
 * and returns 18. ScreenUtil.ctlState counts idle frames, and 201 of them return 9. paint
 * highlights the current option.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 存档继续界面。
 * 选项 0 从存档恢复游戏状态，选项 1 记录存档分数。
 */
public final class ResultScene {

    /** Selected option: 0 = continue from the save, 1 = record the saved score. */
    private static int subIndex;

    /**
     * 初始化界面。设置文本和软键标签。
     */
    public static final void init() {
        ScreenUtil.ctlState = 0;
        subIndex = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(1);
        ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(19));
    }

    /**
     * 处理界面的按键事件。
     * <ul>
     *   <li>{@code 8} / {@code -22}：按选中项恢复存档或记录分数</li>
     *   <li>{@code -21} 或长时间无按键：返回 9</li>
     * </ul>
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        if (key != 0) {
            ScreenUtil.ctlState = 0;
        }
        // The timeout is checked before the keys; any key resets the counter first, so it never
        // fires on a key frame.
        if (ScreenUtil.ctlState > 200) {
            return 9;
        }
        switch (key) {
            case -22:
            case 8:
                if (subIndex == 0) {
                    // 从存档数据恢复游戏状态。
                    GameState.lives = App.saveData[150] - 1;
                    GameState.health = App.saveData[151];
                    GameState.cards = App.saveData[152];
                    GameState.stage = App.saveData[153];
                    GameState.score = ScreenUtil.readPacked(154, 4);
                    GameState.bonusFlag = ScreenUtil.readPacked(158, 2);
                    // This reverses ListMenuScene's mapping: cards 9 is mode 0, -1 is mode 2,
                    // and any other value is mode 1.
                    if (GameState.cards == 9) {
                        GameState.mode = 0;
                    } else if (GameState.cards == -1) {
                        GameState.mode = 2;
                    } else {
                        GameState.mode = 1;
                    }
                    // An even stage with no bonus flag leads to 20, otherwise 22. StatusScene
                    // likewise sends even stages to 20 and odd ones to 22.
                    if ((GameState.stage & 1) == 0 && GameState.bonusFlag == 0) {
                        return 20;
                    }
                    return 22;
                }
                // Records the saved score from the packed field at 154 together with the stage in
                // saveData[153], then clears the bonus flag.
                ScreenUtil.insertScore(ScreenUtil.readPacked(154, 4), App.saveData[153]);
                GameState.bonusFlag = 0;
                return 18;
            case -21:
                return 9;
            case 1:
                subIndex = 0;
                break;
            case 6:
                subIndex = 1;
                break;
        }
        PatternBackground.scrollPattern();
        ScrollState.updateScroll();
        return 0;
    }

    /**
     * 绘制界面。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        // The option is passed without ConfirmScene's +1 offset, so option 0 highlights entry 0.
        ScreenUtil.drawTitleMenu(ScreenUtil.texts, subIndex);
    }
}
