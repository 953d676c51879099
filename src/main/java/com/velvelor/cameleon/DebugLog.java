/*
 * Prints each debug line to standard output and then passes it to every registered LogListener in
 * the order they were added; the listener list is created on the first addListener call.
 */
package com.velvelor.cameleon;

import java.util.Vector;

public final class DebugLog {
    private static Vector listeners = null;

    public static void addListener(LogListener listener) {
        if (listeners == null) {
            listeners = new Vector();
        }

        listeners.addElement(listener);
    }

    public static void log(String line) {
        System.out.println("DEBUG: " + line);

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((LogListener) listeners.elementAt(i)).log(line);
            }
        }
    }
}
