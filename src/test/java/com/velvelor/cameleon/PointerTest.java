/*
 * Checks pointer input: a tap focuses and activates a label, a swipe moves focus as a key would,
 * and taps in the bottom strip act as the soft keys -6, -5 and -7 in three horizontal zones.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static com.velvelor.cameleon.Emulator.MAIN;

import org.junit.Test;

import unnamed.Container;
import unnamed.ActionEvent;
import unnamed.NavigableApplication;

public class PointerTest {
    /**
     * A swipe is only a press and a release at different points; no drag events are sent between
     * them.
     */
    static void swipe(AppCanvas c, int x0, int y0, int x1, int y1) {
        c.pointerPressed(x0, y0);
        c.pointerReleased(x1, y1);
    }

    @Test
    public void tapsFocusAndActivateAndSwipesActAsTheirKeys() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        Container commands = (Container) app.findById(2);
        Emulator.tap(c, 10, 66); // label 20
        Emulator.waitShown(c, COMMANDS);
        // Each row is start x, start y, end x, end y and the label id on panel 2 that must be
        // focused after that swipe, starting from the focus the previous swipe left.
        int[][] swipes = {{20, 150, 150, 150, 41}, {100, 200, 100, 115, 40}, {100, 115, 100, 200, 41}};
        for (int[] s : swipes) {
            swipe(c, s[0], s[1], s[2], s[3]);
            Emulator.waitFor(() -> commands.getFocusedChild(true).getId() == s[4], "focus on " + s[4]);
        }
    }

    @Test
    public void softKeyZonesStartAtTheBottomFifteenPercentAndSplitTheWidthInThree() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        app.handle(new ActionEvent(this, 2));
        app.handle(new ActionEvent(this, 3));
        // On the 220-pixel-high canvas the bottom fifteen percent starts at row 187, so row 186
        // lies above the zones; x 58 and 59 straddle the left zone's edge.
        Emulator.tap(c, 58, 186); // above the zones: nothing
        Emulator.tap(c, 59, 187); // middle zone, -5: nothing focused to activate
        Emulator.tap(c, 115, 219);
        Emulator.tap(c, 58, 187); // left zone, -6: back
        Emulator.waitShown(c, COMMANDS);
        app.handle(new ActionEvent(this, 3));
        // Pressing at x 58 in the left zone and releasing at 116 in the right zone must trigger
        // neither soft key.
        c.pointerPressed(58, 200);
        c.pointerReleased(116, 200); // press and release in different zones: nothing
        Emulator.tap(c, 116, 187); // right zone, -7: home
        Emulator.waitShown(c, MAIN);
    }
}
