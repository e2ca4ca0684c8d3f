/*
 * Shows the end-of-stage tally. Each frame, handleKey moves part of GameState.pendingScore into
 * score; a confirm either finishes the tally at once or, with nothing left, leaves for the next
 * scene. Before leaving, the score is written to the packed field at 160. release clears the
 * sprite cache and saves the current progress through saveRecord. paint rewrites the two number
 * lines each frame so they follow the tally.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 关卡结算页面。
 * 逐帧把待加分数累加到总分，并决定下一个界面。
 */
public final class StatusScene {

    /**
     * 初始化结算页面。停止音乐、加载文本、设置软键标签。
     * 第 9 关时不显示右软键。
     */
    public static final void init() {
        ScreenUtil.ctlState = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(12);
        MusicPlayer.stopMusic();
        // Stage 9 has no right soft key, and handleKey ignores -21 on that stage.
        if (GameState.stage != 9) {
            ScreenUtil.setSoftKeys(Resources.getString(18), Resources.getString(25));
        } else {
            ScreenUtil.setSoftKeys(Resources.getString(18), null);
        }
        GameState.bonusFlag = 0;
        SpriteLoader.unloadAll();
    }

    /**
     * 重置精灵缓存并保存当前游戏进度。
     */
    public static final void release() {
        SpriteLoader.unloadAll();
        ScreenUtil.saveRecord(GameState.lives, GameState.health, GameState.cards,
                                    GameState.stage, GameState.score, GameState.bonusFlag);
    }

    /**
     * 处理结算页面的按键事件。
     * <ul>
     *   <li>{@code 8} / {@code -22}：待加分数为 0 时进入下一界面，否则立即加完</li>
     *   <li>{@code -21}（非第 9 关）：加完分数、进入下一关并返回 9</li>
     * </ul>
     * 其余情况下按剩余分数的多少逐帧累加。
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        PatternBackground.scrollPattern();
        // Key -21 adds all pending points at once, advances the stage and returns 9 without
        // waiting for a second press.
        if (key == -21 && GameState.stage != 9) {
            GameState.score += GameState.pendingScore;
            GameState.pendingScore = 0;
            ScreenUtil.writePacked(160, 4, GameState.score);
            GameState.stage++;
            GameState.bonusFlag = 0;
            return 9;
        }
        if (key == 8 || key == -22) {
            // A confirm with nothing pending leaves: stage 9 returns 5. Otherwise the stage is
            // raised, and the new stage picks 20 if even or 22 if odd.
            if (GameState.pendingScore <= 0) {
                ScreenUtil.writePacked(160, 4, GameState.score);
                if (GameState.stage == 9) {
                    return 5;
                }
                GameState.stage++;
                return (GameState.stage % 2 == 0) ? 20 : 22;
            }
            // A confirm while points are pending only finishes the tally, so a second confirm is
            // needed to leave.
            GameState.score += GameState.pendingScore;
            GameState.pendingScore = 0;
        } else if (GameState.pendingScore > 100) {
            GameState.score += 100;
            GameState.pendingScore -= 100;
        } else if (GameState.pendingScore > 10) {
            GameState.score += 10;
            GameState.pendingScore -= 10;
        } else if (GameState.pendingScore > 0) {
            GameState.score++;
            GameState.pendingScore--;
        }
        return 0;
    }

    /**
     * 绘制结算页面：图标、待加分数、总分及其余文本。
     */
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        Sprite iconSprite = SpriteLoader.loadSprite(32);
        // Centres the icon in the left half of the screen; a 40-pixel image on a 128-pixel screen
        // gets x (64 - 40) / 2 = 12.
        int iconX = (BaseCanvas.screenWidth / 2 - iconSprite.getImageWidth()) / 2;
        // midY works out to screenHeight - 4*fontHeight, but the icon is never placed above y 37.
        int midY = (BaseCanvas.screenHeight - App.fontHeight * 8 + BaseCanvas.screenHeight) / 2;
        ClipPainter.drawSpriteXY(iconSprite, iconX, Math.max(37, midY), 6);

        // Slots 3 and 6 are overwritten on every paint, so the loaded text there is replaced by
        // the running numbers.
        ScreenUtil.texts[3] = ScreenUtil.intToString(GameState.pendingScore);
        ScreenUtil.texts[6] = ScreenUtil.intToString(GameState.score);

        for (int i = 1; i < 7; i++) {
            if (i == 3 || i == 6) {
                // Rows 1 to 6 start 8 lines above the bottom; with 149 and 12 the rows sit at 53 +
                // 12*i.
                ClipPainter.drawStringThreeQuarters(ScreenUtil.texts[i], (BaseCanvas.screenHeight - App.fontHeight * 8) + App.fontHeight * i);
            } else {
                ClipPainter.drawStringThreeQuartersAlt(ScreenUtil.texts[i], (BaseCanvas.screenHeight - App.fontHeight * 8) + App.fontHeight * i);
            }
        }
    }
}
