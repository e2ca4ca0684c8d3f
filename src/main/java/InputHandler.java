import javax.microedition.lcdui.Graphics;

/**
 * Where a finished flow goes. State 4 is entered by nothing.
 */
public final class InputHandler {

    /** The main menu. */
    public static final int nextScene() {
        return 9;
    }

    public static final void init() {
    }

    public static final void paint(Graphics g) {
    }

    public static final int handleKey(int key) {
        return 0;
    }

    public static final void release() {
    }
}
