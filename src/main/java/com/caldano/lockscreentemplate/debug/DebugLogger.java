/*
 * Writes debug-level Android log lines under a tag fixed at construction.
 */
package com.caldano.lockscreentemplate.debug;

import android.util.Log;

public class DebugLogger {
    private final String tag;

    public DebugLogger(String tag) {
        this.tag = tag;
    }

    public void log(String message) {
        Log.d(tag, message);
    }
}
