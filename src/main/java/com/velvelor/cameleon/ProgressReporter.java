/*
 * Turns loading milestones and byte counts into status text and a percentage on the owning
 * AppCanvas, and requests a repaint after each change. startLoading and startReading zero the
 * counters, setTotal sets the denominator, and setLoaded turns the running count into a percent.
 */
package com.velvelor.cameleon;

public class ProgressReporter {
    final AppCanvas canvas;
    int total;
    int loaded;

    public void setLoaded(int v) {
        this.loaded = v;

        if (this.total > 0) {
            // Integer percent: 300 of 1200 gives 25. While total is 0 nothing changes, and the
            // text and repaint follow only when the percent differs from the canvas value.
            int percent = this.loaded * 100 / this.total;

            if (AppCanvas.updateProgress(this.canvas, percent, false)) {
                AppCanvas.setStatusText(canvas, "Pobrane " + percent + "%");
                this.canvas.repaint();
            }
        }
    }

    public void startLoading() {
        this.total = 0;
        this.loaded = 0;
        AppCanvas.resetProgress(this.canvas, 0);
        AppCanvas.setStatusText(this.canvas, "\u0141\u0105czenie...");
        this.canvas.repaint();
    }

    public void markConnected() {
        AppCanvas.setStatusText(this.canvas, "Po\u0142\u0105czony");
        this.canvas.repaint();
    }

    public void startReading() {
        this.total = 0;
        this.loaded = 0;
        AppCanvas.resetProgress(this.canvas, 0);
        AppCanvas.setStatusText(this.canvas, "Wczytywanie...");
        this.canvas.repaint();
    }

    public void markDownloading() {
        AppCanvas.setStatusText(this.canvas, "Pobieranie...");
        this.canvas.repaint();
    }

    public void setTotal(int tot) {
        this.total = tot;
        AppCanvas.updateProgress(this.canvas, 0, false);
        this.canvas.repaint();
    }

    public void setStatus(String status) {
        AppCanvas.setStatusText(this.canvas, status);
        this.canvas.repaint();
    }

    ProgressReporter(AppCanvas source) {
        this.canvas = source;
        this.total = 0;
        this.loaded = 0;
    }
}
