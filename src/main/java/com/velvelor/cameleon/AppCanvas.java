/*
 * Full-screen MIDP canvas that hosts one NavigableApplication at a time. It queues that app's key
 * and pointer events on an EventDispatcher and paints either the app or a screen chosen from the
 * app's state. ProgressReporter writes the status text and percentage through the static helpers,
 * and paint shows them over the splash or a saved frame while an app loads. rememberSize and
 * sizeChanged make paint show only a warning while the screen size differs from the remembered
 * one.
 */
package com.velvelor.cameleon;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Color;
import unnamed.Dimension;
import unnamed.EventDispatcher;
import unnamed.Font;
import unnamed.NavigableApplication;
import unnamed.Painter;
import unnamed.Point;
import unnamed.PointerEvent;
import unnamed.KeyEvent;
import unnamed.DataStore;

public class AppCanvas extends Canvas {
    /**
     * Protected so DebugConsole can read the app's counters. It is null until switchApp runs and
     * again after detachApp, and then paint draws the status screen.
     */
    protected NavigableApplication currentApp;

    private final Vector keyTargets = new Vector();
    private final Vector pointerTargets = new Vector();
    private String statusText = "";
    /**
     * Load percentage: 0 hides the bar, values below 100 draw a translucent bar over a dark strip,
     * and 100 draws a solid green one.
     */
    private int progress = 0;
    private Image splash;
    private Image frame = null;
    /**
     * Starts null and must be set with setInputDispatcher before any key or pointer event arrives,
     * because both dispatch methods use it directly.
     */
    private EventDispatcher inputDispatcher = null;
    /**
     * False while the size differs from the one saved by rememberSize; paint then draws only the
     * size warning.
     */
    private boolean layoutValid = true;
    /**
     * Zero until rememberSize runs, which keeps sizeChanged from touching layoutValid before a
     * reference size exists.
     */
    private int lastWidth, lastHeight;

    public AppCanvas(Image splash) {
        super();
        lastHeight = lastWidth = 0;
        this.splash = splash;
        this.setFullScreenMode(true);
    }

    public AppCanvas() {
        super();
        lastHeight = lastWidth = 0;
        this.setFullScreenMode(true);
    }

    /**
     * Stores the current size as the reference and marks the layout valid; sizeChanged compares
     * every later size against it.
     */
    public final void rememberSize() {
        lastWidth = this.getWidth();
        lastHeight = this.getHeight();
        layoutValid = true;
    }

    public void log(String line) {
    }

    /**
     * Detaches any previous app first, then registers appl in both target lists without
     * duplicates. appl must be non-null because its state is always read, and a repaint is
     * requested only when that state is not 0.
     */
    public final void switchApp(NavigableApplication appl) {

        if (currentApp != null) {
            System.out.println("CC Swithing applications from " + currentApp.getName() +
                        " to " + appl.getName());
            detachApp();
        }

        currentApp = appl;

        if (!keyTargets.contains(appl)) {
            keyTargets.addElement(appl);
        }

        if (!pointerTargets.contains(appl)) {
            pointerTargets.addElement(appl);
        }

        if (appl.getState() != 0) {
            repaint();
        }
    }

    public final void detachApp() {
        if (keyTargets.contains(currentApp)) {
            keyTargets.removeElement(currentApp);
        }

        if (pointerTargets.contains(currentApp)) {
            pointerTargets.removeElement(currentApp);
        }

        currentApp = null;
    }

    /**
     * The flag follows only the remembered size: with 240x320 stored, a 320x240 report makes it
     * false and a later 240x320 makes it true again.
     */
    public void sizeChanged(int w, int h) {
        DebugLog.log("new canvas size: " + w + "x" + h);

        if (lastHeight > 0 && lastWidth > 0) {
            if (w == lastWidth && h == lastHeight) {
                layoutValid = true;
            } else {
                layoutValid = false;
            }
        }
    }

    public void keyPressed(int keyCode) {
        dispatchKey(keyCode, 0);
    }

    public void keyReleased(int keyCode) {
        dispatchKey(keyCode, 1);
    }

    public void keyRepeated(int keyCode) {
        dispatchKey(keyCode, 2);
    }

    public void pointerPressed(int x, int y) {
        dispatchPointer(x, y, 0);
    }

    public void pointerReleased(int x, int y) {
        dispatchPointer(x, y, 1);
    }

