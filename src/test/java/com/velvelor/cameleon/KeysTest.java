/*
 * Walks the root panel's key bindings end to end: focus moves, activation, back, home, reloads,
 * deleting the stores and exit. Each reload is observed through the content server's load reports,
 * which the test expects to grow by one per load, and the record stores are inspected directly
 * after the reloads.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static com.velvelor.cameleon.Emulator.MAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ContentServer;
import unnamed.Container;
import unnamed.NavigableApplication;

public class KeysTest {
    @Test
    public void keyActionsMoveFocusActivateNavigateReloadAndExit() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        ContentServer server = Emulator.server;
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        Container main = (Container) app.findById(1);

        // Each pair is a key code and the label id that must hold focus on panel 1 after it; order
        // matters, because each move starts from the focus the previous one left.
        int[][] moves = {{-2, 21}, {-1, 20}, {-1, 23}, {-2, 20}, {56, 21}, {50, 20}, {-4, 21}, {-3, 21}};
        for (int[] move : moves) {
            Emulator.press(c, move[0]);
            // Polls up to the twenty-second waitFor limit instead of reading focus once.
            Emulator.waitFor(() -> main.getFocusedChild(true).getId() == move[1], "focus on " + move[1]);
        }
        Emulator.press(c, -1);
        Emulator.press(c, -5); // activates label 20: panel 2
        Emulator.waitShown(c, COMMANDS);
        Emulator.press(c, -6); // back
        Emulator.waitShown(c, MAIN);
        Emulator.press(c, -5);
        Emulator.waitShown(c, COMMANDS);
        Emulator.press(c, -7); // home
        Emulator.waitShown(c, MAIN);

        Emulator.waitFor(() -> server.reports.size() == 1, "the load report");
        Emulator.press(c, 49); // reload
        Emulator.waitFor(() -> server.reports.size() == 2, "a reload");
        Emulator.press(c, 49); // again: the document's store holds its three images alone
        Emulator.waitFor(() -> server.reports.size() == 3, "a reload");
        // Opening with false throws if the store does not exist instead of creating an empty one.
        RecordStore images = RecordStore.openRecordStore("dsgolebaby", false);
        assertEquals(3, images.getNumRecords());
        images.closeRecordStore();
        Emulator.press(c, 51); // delete the stores and reload
        Emulator.waitFor(() -> server.reports.size() == 4, "a reload");
        assertFalse(Emulator.recordStores().contains("aidroot"));

        Emulator.press(c, 57); // exit
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, "the app to close");
        // State 3 is the state ready waits for once the root document is loaded.
        assertEquals(3, app.getState());
    }
}
