// Stand-in for the carrier's SMS gateway, which bills the game's purchases. MicroEmulator's Connector
// loads this class for "sms://" addresses. Every send is answered as unpaid (IOException) unless a
// test's own call switches it to accept; an accepted message is kept for that test to read.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

    private static boolean accepting;

    /** Address and text of the last accepted message. */
    public static String lastAddress;
    public static String lastText;

    /** Only a test calls this. */
    public static void accept(boolean paid) {
        accepting = paid;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!accepting) {
            throw new IOException("unpaid");
        }
        Text text = (Text) message;
        lastAddress = text.address;
        lastText = text.payload;
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
