/*
 * Runs the main menu. initMainMenu fills ScreenUtil.texts with four entries, and handleMenuKey
 * moves the selection or returns a scene code, with 0 meaning stay. paintMenu draws the pattern
 * with the list on top. handleMenuKey is called each frame with input 0 when no key is pressed, so
 * ScreenUtil.state counts frames since the last key.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    /**
     * Highlighted row; up and down keep it between 0 and the last entry.
     */
    private static int selectedIndex;

    public static final void initMainMenu() {
        ScreenUtil.state = 0;
        selectedIndex = 0;
        ScreenUtil.texts = new String[4];
        ScreenUtil.texts[0] = "\u5f00\u59cb";
        ScreenUtil.texts[1] = "\u6211\u7684\u6210\u7ee9";
        ScreenUtil.texts[2] = "\u5E2E\u52A9";
        ScreenUtil.texts[3] = "\u9009\u9879";
        ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(23));
        SpriteLoader.unloadAll();
    }

    public static final int handleMenuKey(int input) {
        ScreenUtil.state++;
        if (input != 0) {
            ScreenUtil.state = 0;
        }
        switch (input) {
            case -22:
            case 8:
                // Row 0 chooses between two scenes depending on whether a resume record exists.
                if (selectedIndex == 0) {
                    // saveData[150] holds the saved lives plus one, and 0 means no save. Return 10
                    // when a save exists, except value 4 with a zero packed score at 154;
                    // otherwise return 18.
                    if (App.saveData[150] != 0
                            && (App.saveData[150] != 4 || ScreenUtil
                                    .readPacked(154, 4) != 0)) {
                        return 10;
                    }
                    return 18;
                }
                if (selectedIndex == 1) {
                    return 6;
                }
                if (selectedIndex == -1) {
                    break;
                }
                if (selectedIndex == 2) {
                    App.saveData[167] = 1;
                    return 19;
                } else {
                    if (selectedIndex == 3) {
                        return 121;
                    }
                    if (selectedIndex == 4) {
                        selectedIndex = 4;
                        return 11;
                    }
                }
                break;
            // Key -21 returns scene 11 at once, whatever row is highlighted.
            case -21:
                selectedIndex = 4;
                return 11;
            case 1:
                // Key 1 moves up and key 6 moves down; neither wraps around.
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                break;
            case 6:
                if (selectedIndex < ScreenUtil.texts.length - 1) {
                    selectedIndex++;
                }
                break;
            default:
                break;
        }
        // Reached only when no scene code is returned, so the background keeps scrolling while the
        // menu stays.
        PatternBackground.scrollPattern();
        return 0;
    }

    public static final void paintMenu(Graphics graphics) {
        PatternBackground.drawPattern(graphics);
        drawMenuItems(ScreenUtil.texts, selectedIndex);
    }

    public static final void drawMenuItems(String[] items, int selected) {
        // The title is centered at the top with anchor 17 (TOP with HCENTER). Rows start 25 pixels
        // down, fontHeight + 2 apart.
        ClipPainter.setColorRgb(222, 181, 0);
        ClipPainter.graphics.drawString("\u9b54\u6cd5\u5e08\u5386\u9669\u8bb0", BaseCanvas.screenWidth / 2, 5, 17);
        
        ClipPainter.setColorRgb(222, 181, 0);
        int highlightY = 25 + selected * (App.fontHeight + 2);
        // The bar behind the selected row is 12 pixels wider than its text. The arrow (region 74,0
        // of sprite 2, 18 by 15) sits 6 pixels past the end of the text.
        ClipPainter.fillClipRect(0, highlightY,
                App.stringWidth(items[selected]) + 12, App.fontHeight + 1);
        for (int i = items.length - 1; i >= 0; i--) {
            ClipPainter.drawStringDefault(items[i], 4, 25 + i
                    * (App.fontHeight + 2));
        }
        Sprite arrowSprite = SpriteLoader.loadSprite(2);
        ClipPainter.drawSpriteInRect(arrowSprite,
                App.stringWidth(items[selected]) + 6, highlightY, 74, 0, 18,
                15, 0);
    }
}
