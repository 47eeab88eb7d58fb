// Stand-in for Facebook Audience Network's error (com.facebook.ads.AdError, shipped as
// com.facebook.ads.c), which is not rebuilt here.
package com.facebook.ads;

public class c {
    /**
     * The network's code for "no ad to show".
     */
    static final int NO_FILL = 1001;

    /**
     * Unlike AdError, no getters: code and message show only in toString.
     */
    private final int code;
    private final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
