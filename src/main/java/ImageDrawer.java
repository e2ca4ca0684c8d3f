import javax.microedition.lcdui.Image;

/**
 * 图像区域绘制包装器。
 * 通过 Graphics.drawRegion 将图像的指定矩形区域变换后绘制到目标位置。
 */
public final class ImageDrawer {

    /**
     * 将源图像的矩形区域变换绘制到目标位置，锚点为左上角。
     *
     * @param img        源图像对象
     * @param regionX    源区域左上角 X
     * @param regionY    源区域左上角 Y
     * @param width      区域宽度
     * @param height     区域高度
     * @param transform  变换方式
     * @param destX      目标 X
     * @param destY      目标 Y
     */
    public static final void drawRegion(Image img,
                                        int regionX, int regionY,
                                        int width, int height,
                                        int transform, int destX, int destY) {
        // Anchor 0x14 is TOP | LEFT, so destX and destY give the top-left corner of the
        // transformed region. The current clip of ClipPainter.graphics applies.
        ClipPainter.graphics.drawRegion(img,
                                        regionX, regionY,
                                        width, height,
                                        transform,
                                        destX, destY,
                                        0x14);
    }
}
