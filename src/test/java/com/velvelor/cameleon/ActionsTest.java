/*
 * Drives a NavigableApplication through key presses on its canvas and through ActionEvents handed
 * straight to it, then reads the shown panel from its background colour at one spot. The tests
 * cover action chains ending on their target or on the error panel, id mappings followed across
 * several steps, and the history that back (-6) and home (-7) walk and that showing an earlier
 * panel cuts.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static com.velvelor.cameleon.Emulator.ERROR;
import static com.velvelor.cameleon.Emulator.MAIN;

import org.junit.Test;

import unnamed.ActionEvent;
import unnamed.NavigableApplication;

public class ActionsTest {
    @Test
    public void actionChainsShowTheirTargetOrTheErrorTargetWhenTheCommandFails() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        Emulator.press(c, -5); // label 20, action 101 -> panel 2
        Emulator.waitShown(c, COMMANDS);
        Emulator.press(c, -6);
        Emulator.waitShown(c, MAIN);
        Emulator.press(c, -2);
        Emulator.press(c, -5); // label 21, action 102: call:// fails -> error panel 3
        Emulator.waitShown(c, ERROR);
    }

    /**
     * The timeout guards the unmapped id 999, whose chain ends only at the step bound; a chain
     * that never stopped would hang the test here.
     */
    @Test(timeout = 30000)
    public void idMappingsAreFollowedToTheirEndAndChainsStopAfterAHundredSteps() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        // Id 50 maps to 51 and 51 maps to 3, the error panel, so the event for 50 reaches that
        // panel only if both mappings are followed.
        app.mapActionId(50, 51);
        app.mapActionId(51, 3);
        app.handle(new ActionEvent(this, 50));
        Emulator.waitShown(c, ERROR);
        app.handle(new ActionEvent(this, 999)); // no action, no panel: ends at the bound
        Emulator.waitShown(c, ERROR);
    }

    @Test
    public void showingAPanelInTheHistoryCutsItAndHomeGoesToTheFirst() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        // Showing panels 2 and then 3 directly puts 1 and 2 in the history, so back from 3 lands
        // on 2.
        app.handle(new ActionEvent(this, 2));
        app.handle(new ActionEvent(this, 3));
        Emulator.press(c, -6); // back: 3 -> 2
        Emulator.waitShown(c, COMMANDS);
        app.handle(new ActionEvent(this, 3));
        app.handle(new ActionEvent(this, 1)); // history [1, 2] is cut back to nothing
        Emulator.press(c, -6); // so back stays on 1
        Emulator.press(c, -5); // and activates its focused label 20: panel 2
        Emulator.waitShown(c, COMMANDS);
        app.handle(new ActionEvent(this, 3));
        Emulator.press(c, -7); // home: 3 -> 1
        Emulator.waitShown(c, MAIN);
    }
}
