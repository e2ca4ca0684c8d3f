/**
 * Runs a full-screen black wipe whose shape is picked at random from six kinds. resetShape picks
 * the shape and clears the progress. Each advanceProgress call adds a per-shape step read from
 * Resources.data. fillPattern paints the wipe at its current size, and isComplete reports when
 * that size covers the screen. All state is static, so only one wipe exists at a time.
 */
public final class BonusShape {

    /**
     * Current wipe shape; it picks the step in advanceProgress and the branches in isComplete and
     * fillPattern.
     */
    private static int shapeType;
    /**
     * Wipe size in pixels for shapes 1 to 5, and a count of 8-pixel diagonal steps for shape 0.
     */
    private static int progress;

    public static final void resetShape() {
        progress = 0;
        shapeType = Math.abs(RandomSource.nextInt()) % 6;
    }

    public static final void advanceProgress() {
        // The step for shape n is the byte at 296 + n, so each shape can grow at its own speed.
        progress += Resources.data[296 + shapeType];
    }

    public static final boolean isComplete() {
        switch (shapeType) {
            case 0:
                // The shape 0 cell at column k, row j has side progress - k - j. The last cell on
                // a 176 by 208 screen (column 22, row 26) reaches 8 at 22 + 26 + 8 = 56.
                if (progress >= (BaseCanvas.screenWidth >> 3)
                        + (BaseCanvas.screenHeight >> 3) + 8) {
                    return true;
                }
                break;
            case 1:
                if (progress >= BaseCanvas.screenHeight) {
                    return true;
                }
                break;
            case 2:
                if (progress >= BaseCanvas.screenWidth) {
                    return true;
                }
                break;
            case 3:
            case 4:
                // These wipes close from two sides at once, so each bar only needs half the height
                // plus one pixel.
                if (progress >= (BaseCanvas.screenHeight / 2) + 1) {
                    return true;
                }
                break;
            case 5:
            default:
                // The centered square covers the screen only once its side reaches both the width
                // and the height.
                if (progress >= BaseCanvas.screenWidth
                        && progress >= BaseCanvas.screenHeight) {
                    return true;
                }
        }
        return false;
    }

    public static final void fillPattern() {
        ClipPainter.setColorValue(0);
        switch (shapeType) {
            case 0:
                int posX = 0;
                // Column k (x = 8k) holds squares of side progress - k down to 1, placed 8 pixels
                // apart going down. Sizes shrink toward the right and bottom, so the wipe spreads
                // diagonally from the top-left corner, and squares of side 8 or more fill their
                // grid cell.
                for (int rowSize = progress; rowSize != 0; rowSize--) {
                    int posY = 0;
                    for (int cellSize = rowSize; cellSize != 0; cellSize--) {
                        ClipPainter.fillClipRect(posX, posY, cellSize, cellSize);
                        posY += 8;
                    }
                    posX += 8;
                }
                break;
            case 1:
                // Bar growing down from the top edge.
                ClipPainter.fillClipRect(0, 0, BaseCanvas.screenWidth, progress);
                break;
            case 2:
                // Bar growing rightward from the left edge.
                ClipPainter.fillClipRect(0, 0, progress, BaseCanvas.screenHeight);
                break;
            case 3:
                ClipPainter.fillClipRect(0, 0, progress, BaseCanvas.screenHeight);
                ClipPainter.fillClipRect(BaseCanvas.screenWidth - progress, 0,
                        progress, BaseCanvas.screenHeight);
            case 4:
                // Top and bottom bars that meet in the middle.
                ClipPainter.fillClipRect(0, 0, BaseCanvas.screenWidth, progress);
                ClipPainter.fillClipRect(0, BaseCanvas.screenHeight - progress,
                        BaseCanvas.screenWidth, progress);
                break;
            case 5:
                // Square of side progress centered on the screen.
                ClipPainter.fillClipRect((BaseCanvas.screenWidth - progress) / 2,
                        (BaseCanvas.screenHeight - progress) / 2, progress,
                        progress);
            default:
                break;
        }
    }
}
