/*
 * Checks that a short and a held press of the same key differ: hold presses, sleeps, then sends a
 * repeat and a release. Holding * shows the debug console, which a short * then hides; holding 0
 * reloads and deletes the root store; holding # closes the app and removes the document store.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.MAIN;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ContentServer;
import unnamed.NavigableApplication;

public class LongPressTest {
    static void hold(AppCanvas c, int key) throws InterruptedException {
        c.keyPressed(key);
        // The 5.1-second gap between press and repeat is what makes the press count as long; a
        // short press through Emulator.press has no such gap.
        Thread.sleep(5100);
        c.keyRepeated(key);
        c.keyReleased(key);
    }

    @Test
    public void longPressesShowTheConsoleDeleteAndReloadAndUpdate() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        ContentServer server = Emulator.server;
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        Emulator.waitFor(() -> server.reports.size() == 1, "the load report");

        Emulator.press(c, 42);
        Thread.sleep(200);
        // The short * is checked after a fixed pause, since there is no change to wait for.
        assertTrue(Emulator.shown(c) == MAIN); // a short * does nothing
        hold(c, 42);
        Emulator.waitFor(() -> Emulator.shown(c) != MAIN, "the debug console");
        Emulator.press(c, 42);
        Emulator.waitShown(c, MAIN);

        hold(c, 48);
        Emulator.waitFor(() -> server.reports.size() == 2, "a reload");
        assertFalse(Emulator.recordStores().contains("aidroot"));

        hold(c, 35);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the app to close");
        assertTrue(app.getState() == -4);
        assertFalse(Emulator.recordStores().contains("documentstore"));
    }
}
