/*
 * Adds a debug overlay on top of the normal AppCanvas rendering and collects every DebugLog line
 * through the listener it registers in its constructor. While visible, the overlay shows a title,
 * counters of the current app, an optional error with its source class, and the most recent log
 * lines that fit. Keys 9 and 3 scroll and * hides it; every other key goes to AppCanvas input
 * handling.
 */
package com.velvelor.cameleon;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Color;
import unnamed.Dimension;
import unnamed.Font;
import unnamed.Painter;
import unnamed.Point;

public final class DebugConsole extends AppCanvas implements LogListener {
    private String title;
    private Object source;
    private Throwable error;
    private Vector lines;
    private boolean visible;
    /**
     * Number of newest lines hidden at the bottom; 0 shows the latest line, and log resets it to
     * 0.
     */
    private int scrollOffset;

    public final void keyPressed(int keyCode) {
        if (this.visible) {
            // 9 moves the view one line towards the newest and 3 one line towards the oldest, up
            // to the line count; each change repaints.
            if (keyCode == KEY_NUM9) {
                if (this.scrollOffset > 0) {
                    this.scrollOffset--;
                    this.repaint();
                }

                return;
            }

            if (keyCode == KEY_NUM3) {
                if (this.scrollOffset < this.lines.size()) {
                    this.scrollOffset++;
                    this.repaint();
                }

                return;
            }

            if (keyCode == KEY_STAR) {
                this.visible = false;
                this.repaint();
                return;
            }
        }

        // Reached for every key while hidden, and for keys other than 9, 3 and * while visible.
        super.keyPressed(keyCode);
    }

    protected final void paint(Graphics g) {
        // The app or status screen is drawn first, so the overlay covers it.
        super.paint(g);

        if (this.visible) {
            Painter p = new Painter(g, new Point(0, 0),
                    new Dimension(this.getWidth(), this.getHeight()));

            // popup background
            p.setColor(new Color(0xD0BFBFBF, true));
            // drawProgress may have left the clip on the bottom strip, so it is widened back to
            // the full screen.
            p.getGraphics().setClip(0, 0, this.getWidth(), this.getHeight());
            p.fillRect(0, 0, this.getWidth(), this.getHeight());

            Font f = Font.getFont("Arial", 0, 10);
            Font tf = Font.getFont("Arial", 0, 12);

            // Only the grey layer appears when a font is missing, or when there is no title, no
            // error and no line.
            if (f == null || tf == null ||
                    (this.title == null && this.error == null &&
                    this.lines.size() <= 0)) {
                return;
            }

            p.setColor(new Color(0));
            p.setFont(tf);

            int titleHeight = tf.getMetrics().getValue();
            p.drawText(this.title, 5, 3);
            p.setFont(f);

            int fontHeight = f.getMetrics().getValue() - 3;
            int lineOffset = 3 + titleHeight;

            // client info line
            if (currentApp != null) {
                String str = "pnt: " + currentApp.getPaintCount() +
                        " key: " + currentApp.getKeyCount() +
                        " lkc: " + currentApp.getLastKey();
                p.drawText(str, 5, lineOffset);
                lineOffset += fontHeight + 5;
            }

            if (this.error != null) {
                String className;

                if (this.source != null) {
                    className = this.source.getClass().getName();

                    // Strips the package prefix, e.g. com.velvelor.cameleon.AppLoadTask becomes
                    // AppLoadTask.
                    if (className.startsWith("com.velvelor.cameleon.")) {
                        className = className.substring("com.velvelor.cameleon.".length());
                    }

                    p.drawText(className, 5, lineOffset);
                    lineOffset += fontHeight + 10;
                }

                p.setColor(new Color(0xFF0000));
                p.drawText(this.error.getClass().getName(), 5, lineOffset);
                lineOffset += fontHeight;
                p.drawText(this.error.getMessage(), 5, lineOffset);
                lineOffset += fontHeight + 10;
                p.setColor(new Color(0));
            }

            // console lines
            synchronized (this.lines) {
                // A 320-high screen with lineOffset 50 and a 10-pixel step gives (320 - 50) / 10 -
                // 1 = 26, one row being kept for the notice.
                int n = (this.getHeight() - lineOffset) / fontHeight - 1;

                int i = 0;

                if (this.lines.size() > n) {
                    // First drawn index, which is also the count of lines skipped above. With 40
                    // lines, n 27 and offset 0 it is 13; scrolled past the oldest line it stays 0.
                    i = Math.max(0, this.lines.size() - n - this.scrollOffset);
                    p.drawText(" --- " + i + " line(s) not shown --- ", 2, lineOffset);
                    lineOffset += fontHeight;
                }

                // Draws oldest first, from i up to the line just above the scroll offset.
                for (; i < this.lines.size() - this.scrollOffset; i++) {
                    p.drawText((String) this.lines.elementAt(i), 2, lineOffset);
                    lineOffset += fontHeight;
                }
            }
        }
    }

    /**
     * Called from DebugLog.log on the logging thread; each new line moves the view back to the
     * newest.
     */
    public final void log(String line) {
        this.lines.addElement(line);
        this.scrollOffset = 0;

        if (this.visible) {
            this.repaint();
        }
    }

    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public final void setError(Throwable t) {
        this.error = t;
    }

    public final void setSource(Object src) {
        this.source = src;
    }

    /**
     * Does not repaint; the overlay appears on the next paint.
     */
    public final void setVisible(boolean vis) {
        this.visible = vis;
    }

    public DebugConsole(Image splash) {
        super(splash);
        this.title = "";
        this.source = null;
        this.error = null;
        this.lines = new Vector();
        this.visible = false;
        this.scrollOffset = 0;

        DebugLog.addListener(this);
    }
}
