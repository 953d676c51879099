/*
 * Checks the save command: the image with id 201 is written into the emulated photo folder, first
 * from the record store and, after the stores are deleted, from the content server; paths that
 * climb out of the folder are refused and no file appears above it.
 */
package com.velvelor.cameleon;

import static com.velvelor.cameleon.Emulator.COMMANDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.ContentServer;
import unnamed.NavigableApplication;

public class SaveImageTest {
    @Test
    public void saveWritesTheImageFromTheStoreOrTheServerAndStaysInThePhotoFolder() throws Exception {
        CameleonMIDlet midlet = Emulator.ready();
        ContentServer server = Emulator.server;
        File photos = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        AppCanvas c = Emulator.canvas(midlet);
        NavigableApplication app = Emulator.app(midlet);
        byte[] photo = Files.readAllBytes(new File("stubs/documents/photo.png").toPath());

        Emulator.tap(c, 10, 66);
        Emulator.waitShown(c, COMMANDS);
        Emulator.tap(c, 10, 6); // save://gallery/zdjecie.png!201
        File saved = new File(photos, "zdjecie.png");
        // The file length is polled first, then the content compared byte for byte.
        Emulator.waitFor(() -> saved.length() == photo.length, "the saved image");
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));

        CameleonMIDlet.deleteRecordStores();
        assertTrue(midlet.executeCommand(app, "save://gallery/z-serwera.png!201"));
        assertTrue(server.requests.toString().contains("oid=201"));
        assertArrayEquals(photo, Files.readAllBytes(new File(photos, "z-serwera.png").toPath()));

        // Both a literal and a percent-encoded parent step, in either letter case, must make
        // executeCommand answer false.
        assertFalse(midlet.executeCommand(app, "save://gallery/../wyzej.png!201"));
        assertFalse(midlet.executeCommand(app, "save://gallery/%2e%2E/wyzej.png!201"));
        assertFalse(new File(photos.getParentFile(), "wyzej.png").exists());
    }
}
