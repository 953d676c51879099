package com.velvelor.cameleon;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NetworkErrorTest {
    @Test
    public void unreachableServerShowsTheNetworkErrorAndAKeyClosesTheApp() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Emulator.proxyTo(closed);
        CameleonMIDlet midlet = Emulator.start();
        assertEquals(-2, Emulator.waitForState(midlet, -2).getState());
        Emulator.paint(Emulator.canvas(midlet));

        Emulator.canvas(midlet).keyPressed(53);
        Emulator.canvas(midlet).keyReleased(53);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the app to close");
    }
}
