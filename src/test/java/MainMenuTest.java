/*
 * Drives the main menu, state 9, through the Phone helper. Cursor moves and select lead to states
 * 6 and 18. The left soft key opens the exit confirmation, state 11, where down and select decline
 * it and select alone confirms it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The main menu, ending with the exit it offers. */
public class MainMenuTest {

    @Test
    public void theMenuMovesSelectsAndExitsThroughTheConfirmScreen() throws Exception {
        Phone.start();
        Phone.go(9);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(6, 2000);
        Phone.go(9);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.waitFor(18, 2000);

        Phone.go(9);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(11, 2000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(9, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(11, 2000);
        // Set just before confirming, this byte must reappear in record 1 of the context store,
        // which shows that quitting writes saveData.
        App.saveData[160] = 42;
        Phone.press(Phone.SELECT);
        assertTrue(GameCanvas.quitRequested);
        RecordStore store = RecordStore.openRecordStore("context", false);
        assertEquals(42, store.getRecord(1)[160]);
        store.closeRecordStore();
    }
}
