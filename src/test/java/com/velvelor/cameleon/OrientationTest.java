/*
 * Swapping width and height through sizeChanged must replace the panel with a white prompt holding
 * black text in rows 60 to 110, and restoring the original size must bring the main panel back.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.MAIN;
import static com.velvelor.cameleon.Emulator.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OrientationTest {
    @Test
    public void aNewSizeShowsTheRestorePromptUntilTheSizeReturns() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        c.sizeChanged(c.getHeight(), c.getWidth());
        assertEquals(WHITE, Emulator.shown(c));
        assertTrue(Emulator.count(c, Emulator.paint(c), 0, 60, 176, 110, 0x000000) > 0);
        c.sizeChanged(c.getWidth(), c.getHeight());
        assertEquals(MAIN, Emulator.shown(c));
    }
}
