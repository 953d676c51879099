/*
 * SMS service stand-in: the phone's text messaging (JSR-120), which MicroEmulator 2.0.3 has only
 * as an API with a no-op connection. The emulator loads it with --impl stubs.SmsService, and it
 * registers the sms scheme with ImplFactory.registerGCF. Messages travel as UDP datagrams on the
 * loopback, one UDP port for each SMS port, each datagram the sender's address, a new line and
 * the text:
 *   sms://:<port>             a server connection; receive() waits for a message on that port,
 *                             close() ends a waiting receive
 *   sms://<number>:<port>     send() delivers to whoever listens on that port on this machine
 *   sms://<number>            send() prints the message as the phone's outbox line
 * The emulated phone sends as sms://5550000. A shell sends the running app a message with
 *   printf 'sms://5551234\nhello' | nc -u -q1 127.0.0.1 8912
 */
package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsService extends ConnectorAdapter implements ImplementationInitialization {
    static final String OWN_ADDRESS = "sms://5550000";

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        String target = name.substring("sms://".length());
        int colon = target.lastIndexOf(':');
        int port = colon < 0 ? 0 : Integer.parseInt(target.substring(colon + 1));
        return new SmsConnection(name, colon == 0 ? new DatagramSocket(port, InetAddress.getLoopbackAddress()) : null, port);
    }

    private static final class SmsConnection implements MessageConnection {
        private final String address;
        private final DatagramSocket server;
        private final int port;

        SmsConnection(String address, DatagramSocket server, int port) {
            this.address = address;
            this.server = server;
            this.port = port;
        }

        public Message newMessage(String type) {
            return new Text(address, null);
        }

        public Message newMessage(String type, String address) {
            return new Text(address, null);
        }

        public int numberOfSegments(Message message) {
            return 1;
        }

        public Message receive() throws IOException {
            byte[] buf = new byte[1024];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            server.receive(packet);
            String data = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
            int nl = data.indexOf('\n');
            return new Text(data.substring(0, nl), data.substring(nl + 1));
        }

        public void send(Message message) throws IOException {
            String text = ((TextMessage) message).getPayloadText();
            if (port == 0) {
                System.out.println("SMS outbox: to " + message.getAddress() + ": " + text);
                return;
            }
            byte[] data = (OWN_ADDRESS + "\n" + text).getBytes(StandardCharsets.UTF_8);
            try (DatagramSocket out = new DatagramSocket()) {
                out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            }
        }

        public void setMessageListener(MessageListener listener) {
            throw new UnsupportedOperationException("the app waits in receive()");
        }

        public void close() {
            if (server != null) server.close();
        }
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private final Date timestamp = new Date();

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
