/*
 * Shows a timed screen with a title and two rows, each row holding an animated sprite-43 frame and
 * two right-aligned text lines. ScreenUtil.ctlState counts frames since the last key and also
 * drives the animation. handleKey returns 16 on key 8 or -22, or after 101 idle frames, and
 * returns 9 on -21.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScene {

    public static final void init() {
        ScreenUtil.ctlState = 0;
        ScreenUtil.texts = ScreenUtil.splitLines(7);
    }

   
     
    public static final int handleKey(int key) {
        ScreenUtil.ctlState++;
        if (key != 0) {
            ScreenUtil.ctlState = 0;
        }
        switch (key) {
            case 8:
                return 16;
            case -21:
                return 9;
            case -22:
                return 16;
        }
        if (ScreenUtil.ctlState > 100) {
            return 16;
        }
        PatternBackground.scrollPattern();
        return 0;
    }

   
     
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        ClipPainter.drawStringCenteredAlt(ScreenUtil.texts[0], 0);

        // Space below the title row is capped at 120 and centred. With 149 and fontHeight 12, 133
        // remains, so the rows start at 16 + 6 = 22.
        int remaining = (BaseCanvas.screenHeight - App.fontHeight) - 4;
        int xOffset = (BaseCanvas.screenWidth - 80) / 2;
        int startY = App.fontHeight + 4;
        
        if (remaining > 120) {
            startY += (remaining - 120) / 2;
            remaining = 120;
        }
        
        // Each of the two rows gets half the space, 60 pixels in that example.
        int perRow = remaining / 2;

        // row takes the values 0 and 2, so the rows show texts 1 and 2, then texts 3 and 4.
        for (int row = 0; row < 4; row += 2) {
            int frameIdx;
            if (row == 0) {
                frameIdx = ScreenUtil.triangleWave(ScreenUtil.ctlState, 1);
            } else {
                // The second row's frame index is shifted by 2 and uses a different triangleWave
                // argument, so the two rows animate differently.
                frameIdx = 2 + ScreenUtil.triangleWave(ScreenUtil.ctlState, 2);
            }
            ClipPainter.drawFrame(SpriteLoader.loadSprite(43), xOffset, startY, frameIdx, 24, 23);
            // Both lines are right-aligned to the right edge of the 80-pixel block, xOffset + 80.
            ClipPainter.drawStringDefault(
                ScreenUtil.texts[row + 1],
                xOffset + 80 - App.stringWidth(ScreenUtil.texts[row + 1]),
                startY);
            ClipPainter.drawStringDefault(
                ScreenUtil.texts[row + 2],
                xOffset + 80 - App.stringWidth(ScreenUtil.texts[row + 2]),
                startY + App.fontHeight);
            startY += perRow;
        }
    }
}
