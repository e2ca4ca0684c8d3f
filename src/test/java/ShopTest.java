/*
 * Drives the running game through Phone key presses into the purchase screens and checks what each
 * order changes. The SMS Connection rejects sends unless a test switches acceptance on, and the
 * After hook switches it off again so it cannot carry into the next test. ordered waits for the
 * state an order leads to, and gameOver enters the game-over state with a known stage and score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The SMS shop in play and the offers after the last life, through the billing stand-in. */
public class ShopTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @After
    public void unpaid() {
        org.microemu.cldc.sms.Connection.accept(false);
    }

    /** Waits until an order is over and the state machine has gone to state. */
    static void ordered(int state) throws Exception {
        // The failure flag is gathered on every poll rather than read once at the end, so a
        // failure seen at any point counts; the closing assert then requires exactly one of failed
        // and SmsSender.sent.
        boolean failed = false;
        long end = System.currentTimeMillis() + 8000;
        while (GameCanvas.nextState != state && System.currentTimeMillis() < end) {
            failed |= GameCanvas.sendFailed;
            Thread.sleep(10);
        }
        Phone.waitFor(state, 10);
        assertEquals(!SmsSender.sent, failed);
    }

    static void gameOver(int stage) throws Exception {
        GameState.stage = stage;
        // This score is what the upload offer sends, unless a revive restores a saved record
        // instead.
        GameState.score = 2345;
        Phone.go(48);
    }

    @Test
    public void anUnpaidLifeShowsTheFailureAndPlayGoesOn() throws Exception {
        PlayTest.play(0, 1, 5);
        GameState.lives = 2;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(50, 2000);
        assertEquals(4, GameCanvas.helpKind);
        int x = GameState.playerX;
        Phone.press(Phone.SELECT);
        Phone.waitFor(54, 2000);
        Phone.press(Phone.SELECT);
        ordered(2);
        assertEquals(2, GameState.lives);
        assertEquals(x, GameState.playerX);

        // The left soft key leaves 53 and 54 without an order.
        SmsSender.getInstance();
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(53, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(2, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.SELECT);
        Phone.waitFor(54, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(2, 2000);
        // After getInstance only left soft key exits were taken, so neither the sent nor the
        // failed flag may be set.
        assertTrue(!SmsSender.sent && !SmsSender.failed);
    }

    @Test
    public void paidLivesAndCardsInPlay() throws Exception {
        PlayTest.play(0, 1, 2);
        org.microemu.cldc.sms.Connection.accept(true);
        GameState.lives = 2;
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.LEFT_SOFT);
            Phone.press(Phone.SELECT);
            Phone.waitFor(54, 2000);
            Phone.press(Phone.SELECT);
            ordered(2);
            // The second purchase also leaves three lives, so the count is expected not to climb
            // past three.
            assertEquals(3, GameState.lives);
            assertEquals("sms://1060000000", org.microemu.cldc.sms.Connection.lastAddress);
            assertEquals("BXBY20 010001 IF12", org.microemu.cldc.sms.Connection.lastText);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(53, 2000);
        Phone.press(Phone.SELECT);
        ordered(2);
        assertEquals(9, GameState.cards);
        assertEquals("BXBY20 010001 IF12", org.microemu.cldc.sms.Connection.lastText);
    }

    @Test
    public void theGameOverOffersFailUnpaid() throws Exception {
        gameOver(9);
        // No skip at the last stage.
        Phone.press(Phone.DOWN);
        // At the last stage the cursor lands one row lower after Down than at stage 4, since the
        // skip entry is absent.
        assertEquals(3, GameCanvas.optionIndex);
        Phone.press(Phone.SELECT);
        Phone.waitFor(47, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(48, 2000);

        gameOver(4);
        Phone.press(Phone.DOWN);
        assertEquals(2, GameCanvas.optionIndex);
        Phone.press(Phone.SELECT);
        Phone.waitFor(51, 2000);
        Phone.press(Phone.SELECT);
        // Unpaid offers end in state 9, the same state the left soft key leads to.
        ordered(9);

        gameOver(4);
        Phone.press(Phone.SELECT);
        Phone.waitFor(52, 2000);
        Phone.press(Phone.SELECT);
        ordered(9);
        gameOver(4);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(9, 2000);
    }

    @Test
    public void paidReviveSkipAndUpload() throws Exception {
        org.microemu.cldc.sms.Connection.accept(true);
        ScreenUtil.saveRecord(1, 1, 5, 5, 4000, 0);
        gameOver(5);
        Phone.press(Phone.SELECT);
        Phone.waitFor(52, 2000);
        Phone.press(Phone.SELECT);
        ordered(22);
        assertEquals("BXBY20 010001 IF5", org.microemu.cldc.sms.Connection.lastText);
        // The revive restores the saved record's score of 4000 rather than the 2345 set by
        // gameOver, and resumes at the saved stage with one life and health 2.
        assertEquals(1, GameState.lives);
        assertEquals(2, GameState.health);
        assertEquals(5, GameState.stage);
        assertEquals(4000, GameState.score);

        GameState.lives = 0;
        gameOver(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(51, 2000);
        Phone.press(Phone.SELECT);
        // With no lives left, a paid skip moves to the next stage and grants one life.
        ordered(20);
        assertEquals("BXBY20 010001 IF2", org.microemu.cldc.sms.Connection.lastText);
        assertEquals(6, GameState.stage);
        assertEquals(1, GameState.lives);

        gameOver(5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(47, 2000);
        Phone.press(Phone.SELECT);
        ordered(9);
        // The upload message carries the game-over score.
        assertEquals("BXSC20 010001 2345", org.microemu.cldc.sms.Connection.lastText);
    }
}
