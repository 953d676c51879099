/*
 * Exercises SMS both ways through the emulator's message service: a command sends text to a
 * listener opened on port 5000, and a message to port 8912 acts as key 1001, showing the SMS
 * panel, until pausing releases that port.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.SMS;
import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

public class SmsTest {
    @Test
    public void theSmsCommandSendsAMessageToTheListenerOnItsPort() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        MessageConnection listener = (MessageConnection) Connector.open("sms://:5000");
        try {
            midlet.executeCommand(Emulator.app(midlet), "sms://500100200:5000/Witaj");
            TextMessage got = (TextMessage) listener.receive();
            assertEquals("Witaj", got.getPayloadText());
        } finally {
            // Closing the listener and destroying the MIDlet in finally frees port 5000 and the
            // app even when receive or the assertion fails.
            listener.close();
            midlet.destroyApp(true);
        }
    }

    @Test
    public void aMessageOnPort8912ActsAsKey1001AndPausingLetsThePortGo() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        Thread.sleep(300); // the listener opens its port
        midlet.executeCommand(Emulator.app(midlet), "sms://500100200:8912/ping");
        Emulator.waitShown(c, SMS);

        midlet.pauseApp();
        Thread.sleep(300);
        // Binding 8912 succeeds only if pausing released the port; a port still held makes this
        // constructor throw.
        new DatagramSocket(8912, InetAddress.getLoopbackAddress()).close();
    }
}
