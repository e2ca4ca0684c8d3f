/**
 * Moves an object across the screen at 6 pixels per update and restarts it from a random side once
 * it leaves the range -44 to screenWidth. resetScroll places it at -45, so the next updateScroll
 * picks a fresh start and direction. frameCounter cycles through 0 to 3.
 */
public final class ScrollState {

    private static int frameCounter;
    private static int speed;
    private static int position;

    public static final void resetScroll() {
        position = -45;
    }

    public static final void updateScroll() {
        frameCounter++;
        frameCounter &= 3;
        position += speed;
        if (position < -44 || position > BaseCanvas.screenWidth) {
            if ((RandomSource.nextInt() & 1) == 0) {
                position = -44;
                speed = 6;
            } else {
                position = BaseCanvas.screenWidth;
                speed = -6;
            }
            RandomSource.nextInt();
        }
    }
}
