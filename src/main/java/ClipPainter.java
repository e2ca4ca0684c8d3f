/*
 * Wraps the frame's MIDP Graphics with a stored clip rectangle that the draw calls reapply or
 * intersect with, so screens can limit drawing to a region. setScreenSize must run before
 * beginFrame. beginFrame takes the frame's Graphics, sets the font and resets the clip to the full
 * screen, and setClipRect can then narrow it. Sprite region draws go through intersectClip, which
 * clips to the overlap of target, stored clip and screen and skips drawing when that overlap is
 * empty. The text helpers draw a shadow one pixel right and down before the text itself.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipPainter {

    /**
     * Stored clip rectangle in screen pixels; beginFrame resets it to the whole screen and
     * setClipRect clamps it to the screen.
     */
    private static int clipX;

    private static int clipY;
    private static int clipWidth;

    private static int clipHeight;
    /**
     * Graphics of the frame being painted; it is null until beginFrame, and the drawing methods
     * here use it.
     */
    public static Graphics graphics;

    private static int screenWidth;
    private static int screenHeight;

    public static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static final void beginFrame(Graphics gfx) {
        graphics = gfx;
        graphics.setFont(App.font);
        clipX = 0;
        clipY = 0;
        clipWidth = screenWidth;
        clipHeight = screenHeight;
    }

    /**
     * Frames sit side by side in one horizontal strip. Frame 2 of width 16 starts at source x 32,
     * so the image is drawn 32 pixels left of dstX and the clip shows only that frame.
     */
    public static final void drawFrame(Sprite sprite, int dstX, int dstY,
            int frameIndex, int frameWidth, int frameHeight) {
        drawSpriteAtOffset(sprite, frameIndex * frameWidth, 0, frameWidth,
                frameHeight, dstX, dstY);
    }

    /**
     * Anchor 3 (HCENTER with VCENTER) centers the image on the screen.
     */
    public static final void drawSprite(Sprite sprite) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(sprite.image, BaseCanvas.screenWidth / 2,
                BaseCanvas.screenHeight / 2, 3);
    }

    /**
     * Filling the stored rectangle with black first means any part the image does not cover shows
     * no earlier frame.
     */
    public static final void clearAndDrawSprite(Sprite sprite) {
        graphics.setColor(0x000000);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(sprite.image, BaseCanvas.screenWidth / 2,
                BaseCanvas.screenHeight / 2, 3);
    }

    /**
     * Uses whatever clip the Graphics holds from the last call, not the stored rectangle.
     */
    public static final void drawImage(Image image, int dstX, int dstY,
            int anchor) {
        graphics.drawImage(image, dstX, dstY, anchor);
    }

    /**
     * Draws only when the target overlaps the clip; intersectClip has already narrowed the
     * Graphics clip to that overlap.
     */
    public static final void drawSpriteInRect(Sprite sprite, int dstX,
            int dstY, int srcX, int srcY, int regionWidth, int regionHeight,
            int transform) {
        if (intersectClip(dstX, dstY, regionWidth, regionHeight)) {
            ImageDrawer.drawRegion(sprite.image, srcX, srcY, regionWidth,
                    regionHeight, transform, dstX, dstY);
        }
    }

    /**
     * Draws the whole image at anchor 20 (TOP with LEFT), shifted so that source point (offsetX,
     * offsetY) lands on (dstX, dstY). The clip set by intersectClip hides the rest.
     */
    private static void drawSpriteAtOffset(Sprite sprite, int offsetX,
            int offsetY, int viewWidth, int viewHeight, int dstX, int dstY) {
        if (intersectClip(dstX, dstY, viewWidth, viewHeight)) {
            graphics.drawImage(sprite.image, dstX - offsetX, dstY - offsetY,
                    20);
        }
    }

    public static final void drawSpriteXY(Sprite sprite, int dstX, int dstY,
            int anchor) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(sprite.image, dstX, dstY, anchor);
    }

    public static final void drawImageClipped(Image image, int dstX, int dstY,
            int anchor) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawImage(image, dstX, dstY, anchor);
    }

    /**
     * The fill helpers cover the stored rectangle but do not reapply the clip, so a smaller clip
     * left by a sprite draw limits them.
     */
    public static final void fillBlack() {
        graphics.setColor(0x000000);
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void fillWhite() {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void fillGray() {
        graphics.setColor(128, 128, 128);
        graphics.fillRect(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void setColorRgb(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    public static final void setColorValue(int color) {
        graphics.setColor(color);
    }

    public static final void drawClipRect(int rectX, int rectY, int rectWidth,
            int rectHeight) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawRect(rectX, rectY, rectWidth, rectHeight);
    }

    /**
     * Reapplies the stored clip first, so a narrow clip left by drawSpriteInRect cannot cut the
     * rectangle.
     */
    public static final void fillClipRect(int rectX, int rectY, int rectWidth,
            int rectHeight) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.fillRect(rectX, rectY, rectWidth, rectHeight);
    }

    /**
     * Clamps to the screen. setClipRect(-5, 0, 20, 10) gives x 0 and width 15, and on a 176-wide
     * screen x 170 with width 20 gives width 6. A rectangle wholly off screen leaves a width or
     * height of zero or less.
     */
    public static final void setClipRect(int x, int y, int width, int height) {
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        clipX = x;
        clipY = y;
        clipWidth = x + width > screenWidth ? screenWidth - x : width;
        clipHeight = y + height > screenHeight ? screenHeight - y : height;
    }

    /**
     * Computes the overlap of the target, the stored clip and the screen; target (-4, 10, 20, 20)
     * with a full-screen clip gives (0, 10, 16, 20). If the overlap is empty it returns false and
     * leaves the Graphics untouched. Otherwise it makes the overlap the Graphics clip.
     */
    private static boolean intersectClip(int x, int y, int width, int height) {
        int rectX = maxInt(x, clipX);
        int rectY = maxInt(y, clipY);
        int rectW = minInt(x + width, clipX + clipWidth) - rectX;
        int rectH = minInt(y + height, clipY + clipHeight) - rectY;
        if (rectX < 0) {
            rectW += rectX;
            rectX = 0;
        }
        if (rectY < 0) {
            rectH += rectY;
            rectY = 0;
        }
        if (rectX + rectW > screenWidth) {
            rectW = screenWidth - rectX;
        }
        if (rectY + rectH > screenHeight) {
            rectH = screenHeight - rectY;
        }
        if (rectW <= 0 || rectH <= 0) {
            return false;
        }
        graphics.setClip(rectX, rectY, rectW, rectH);
        return true;
    }

    private static int maxInt(int a, int b) {
        return a < b ? b : a;
    }

    private static int minInt(int a, int b) {
        return a > b ? b : a;
    }

    public static final void drawCharsShadowed(char[] chars, int dstX, int dstY) {
        // Draws only the first two chars. The text sits one pixel above dstY, and the shadow sits
        // at dstY one pixel to the right.
        dstY--;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(0x20D0);
        graphics.drawChars(chars, 0, 2, dstX + 1, dstY + 1, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawChars(chars, 0, 2, dstX, dstY, 20);
    }

    /**
     * Draws the first five chars along the top edge, with the shadow at y 0 and the text at y -1.
     */
    public static final void drawCharsTopShadowed(char[] chars, int dstX) {
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(0x20D0);
        graphics.drawChars(chars, 0, 5, dstX + 1, 0, 20);
        graphics.setColor(0xFFFFFF);
        graphics.drawChars(chars, 0, 5, dstX, -1, 20);
    }

    public static final void drawCharsCentered(char[] chars, int dstY) {
        dstY--;
        // Subtraction binds before the shift, so this is (screenWidth - width) / 2 rounded down;
        // 176 and 60 give 58. Four chars are drawn in yellow over a red shadow.
        int dstX = BaseCanvas.screenWidth - App.charsWidth(chars) >> 1;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(0xD00000);
        graphics.drawChars(chars, 0, 4, dstX + 1, dstY + 1, 20);
        graphics.setColor(0xF0D800);
        graphics.drawChars(chars, 0, 4, dstX, dstY, 20);
    }

    public static final void drawStringShadowed(String text, int dstX,
            int dstY, int shadowColor, int textColor) {
        // The string helpers below all end here; 20 is TOP with LEFT.
        dstY--;
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.setColor(shadowColor);
        graphics.drawString(text, dstX + 1, dstY + 1, 20);
        graphics.setColor(textColor);
        graphics.drawString(text, dstX, dstY, 20);
    }

    public static final void drawStringDefault(String text, int dstX, int dstY) {
        drawStringShadowed(text, dstX, dstY, 0x20D0, 0xFFFFFF);
    }

    public static final void drawStringCentered(String text, int dstY) {
        drawStringShadowed(text, BaseCanvas.screenWidth
                - App.stringWidth(text) >> 1, dstY, 0x20D0, 0xFFFFFF);
    }

    public static final void drawStringCenteredAlt(String text, int dstY) {
        drawStringShadowed(text, BaseCanvas.screenWidth
                - App.stringWidth(text) >> 1, dstY, 0xD00000, 0xF0D800);
    }

    public static final void drawStringThreeQuarters(String text, int dstY) {
        // Centers the text on the three-quarter line: a 176-wide screen and 40-wide text give 132
        // - 20 = 112.
        drawStringShadowed(text, BaseCanvas.screenWidth * 3 / 4
                - (App.stringWidth(text) >> 1), dstY, 0x20D0, 0xFFFFFF);
    }

    public static final void drawStringThreeQuartersAlt(String text, int dstY) {
        drawStringShadowed(text, BaseCanvas.screenWidth * 3 / 4
                - (App.stringWidth(text) >> 1), dstY, 0xD00000, 0xF0D800);
    }
}
