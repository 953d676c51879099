/*
 * Paints the root panel once and checks single pixels and small regions against the colours the
 * served root document gives its images and labels, covering placement, alignment, tiling, outline
 * and cache-dependent labels. Visibility rules follow focus, so after three -2 presses the label
 * visible on its own focus appears and the two labels tied to focus id 20 disappear.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.MAIN;
import static com.velvelor.cameleon.Emulator.WHITE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionEvent;

public class RenderTest {
    @Test
    public void rootPanelPaintsItsLabelsWhereTheDocumentPutsThemAndVisibilityRulesFollowFocus()
            throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        int[] p = Emulator.paint(c);

        // Pixels are indexed as row times canvas width plus column, so this reads x 16, y 44.
        assertEquals(0xE62828, p[44 * c.getWidth() + 16] & 0xFFFFFF); // inline image
        assertEquals(0x2828E6, p[44 * c.getWidth() + 44] & 0xFFFFFF); // library image, centred
        // A one-pixel region counts 1 only if that pixel's summed channel difference from the
        // colour is under 60.
        assertEquals(1, Emulator.count(c, p, 33, 33, 34, 34, MAIN));
        assertEquals(1, Emulator.count(c, p, 101, 52, 102, 53, 0xF0F028)); // tiled both ways
        assertEquals(1, Emulator.count(c, p, 60, 32, 61, 33, 0x28C828));
        assertTrue(Emulator.count(c, p, 108, 32, 172, 56, 0xFF0000) > 0); // outline
        assertTrue(Emulator.count(c, p, 60, 0, 116, 14, WHITE) > 0); // centred inline text
        assertEquals(0, Emulator.count(c, p, 0, 0, 40, 14, WHITE));
        assertTrue(Emulator.count(c, p, 120, 16, 176, 30, WHITE) > 0); // library text, right
        assertEquals(0, Emulator.count(c, p, 0, 16, 50, 30, WHITE));
        assertTrue(Emulator.count(c, p, 70, 206, 110, 220, WHITE) > 0); // bottom
        // Rows 160 to 200 must hold no white, so the bottom-aligned text appears only in rows 206
        // to 220.
        assertEquals(0, Emulator.count(c, p, 0, 160, 176, 200, WHITE));

        assertEquals(0, Emulator.count(c, p, 0, 102, 176, 116, WHITE)); // visible on own focus
        assertTrue(Emulator.count(c, p, 100, 60, 176, 74, WHITE) > 0); // visible on focus id 20
        assertTrue(Emulator.count(c, p, 100, 74, 176, 88, WHITE) > 0); // visible on visible id 31
        assertTrue(Emulator.count(c, p, 0, 130, 176, 144, WHITE) > 0); // golebaby cached
        assertEquals(0, Emulator.count(c, p, 0, 144, 176, 158, WHITE)); // part not cached

        for (int i = 0; i < 3; i++) {
            Emulator.press(c, -2);
        }
        Emulator.waitFor(() -> Emulator.count(c, Emulator.paint(c), 0, 102, 176, 116, WHITE) > 0,
                "the focused label to show");
        p = Emulator.paint(c);
        assertEquals(0, Emulator.count(c, p, 100, 60, 176, 88, WHITE));

        // Id 8 shows a panel whose own background, 0x806020, is read at the same sampling spot as
        // the other panels.
        Emulator.app(midlet).handle(new ActionEvent(this, 8)); // a panel with no label
        Emulator.waitShown(c, 0x806020);
    }
}
