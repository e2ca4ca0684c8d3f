/*
 * Serves random ints from one shared java.util.Random.
 */
import java.util.Random;

public final class RandomSource {

    private static final Random random = new Random();

    public static final int nextInt() {
        return random.nextInt();
    }

    /** Never negative. */
    public static final int next() {
        // The unsigned shift clears the sign bit.
        return random.nextInt() >>> 1;
    }
}
