/*
 * Shows the mode select menu. Block 5 supplies menu entries from index 0 and per-option
 * descriptions at texts[4 + option]. selectedIdx is the chosen mode. ScreenUtil.ctlState holds the
 * x position of the selected description, which moves 3 pixels left per frame in the bottom bar. A
 * non-zero saveData[166] adds a third mode. Confirming resets GameState for a new game and returns
 * 20.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 模式选择菜单场景。
 * 按键 1/6 切换选项，选中项的说明文字随 ScreenUtil.ctlState 水平滚动。
 */
public final class ListMenuScene {

    /** 当前选中的选项索引。 */
    private static int selectedIdx;
    /** 当前选中项说明文本的像素宽度，用于滚动计算。 */
    private static int highlightWidth;

    /**
     * 初始化菜单场景。
     * 滚动位置设为画布宽度，selectedIdx=1，加载文本、
     * 设置软键标签，并记录 texts[5] 的宽度。
     */
    public static final void init() {
        // The description starts at the right edge so it scrolls in from there.
        ScreenUtil.ctlState = BaseCanvas.screenWidth;
        selectedIdx = 1;
        ScreenUtil.texts = ScreenUtil.splitLines(5);
        ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(22));
        // texts[5] is texts[4 + 1], the description of the initially selected option 1.
        highlightWidth = App.stringWidth(ScreenUtil.texts[5]);
    }

    /**
     * 释放场景资源。
     * 重置精灵图片缓存。
     */
    public static final void release() {
        SpriteLoader.unloadAll();
    }

    /**
     * 处理菜单场景的按键事件。
     * <ul>
     *   <li>{@code 8} / {@code -22}：按选中项初始化新游戏并返回 20</li>
     *   <li>{@code -21}：返回 9</li>
     *   <li>{@code 1} / {@code 6}：切换选中项</li>
     * </ul>
     * 每帧将滚动位置减 3，滚出左侧后从右侧重新开始。
     * @param key 按键码
     * @return 目标界面，0=继续
     */
    public static final int handleKey(int key) {
        ScreenUtil.ctlState -= 3;
        int itemRight;
        // A non-zero saveData[166] adds a third option, giving itemCount 3 and four menu texts.
        // Same test as App.saveData[166] != 0 && barY < 61 + 4 * fontHeight in paint. The wrap
        // point is 18 + width of texts[3] - highlightWidth for option 2, and 18 further left for
        // the others.
        if (App.saveData[166] != 0 && BaseCanvas.screenHeight - App.fontHeight - 1 < 61 + (App.fontHeight << 2)) {
            if (selectedIdx == 2) {
                int maxX = BaseCanvas.screenWidth;
                itemRight = 18 + App.stringWidth(ScreenUtil.texts[3]);
                int minX = -highlightWidth + itemRight;
                if (ScreenUtil.ctlState < minX) {
                    ScreenUtil.ctlState = maxX;
                }
            } else {
                int maxX = BaseCanvas.screenWidth;
                itemRight = 18 + App.stringWidth(ScreenUtil.texts[3]);
                int minX = -highlightWidth + itemRight;
                if (ScreenUtil.ctlState < minX - 18) {
                    ScreenUtil.ctlState = maxX;
                }
            }
        } else if (ScreenUtil.ctlState < -highlightWidth) {
            ScreenUtil.ctlState = BaseCanvas.screenWidth;
        }
        // This bounds selection with key 6: the last index is 1, or 2 when the third mode is
        // enabled.
        int itemCount = App.saveData[166] != 0 ? 3 : 2;

        switch (key) {
            case -22:
            case 8:
                GameState.stage = 0;
                GameState.score = 0;
                GameState.lives = 3;
                GameState.health = 2;
                // Options 0, 1 and 2 map to cards 9, 5 and -1, and ResultScene maps these back
                // to mode.
                GameState.cards = (selectedIdx == 0) ? 9 : (selectedIdx == 1) ? 5 : -1;
                GameState.mode = selectedIdx;
                GameState.bonusFlag = 0;
                // Clears the four-byte packed field at 160; StatusScene writes the score into that
                // field.
                ScreenUtil.writePacked(160, 4, 0);
                // Both outcomes of this test return 20.
                if (App.saveData[167] == 0) {
                    return 20;
                }
                return 20;
            case -21:
                return 9;
            case 1:
                if (selectedIdx > 0) {
                    selectedIdx--;
                    // A new selection restarts its description 2 pixels inside the right edge and
                    // measures its width for the wrap test.
                    ScreenUtil.ctlState = BaseCanvas.screenWidth - 2;
                    highlightWidth = App.stringWidth(ScreenUtil.texts[4 + selectedIdx]);
                }
                break;
            case 6:
                if (selectedIdx < itemCount - 1) {
                    selectedIdx++;
                    ScreenUtil.ctlState = BaseCanvas.screenWidth - 2;
                    highlightWidth = App.stringWidth(ScreenUtil.texts[4 + selectedIdx]);
                }
                break;
        }
        return 0;
    }

    /**
     * 绘制菜单场景。先绘制背景精灵和底部栏，再调用
     * {@link ScreenUtil#drawBottomMenu} 绘制选项。
     */
    public static final void paint(Graphics g) {
        ClipPainter.clearAndDrawSprite(SpriteLoader.loadSprite(1));
        ClipPainter.setColorValue(0);
        // The bar is font height plus 1 pixel at the bottom; with 149 and 12 it starts at y 136.
        int barH = App.fontHeight + 1;
        int barY = BaseCanvas.screenHeight - barH;
        ClipPainter.fillClipRect(0, barY, BaseCanvas.screenWidth, barH);
        int menuCount = App.saveData[166] != 0 ? 4 : 3;
        // The current clip is saved so the description can be clipped to the bar and the old clip
        // restored afterwards.
        int savedClipX = ClipPainter.graphics.getClipX();
        int savedClipY = ClipPainter.graphics.getClipY();
        int savedClipW = ClipPainter.graphics.getClipWidth();
        int savedClipH = ClipPainter.graphics.getClipHeight();
        int clipX = 0;
        // This uses the same test as the wrap in handleKey. When it holds, the description clip
        // starts 8 pixels plus the width of texts[3] from the left, and 18 pixels further for
        // option 2.
        if (App.saveData[166] != 0 && barY < 61 + (App.fontHeight << 2)) {
            if (selectedIdx == 2) {
                clipX += 8 + App.stringWidth(ScreenUtil.texts[3]) + 18;
            } else {
                clipX += 8 + App.stringWidth(ScreenUtil.texts[3]);
            }
        }
        ClipPainter.setClipRect(clipX, barY, BaseCanvas.screenWidth - clipX, App.fontHeight + 2);
        ClipPainter.drawStringDefault(ScreenUtil.texts[4 + selectedIdx], ScreenUtil.ctlState, barY + 1);
        ClipPainter.setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
        // Only the first menuCount texts are copied, so the description texts are not drawn as
        // menu entries.
        String[] menuItems = new String[menuCount];
        for (int i = 0; i < menuCount; i++) {
            menuItems[i] = ScreenUtil.texts[i];
        }
        // As in ConfirmScene, the highlight index is the selection plus 1.
        ScreenUtil.drawBottomMenu(menuItems, selectedIdx + 1);
    }
}
