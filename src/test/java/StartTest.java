/*
 * Boots the game, checks that the first screens go by, and sends orders through sendOrder. The
 * order helper polls SmsSender until sent or failed is set or five seconds pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void theGameStartsAndStepsThroughItsFirstScreens() throws Exception {
        // Checked before the startup screens move the state machine on; the waits then allow 15
        // and 10 seconds.
        assertEquals(1, GameCanvas.nextState);
        Phone.waitFor(7, 15000);
        Phone.waitFor(12, 10000);
    }

    private static void order(int type) throws InterruptedException {
        GameCanvas.purchaseType = type;
        GameCanvas.sendOrder();
        long end = System.currentTimeMillis() + 5000;
        while (!SmsSender.sent && !SmsSender.failed && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @Test
    public void anOrderIsUnpaidUnlessTheGatewayAcceptsIt() throws Exception {
        order(4);
        assertTrue(SmsSender.failed);
        assertFalse(SmsSender.sent);

        org.microemu.cldc.sms.Connection.accept(true);
        GameState.score = 4321;
        order(8);
        // This class has no After hook, so acceptance is switched off before the asserts, so that
        // a failing assert cannot leave later tests with accepted sends.
        org.microemu.cldc.sms.Connection.accept(false);
        assertTrue(SmsSender.sent);
        assertEquals("sms://1060000000", org.microemu.cldc.sms.Connection.lastAddress);
        assertEquals("BXSC20 010001 4321", org.microemu.cldc.sms.Connection.lastText);
    }
}
