package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static com.velvelor.cameleon.Emulator.MAIN;
import static com.velvelor.cameleon.Emulator.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.ContentServer;
import unnamed.NavigableApplication;

public class CommandsTest {
    static final int PART = 0x208020, CHILD = 0x402060, CHILD_2 = 0x604020;

    /** Taps label 20 of panel 1, then the label of panel 2 in row y. */
    static void command(AppCanvas c, int y) {
        Emulator.tap(c, 10, 66);
        Emulator.waitShown(c, COMMANDS);
        Emulator.tap(c, 10, y);
    }

    static boolean partCachedLabel(AppCanvas c) {
        return Emulator.count(c, Emulator.paint(c), 0, 144, 176, 158, WHITE) > 0;
    }

    @Test
    public void httpReplaceDeleteAndLoadCommands() throws Exception {
        CameleonMIDlet midlet = Emulator.ready("--rms", "file");
        ContentServer server = Emulator.server;
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);

        command(c, 76); // http://: the emulator declines the request, the app stays
        Emulator.tap(c, 10, 20); // replace://5:part
        Emulator.waitFor(() -> server.reports.size() == 2, "the part's load report");
        midlet.executeCommand(app, "delete://part");
        midlet.executeCommand(app, "replace://5:part"); // its mapping saved over the first
        Emulator.waitFor(() -> server.reports.size() == 3, "the part's load report");
        Emulator.waitShown(c, PART);
        assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);
        Emulator.press(c, -7);
        Emulator.waitShown(c, MAIN);
        assertTrue(partCachedLabel(c));
        Emulator.tap(c, 10, 94); // action 104 -> id 5, mapped to the part's panel
        Emulator.waitShown(c, PART);
        midlet.destroyApp(true);

        CameleonMIDlet again = Emulator.start("--rms", "file");
        c = Emulator.canvas(again);
        app = Emulator.waitForState(again, 3);
        int asked = server.requests.size();
        Emulator.tap(c, 10, 94); // the saved mapping loads the part lazily, once, from the cache
        Emulator.waitShown(c, PART);
        Thread.sleep(300);
        assertEquals(6, app.getChildCount());
        assertFalse(server.requests.subList(asked, server.requests.size()).toString().contains("/part?"));

        Emulator.press(c, 49); // reload: panel 1 again
        Emulator.waitFor(() -> server.reports.size() == 4, "a reload");
        command(c, 34); // delete://part
        Emulator.press(c, -7);
        Emulator.press(c, 49);
        Emulator.waitFor(() -> server.reports.size() == 5, "a reload");
        AppCanvas shown = c;
        Emulator.waitFor(() -> !partCachedLabel(shown), "the part to leave the cache");

        command(c, 48); // load://6:child opens a child app
        Emulator.waitShown(c, CHILD);
        Emulator.press(c, -5);
        Emulator.waitShown(c, CHILD_2);
        Emulator.press(c, -6);
        Emulator.waitShown(c, CHILD);
        Emulator.press(c, -6); // back at its start: the parent, which goes back too
        Emulator.waitShown(c, MAIN);
        assertTrue(c.currentApp == app);

        command(c, 62); // load://child: this app reloaded with another document
        Emulator.waitShown(c, CHILD);
        assertEquals("child", app.getName());
        assertTrue(c.currentApp == app);
    }
}
