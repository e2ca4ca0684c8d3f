import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator without a window, as the phone would, and drives GameCanvas
 * with the key codes the phone sends.
 */
final class Phone {

    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    /** Starts App; returns once its canvas is on the screen. */
    static void start() throws Exception {
        Headless.main(new String[] {"--propertiesjad", "src/main/jad/App.jad", "--appclassloader", "system", "App"});
        long end = System.currentTimeMillis() + 10000;
        while ((App.screen == null || !App.screen.isShown()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static void press(int key) throws InterruptedException {
        App.screen.keyPressed(key);
        App.screen.keyReleased(key);
        Thread.sleep(150);
    }

    /** Waits until the state machine has entered state, or fails. */
    static void waitFor(int state, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (GameCanvas.nextState != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + GameCanvas.nextState + ", expected " + state);
            }
            Thread.sleep(10);
        }
        Thread.sleep(150);
    }

    /** Moves the state machine as a handler's return value would. */
    static void go(int state) throws InterruptedException {
        synchronized (App.screen) {
            GameCanvas.nextState = state;
        }
        waitFor(state, 2000);
    }

    /** A private field of the game, read as the class keeps it. */
    static Object field(Class type, Object target, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static void setField(Class type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