    /**
     * The event is queued with the live target list rather than delivered here, so when apps see
     * it is up to the dispatcher.
     */
    private void dispatchKey(int keyCode, int action) {
        KeyEvent e = new KeyEvent(keyCode, action);

        inputDispatcher.enqueue(e, keyTargets);
    }

    private void dispatchPointer(int x, int y, int action) {
        PointerEvent e = new PointerEvent(x, y, action);

        inputDispatcher.enqueue(e, pointerTargets);
    }

    /**
     * Draws a white fill, the centred splash, statusText centred near the bottom and the version
     * at top left; text needs the 12-point font, and the version also needs the 10-point one.
     */
    private void drawStatus(Painter p) {
        p.setColor(Color.WHITE);
        p.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (splash != null) {
            int sx, sy;
            // Half-size subtraction centres the image: a 240-wide screen and a 100-wide splash
            // give sx 70, and a wider splash gets a negative offset.
            sx = this.getWidth() / 2 - splash.getWidth() / 2;
            sy = this.getHeight() / 2 - splash.getHeight() / 2;
            p.drawImage(splash, sx, sy);
        }

        Font f = Font.getFont("Arial", 0, 12);
        Font f2 = Font.getFont("Arial", 0, 10);

        if (f != null) {
            p.setFont(f);
            p.setColor(new Color(0x666CA7));

            int sx = this.getWidth() / 2 - DataStore.stringWidth(f, statusText) / 2;
            p.drawText(statusText, sx, this.getHeight() - f.getMetrics().getValue() - 5);
            p.setColor(new Color(0xA4A4A4));

            if (f2 != null) {
                p.setFont(f2);
                p.drawText("Wersja " + CameleonMIDlet.version, 2, 2);
            }
        }
    }

    /**
     * Fills a 4-pixel strip on the bottom edge to progress percent of the width, e.g. 40 on a
     * 240-wide screen gives cx 96.
     */
    private void drawProgress(Painter p) {
        if (progress > 0) {
            int cx = (int) (((float) progress / 100.0f) * this.getWidth());

            if (progress < 100) {
                // background
                p.setColor(new Color(0x80101010, true));
                p.fillRect(0, this.getHeight() - 4, this.getWidth(), 4);
                // progress bar
                p.setColor(new Color(0xB060FF8F, true));
            } else {
                p.setColor(new Color(0xff00ff00, true));
            }

            // The clip stays on the strip for later drawing on this Graphics, which is why
            // DebugConsole widens it again before its overlay.
            p.getGraphics().setClip(0, this.getHeight() - 4, this.getWidth(), 4);
            p.fillRect(0, this.getHeight() - 4, cx, 4);
        }
    }

    /**
     * Renders through paint into an off-screen image of the canvas size. AppLoadTask calls this
     * before reloading an app in state 3, so the old picture stays visible in states 0 and 1.
     */
    public final synchronized void refreshFrame() {
        Image img = Image.createImage(this.getWidth(), this.getHeight());
        this.paint(img.getGraphics());
        frame = img;
    }

