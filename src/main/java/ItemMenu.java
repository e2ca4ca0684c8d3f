/*
 * Shows a heading and four animated actor sprites, each with its label right-aligned in a 101 px
 * column centred on the screen. handleKey returns 9 on keys -21, 8 or -22, or after more than 100
 * calls without a key.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemMenu {

    public static final void init() {
        ScreenUtil.state = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(10);
    }

    public static final int handleKey(int key) {
        ScreenUtil.state++;
        if (key != 0) {
            ScreenUtil.state = 0;
        }
        if (key == -21 || key == 8 || key == -22 || ScreenUtil.state > 100) {
            return 9;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        int x = (BaseCanvas.screenWidth - 101) / 2;
        int y = App.fontHeight + 2;
        ClipPainter.drawStringCenteredAlt(ScreenUtil.texts[0], 0);
        for (int i = 0; i < 4; i++) {
            int idx = i;
            // Sprites are taken in the order 0, 2, 1, 3, while the labels stay in text order.
            if (idx == 1) {
                idx = 2;
            } else if (idx == 2) {
                idx = 1;
            }
            int w = ScreenUtil.getActorWidth(idx);
            int h = ScreenUtil.getActorHeight(idx);
            // Rows whose bottom would fall 10 px or more past the screen edge are skipped, but
            // they still take up their height.
            if (y + h < BaseCanvas.screenHeight + 10) {
                ClipPainter.drawFrame(SpriteLoader.loadSprite(5 + idx), x + (44 - w) / 2, y, ScreenUtil.state & 3, w, h);
                ClipPainter.drawStringDefault(ScreenUtil.texts[i + 1], x + 100 - App.stringWidth(ScreenUtil.texts[i + 1]), y + (h - App.fontHeight) / 2);
            }
            y += h + 1;
        }
    }
}
