/*
 * Draws a tiled, diagonally scrolling background for the menu screens. scrollPattern moves the
 * offset 2 pixels per call and keeps it between -126 and 0. drawPattern tiles the image in
 * 64-pixel steps from that offset and loads the image on first use.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PatternBackground {

    private static int scrollOffset = 0;
    private static Image patternImage;
    private static int patternLoaded = 0;

    public static final void scrollPattern() {
        scrollOffset += 2;
        // Wraps by 128: from -2 a step gives 0, and from 0 it gives 2 and then -126.
        if (scrollOffset > 0) {
            scrollOffset -= 128;
        }
    }

    public static final void drawPattern(Graphics graphics) {
        int drawX = scrollOffset;
        int drawY = scrollOffset;
        // A failed load leaves the flag at 0, so loading is tried again on the next draw.
        if (patternLoaded == 0) {
            try {
                patternImage = Image.createImage("/pattern.png");
                patternLoaded++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        while (drawX < BaseCanvas.screenWidth) {
            // Each column starts 32 pixels higher than the one to its left, which staggers the
            // tiles.
            for (int tileY = drawY; tileY < BaseCanvas.screenHeight; tileY += 64) {
                graphics.drawImage(patternImage, drawX, tileY, 20);
            }
            drawX += 64;
            drawY -= 32;
        }
    }
}
