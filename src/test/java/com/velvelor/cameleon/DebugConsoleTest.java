package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static com.velvelor.cameleon.Emulator.WHITE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class DebugConsoleTest {
    /** The log lines' part of the screen, below the title and the line that counts paints. */
    static int[] lines(AppCanvas c) {
        int[] p = Emulator.paint(c);
        return Arrays.copyOfRange(p, 40 * c.getWidth(), p.length);
    }

    @Test
    public void aFailedLoadShowsTheConsoleWhichScrollsAndHides() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        Emulator.tap(c, 10, 66);
        Emulator.waitShown(c, COMMANDS);
        Emulator.tap(c, 10, 104); // replace://7:brak: no such part, the load task fails
        Emulator.waitFor(() -> Emulator.shown(c) != COMMANDS && Emulator.shown(c) != WHITE, "the console");
        Thread.sleep(500);

        int[] newest = lines(c);
        c.keyPressed(51); // 3: one line back
        assertFalse(Arrays.equals(newest, lines(c)));
        c.keyPressed(57); // 9: to the newest again
        assertArrayEquals(newest, lines(c));
        DebugLog.log("a new line");
        assertFalse(Arrays.equals(newest, lines(c)));
        for (int i = 0; i < 5000; i++) {
            c.keyPressed(51); // 3 past the oldest line: the view empties
        }
        assertFalse(Arrays.equals(newest, lines(c)));
        c.keyPressed(42); // * hides it
        Emulator.waitFor(() -> Emulator.count(c, Emulator.paint(c), 0, 0, 176, 220, 0xBFBFBF) == 0, "no console");
    }
}
