/**
 * Shared state of a horizontally flying sprite: position, speed and frame.
 */
public final class BallSprite {

    /** X 坐标（场景空间）。 */
    public static int posX;
    /** Y 坐标（场景空间）。 */
    public static int posY;
    /** 水平速度；0=不显示、不移动。 */
    public static int speed;
    /** 绘制时使用的帧参数。 */
    public static int frame;

    /** 绘制时减去的 X 偏移。 */
    private static int cameraX;
    /** 绘制时减去的 Y 偏移。 */
    private static int cameraY;

    /** Stop the sprite. */
    public static final void stop() {
        speed = 0;
    }

    /** Launch the sprite at a position with a given velocity. */
    public static final void launch(int x, int y, int sp) {
        posX = x;
        posY = y;
        speed = sp;
        frame = 0;
    }

    /** Move the sprite by its speed; stop it once it leaves the horizontal range. */
    public static final void track(int camX, int camY) {
        // speed 0 means inactive: nothing moves or paints until launch.
        if (speed != 0) {
            cameraX = camX;
            cameraY = camY;
            posX += speed;
            // Stops once the sprite passes the right edge or moves 16 pixels past the left,
            // measured after subtracting the camera offset.
            if (posX - cameraX > BaseCanvas.screenWidth) {
                speed = 0;
            }
            if (posX - cameraX < -16) {
                speed = 0;
            }
            // Alternates the frame between 0 and 2 on every move, starting from the 0 set by
            // launch.
            frame ^= 2;
        }
    }

    /** Paint the sprite at the current position. */
    public static final void paint() {
        if (speed != 0) {
            // Draws a 16 by 13 area, shifted vertically by GameState.viewTop.
            ClipPainter.drawSpriteInRect(SpriteLoader.loadSprite(2), posX - cameraX, posY - cameraY + GameState.viewTop, 45, 0, 16, 13, frame);
        }
    }
}
