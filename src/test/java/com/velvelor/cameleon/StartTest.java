/*
 * Runs the app in the emulator against the stub content server and checks start-up, caching and
 * drawing. The first test loads, reports and caches a document, then stops the server and expects
 * a second start to draw the same content from the file-backed record store. The other tests
 * rebuild a damaged cache on reload and measure a quarter-full progress bar.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.MAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import stubs.ContentServer;
import unnamed.DocumentLoader;

public class StartTest {
    @Test
    public void firstStartRegistersLoadsShowsCachesAndReportsThenTheCacheServesASecondStart()
            throws Exception {
        CameleonMIDlet first = Emulator.ready("--rms", "file");
        ContentServer server = Emulator.server;
        AppCanvas canvas = Emulator.canvas(first);
        Emulator.waitFor(() -> server.reports.size() == 1, "the load report");

        // The client id request must come first, and the document load that follows carries the
        // canvas size and the id the server just issued.
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith("/golebaby.id"));
        String load = server.requests.get(1);
        assertTrue(load, load.contains("/golebaby?") && load.contains("w=" + canvas.getWidth())
                && load.contains("h=" + canvas.getHeight()) && load.contains("id=client-1"));
        assertTrue(server.reports.get(0), server.reports.get(0).startsWith("Load status: OK, url: http://server.example/golebaby?"));
        assertTrue(DocumentLoader.isCached("golebaby", canvas.getWidth(), canvas.getHeight(), "client-1"));
        int[] pixels = Emulator.paint(canvas);
        assertTrue(Emulator.count(canvas, pixels, 150, 104, 176, 116, MAIN) > 250);
        first.destroyApp(true);

        server.stop();
        // Binding port 0 takes a free port, and the block releases it on closing, so the proxy
        // then leads to no server and the second start can draw only from the cache.
        try (ServerSocket s = new ServerSocket(0)) {
            Emulator.proxyTo(s.getLocalPort());
        }
        CameleonMIDlet second = Emulator.start("--rms", "file");
        Emulator.waitForState(second, 3);
        pixels = Emulator.paint(Emulator.canvas(second));
        assertTrue(Emulator.count(Emulator.canvas(second), pixels, 150, 104, 176, 116, MAIN) > 250);
    }

    @Test
    public void aReloadCachesTheDocumentAnewWhenTheCacheIndexIsUnreadable() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        Emulator.waitFor(() -> Emulator.server.reports.size() == 1, "the load report");
        RecordStore rs = RecordStore.openRecordStore("documentstore", false);
        rs.setRecord(1, new byte[] {1}, 0, 1); // the index, cut short
        rs.closeRecordStore();
        Emulator.press(c, 49); // reload
        Emulator.waitFor(() -> Emulator.server.reports.size() == 2, "a reload");
        // The reload must write a fresh cache even though the old index could not be read.
        assertTrue(DocumentLoader.isCached("golebaby", c.getWidth(), c.getHeight(), "client-1"));
    }

    @Test
    public void theProgressBarCoversItsShareOfTheWidth() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        AppCanvas c = Emulator.canvas(midlet);
        Emulator.app(midlet).setState(1); // loading
        ProgressReporter progress = c.createProgressReporter();
        progress.setTotal(100);
        progress.setLoaded(25); // 44 of 176 pixels
        int[] p = Emulator.paint(c);
        int background = p[218 * c.getWidth() + 170] & 0xFFFFFF;
        // At x=43, inside the bar, the colour must differ from the empty part at x=170.
        assertTrue(p[218 * c.getWidth() + 43] != p[218 * c.getWidth() + 170]);
        // Rows 216 to 219 from x=44 to 175 must all be background, 4 × 132 = 528 pixels, so the
        // bar ends exactly at its share.
        assertEquals(4 * (176 - 44), Emulator.count(c, p, 44, 216, 176, 220, background));
    }
}
