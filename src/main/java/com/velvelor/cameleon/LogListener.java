/*
 * Receives each line passed to DebugLog.log once registered with addListener.
 */
package com.velvelor.cameleon;

public interface LogListener {
    public void log(String line);
}