    /**
     * Exactly one screen is drawn: the size warning while layoutValid is false, the status screen
     * with no app, and otherwise a view picked by the app's state.
     */
    protected void paint(Graphics g) {
        Painter p = new Painter(g, new Point(0, 0),
                new Dimension(this.getWidth(), this.getHeight()));

        if (!layoutValid) {
            // Base size 20 is fitted to the screen by snapToStandardSize; if no font comes back
            // nothing is drawn at all, not even the white fill.
            Font f = Font.getFont("Arial", 0,
                    Font.snapToStandardSize(20, this.getWidth(),
                    this.getHeight()));

            if (f != null) {
                p.setFont(f);
                p.setColor(new Color(0xFFFFFFFF));
                p.fillRect(0, 0, this.getWidth(), this.getHeight());
                p.setColor(new Color(0xFF000000));

                int h = f.getMetrics().getValue();

                String str1 = "Przywr\u00f3\u0107 poprzedni\u0105";
                int sw = DataStore.stringWidth(f, str1);
                p.drawText(str1, this.getWidth() / 2 - sw / 2,
                        this.getHeight() / 2 - 2 * h);

                str1 = "orientacj\u0119 ekranu!";
                sw = DataStore.stringWidth(f, str1);
                p.drawText(str1, this.getWidth() / 2 - sw / 2,
                        this.getHeight() / 2 - h);
            }

            return;
        }

        if (currentApp == null) {
            drawStatus(p);
            return;
        }

        // States 0 and 1 show the frame or status screen with progress, 2 shows the app with
        // progress, and 3 shows the app alone. Negative states draw fixed messages.
        switch (currentApp.getState()) {
            case 0:
            case 1: {
                if (frame != null) {
                    p.drawImage(frame, 0, 0);
                } else {
                    drawStatus(p);
                }

                drawProgress(p);
                break;
            }

            case 2: {
                frame = null;
                currentApp.paint(p);
                drawProgress(p);
                break;
            }

            case 3: {
                currentApp.paint(p);
                break;
            }

            case -3: {
                Font f = Font.getFont("Arial", 0,
                        Font.snapToStandardSize(12, this.getWidth(),
                        this.getHeight()));

                Font f1 = Font.getFont("Arial", 0,
                        Font.snapToStandardSize(12, this.getWidth(),
                        this.getHeight()));

                if (f != null && f1 != null) {
                    int h = f.getMetrics().getValue();
                    p.setFont(f);
                    p.setColor(new Color(0xA76C66));

                    String str1 = "Wyst\u0105pi\u0142 b\u0142\u0105d \u0142adowania!";
                    int sw = DataStore.stringWidth(f, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2,
                            this.getHeight() / 2 - h);

                    p.setFont(f1);
                    str1 = "Naci\u015bnij dowolny klawisz aby zamkn\u0105\u0107 aplikacji\u0119.";
                    sw = DataStore.stringWidth(f1, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2, this.getHeight() / 2 + f1.getMetrics().getValue() / 2);
                }

                break;
            }

            case -2: {
                Font f = Font.getFont("Arial", 0,
                        Font.snapToStandardSize(14, this.getWidth(),
                        this.getHeight()));

                Font f1 = Font.getFont("Arial", 0,
                        Font.snapToStandardSize(12, this.getWidth(),
                        this.getHeight()));

                if (f != null && f1 != null) {
                    int h = f.getMetrics().getValue();
                    p.setFont(f);
                    p.setColor(new Color(0xA76C66));

                    String str1 = "Dost\u0119p do sieci jest konieczny\n";
                    int sw = DataStore.stringWidth(f, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2,
                            this.getHeight() / 2 - 2 * h);
                    str1 = "do pobrania danych aplikacji!";
                    sw = DataStore.stringWidth(f, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2,
                            this.getHeight() / 2 - h);

                    p.setFont(f1);
                    int h1 = f1.getMetrics().getValue();
                    str1 = "Uruchom aplikacji\u0119 ponownie,";
                    sw = DataStore.stringWidth(f1, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2, this.getHeight() / 2 + h1);
                    str1 = "aby spr\u00f3bowa\u0107 jeszcze raz.";
                    sw = DataStore.stringWidth(f1, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2, this.getHeight() / 2 + 2 * h1);
                }

                break;
            }

            case -4: {
                Font f1 = Font.getFont("Arial", 0,
                        Font.snapToStandardSize(12, this.getWidth(),
                        this.getHeight()));

                if (f1 != null) {
                    p.setFont(f1);
                    p.setColor(new Color(0xA76C66));

                    String str1 = "Aktualizacja silnika aplikacji";
                    int sw = DataStore.stringWidth(f1, str1);
                    p.drawText(str1, this.getWidth() / 2 - sw / 2, this.getHeight() / 2 - f1.getMetrics().getValue());
                }

                break;
            }

            default: {
                // statusText keeps this text after the state changes, until a ProgressReporter
                // sets a new one.
                statusText = "B\u0142\u0105d aplikacji!";
                drawStatus(p);
            }
        }
    }

    //---------------------------------------------------------------------
    //  Public Methods
    //---------------------------------------------------------------------

    public final ProgressReporter createProgressReporter() {
        // Each call returns a new reporter bound to this canvas; all of them write the same status
        // and progress fields.
        return new ProgressReporter(this);
    }

    public final void setInputDispatcher(EventDispatcher d) {
        inputDispatcher = d;
    }

    static void setStatusText(AppCanvas c, String s) {
        c.statusText = s;
    }

    /**
     * Returns true only when v differs from the stored percent, so setLoaded updates the text and
     * repaints only on a change.
     */
    static boolean updateProgress(AppCanvas c, int v, boolean r) {
        if (v != c.progress) {
            c.progress = v;
            return true;
        }
        return false;
    }

    static void resetProgress(AppCanvas c, int v) {
        c.progress = 0;
    }
}
