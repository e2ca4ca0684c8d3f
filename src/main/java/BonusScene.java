/**
 * The wipe before each even stage: BonusShape grows a step per frame, then the stage loads.
 */
public final class BonusScene {

    public static final int handleKey(int key) {
        BonusShape.advanceProgress();
        if (BonusShape.isComplete()) {
            return 22;
        }
        return 0;
    }

    /** Picks the next shape and starts it over. */
    public static final void release() {
        BonusShape.resetShape();
    }
}
