/*
 * Starts the MIDlet with the proxy pointed at a port that was bound and then released, so the
 * first load fails, then checks the error screen's text colour and that key 5 closes the app.
 */
package com.velvelor.cameleon;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NetworkErrorTest {
    @Test
    public void unreachableServerShowsTheNetworkErrorAndAKeyClosesTheApp() throws Exception {
        int closed;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Emulator.proxyTo(closed);
        CameleonMIDlet midlet = Emulator.start();
        Emulator.waitForState(midlet, -2);
        AppCanvas canvas = Emulator.canvas(midlet);
        int text = Emulator.count(canvas, Emulator.paint(canvas), 0, 0, canvas.getWidth(), canvas.getHeight(), 0xA76C66);
        assertTrue("the network-error text", text > 100);

        Emulator.press(canvas, 53);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the app to close");
    }
}
