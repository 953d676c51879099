package com.velvelor.cameleon;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.ContentServer;
import unnamed.NavigableApplication;

/** Starts the MIDlet in the headless emulator the way the README does, against the content server. */
final class Emulator {
    /** The backgrounds of the root document's panels 1 to 4, and its text colour. */
    static final int MAIN = 0x203040, COMMANDS = 0x304020, ERROR = 0x602020, SMS = 0x206060,
            WHITE = 0xFFFFFF;
    static ContentServer server;

    static {
        System.setProperty("java.awt.headless", "true");
        try {
            System.setProperty("user.home", Files.createTempDirectory(new File("target").toPath(), "home").toString());
            System.setProperty("fileconn.dir.photos", "file:///c/");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the content server over stubs/documents and points the proxy setting at it. */
    static ContentServer serve() throws Exception {
        server = new ContentServer(0, new File("stubs/documents"));
        proxyTo(server.port());
        return server;
    }

    /** Serves, starts the MIDlet and waits for its root document to be loaded. */
    static CameleonMIDlet ready(String... options) throws Exception {
        serve();
        CameleonMIDlet midlet = start(options);
        waitForState(midlet, 3);
        return midlet;
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Runs org.microemu.app.Headless with the MIDlet and its descriptor, and returns the MIDlet. */
    static CameleonMIDlet start(String... options) {
        Object before = MIDletBridge.getCurrentMIDlet();
        String[] fixed = {"--appclassloader", "system", "--impl", "stubs.SmsService",
                "--impl", "org.microemu.cldc.file.FileSystem",
                "--propertiesjad", "src/main/jad/Cameleon.jad", CameleonMIDlet.class.getName()};
        String[] args = new String[options.length + fixed.length];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(fixed, 0, args, options.length, fixed.length);
        Headless.main(args);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof CameleonMIDlet
                && MIDletBridge.getCurrentMIDlet() != before, "the MIDlet to start");
        return (CameleonMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static AppCanvas canvas(CameleonMIDlet midlet) {
        return CameleonMIDlet.getScreen(midlet);
    }

    static NavigableApplication app(CameleonMIDlet midlet) {
        return CameleonMIDlet.getDocumentModel(midlet);
    }

    static NavigableApplication waitForState(CameleonMIDlet midlet, int state) {
        waitFor(() -> canvas(midlet).currentApp != null && canvas(midlet).currentApp.getState() == state,
                "state " + state);
        return canvas(midlet).currentApp;
    }

    /** Paints the canvas into an image, as the emulator's display would. */
    static int[] paint(AppCanvas canvas) {
        Image img = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(img.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        img.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return rgb;
    }

    /** Counts the pixels of a painted canvas inside [x0, x1) x [y0, y1) that are near rgb. */
    static int count(AppCanvas canvas, int[] pixels, int x0, int y0, int x1, int y1, int rgb) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = pixels[y * canvas.getWidth() + x];
                int d = 0;
                for (int shift = 0; shift < 24; shift += 8) {
                    d += Math.abs(((p >> shift) & 0xFF) - ((rgb >> shift) & 0xFF));
                }
                if (d < 60) n++;
            }
        }
        return n;
    }

    static java.util.List<String> recordStores() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        return names == null ? java.util.Collections.<String>emptyList() : java.util.Arrays.asList(names);
    }

    static void press(AppCanvas canvas, int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void tap(AppCanvas canvas, int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** The colour at a spot that every panel of the root document leaves as its background. */
    static int shown(AppCanvas canvas) {
        return paint(canvas)[190 * canvas.getWidth() + 170] & 0xFFFFFF;
    }

    static void waitShown(AppCanvas canvas, int rgb) {
        waitFor(() -> shown(canvas) == rgb, "colour " + Integer.toHexString(rgb));
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Emulator() {
    }
}
