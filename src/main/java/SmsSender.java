/*
 * Sends one text message from a background thread as a Runnable. getInstance returns the shared
 * instance with its fields cleared, and configure sets the destination number and text. run then
 * opens a message connection, sends, and records the outcome in the static flags sent and failed
 * for other code to poll.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    public static int carrierIndex = 0;
    private String messageText;
    public static boolean sent;
    public static boolean failed;
    public static String address;
    private static SmsSender instance;
    public static boolean busy = false;

    public static final SmsSender getInstance() {
        // A repeat call reuses the instance but clears the flags, address and text, so configure
        // must run again before run.
        if (instance == null) {
            instance = new SmsSender();
        } else {
            instance.reset();
        }
        return instance;
    }

    private SmsSender() {
        reset();
    }

    public final synchronized void configure(String number, String text) {
        address = new StringBuffer().append("sms://").append(number).toString();
        // Null or empty text is replaced by a fixed warning text, so the payload is never empty.
        if (text == null || text.equals("")) {
            text = "[WARN] Error formatted message!";
        }
        messageText = text;
        sent = false;
        failed = false;
    }

    public final void run() {
        MessageConnection connection = null;
        try {
            connection = (MessageConnection) Connector.open(address);
            TextMessage message = (TextMessage) connection.newMessage("text");
            message.setAddress(address);
            message.setPayloadText(messageText);
            connection.send(message);
            // sent is set only after send returns, and any exception sets failed instead, so at
            // most one flag ends true.
            sent = true;
        } catch (Exception ex) {
            if (ex instanceof SecurityException) {
                failed = true;
            } else if (ex instanceof IOException) {
                failed = true;
            } else {
                failed = true;
            }
        } finally {
            // The connection is closed whether sending succeeded or not.
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                }
            }
        }
    }

    private void reset() {
        sent = false;
        failed = false;
        address = null;
        messageText = null;
    }
}
