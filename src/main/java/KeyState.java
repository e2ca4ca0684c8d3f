/**
 * Keys from the UI thread: held direction bits, and a queue the game thread takes one key a step
 * from.
 */
public final class KeyState {

    /** Held bits: 1 left, 2 right, 4 up, 8 down. */
    public static int keys;
    private static int[] queue;
    private static int head;
    private static int tail;

    public static final void init() {
        queue = new int[16];
        clear();
    }

    /** Forgets queued keys and held bits. */
    public static final synchronized void clear() {
        head = tail;
        keys = 0;
    }

    public static final synchronized void push(int key) {
        int next = (tail + 1) & 15;
        // A full queue drops the new key.
        if (next != head) {
            queue[tail] = key;
            tail = next;
        }
    }

    /** Next queued key, 0 when none. */
    public static final synchronized int poll() {
        if (head == tail) {
            return 0;
        }
        int key = queue[head];
        head = (head + 1) & 15;
        return key;
    }
}
