/*
 * Runs the MIDlet life cycle. The constructor reads two application properties. The first startApp
 * builds the display, font, buffers and save data, then shows the GameCanvas. destroyApp raises
 * the quit flag, stops the music and saves. Save data is one 300-byte record in the "context"
 * store, with byte 168 holding MusicPlayer.muted both when loading and when saving.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// ═══════════════════════════════════════════════════════════════
// 应用入口 — 游戏生命周期管理
// ═══════════════════════════════════════════════════════════════
public final class App extends MIDlet {
    public static App instance;
    public static Display display;
    public static Font font;
    public static GameCanvas screen;
    public static int fontHeight;
    /**
     * startApp can run again after a pause; this flag makes setup happen once.
     */
    private static boolean started;
    public static byte[] saveData;   // 游戏存档
    public static byte[] buffer;
    public static String channel;    // SMS通道
    public static String gameId;     // 游戏ID
    public static String partnerId = "1060000000";
    public static final String[] channelCodes = {
        "BXBY20", "BXSC20"
    };

    public App() {
        channel = getAppProperty("SMS-Channel");
        gameId = getAppProperty("SMS-GameId");
        instance = this;
    }

    public final void startApp() {
        if (!started) {
            started = true;
            collectGarbage();
            instance = this;
            display = Display.getDisplay(this);
            // A small, plain, monospace system font; its height sets the line spacing used by the
            // screens.
            font = Font.getFont(32, 0, 8);
            fontHeight = font.getHeight();
            initBuffers();
            showFirstScreen();
        }
    }

    public final void showFirstScreen() {
        collectGarbage();
        // Loading before saving means the first run, where no store exists yet and the fresh
        // 300-byte array is kept, ends with the record created; later runs write back what was
        // read.
        loadContext();
        saveContext();
        screen = new GameCanvas();
        display.setCurrent(screen.getCanvas());
    }

    private static void initBuffers() {
        buffer = new byte[79];
        Resources.init();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        GameCanvas.quitRequested = true;
        MusicPlayer.stopMusic();
        saveContext();
    }

    public static final void collectGarbage() {
        System.gc();
    }

    public static final int stringWidth(String s) {
        return font.stringWidth(s);
    }

    public static final int charsWidth(char[] chars) {
        return font.charsWidth(chars, 0, chars.length);
    }

    public static final int charWidth(char c) {
        return font.charWidth(c);
    }

    public final void saveContext() {
        try {
            if (saveData == null) {
                return;
            }
            saveData[168] = MusicPlayer.muted;
            RecordStore store = RecordStore.openRecordStore("context", true);
            // The store only ever holds record 1. The first save adds it and later saves overwrite
            // it, always with exactly 300 bytes. It is closed even when the write fails.
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(saveData, 0, 300);
                } else {
                    store.setRecord(1, saveData, 0, 300);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    private static void loadContext() {
        RecordStore store;
        try {
            // If the store is missing or unreadable, the blank array allocated here stays in
            // place, so the read of byte 168 below still has data.
            saveData = new byte[300];
            saveData = (store = RecordStore.openRecordStore("context", false)).getRecord(1);
            store.closeRecordStore();
        } catch (Exception e) {
        }
        MusicPlayer.muted = saveData[168];
    }
}
