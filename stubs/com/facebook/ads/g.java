// Stand-in for Facebook Audience Network's interstitial (com.facebook.ads.InterstitialAd,
// shipped as com.facebook.ads.g), which is not rebuilt here. No ad network is reached: every
// load reports "no fill" to the listener on the main thread, so no ad is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class g implements a {
    private static final String TAG = "InterstitialAd";

    private final String placementId;
    private i listener;

    /**
     * The context is ignored; the real InterstitialAd keeps it to load and show ads.
     */
    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Sets the listener told about loading.
     */
    public void a(i listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: reports a "no fill" error, posted on the main looper.
     */
    public void a() {
        Log.d(TAG, "load " + placementId + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(g.this, new c(c.NO_FILL, "No fill"));
                }
            }
        });
    }

    /**
     * Whether an ad is loaded; never, as loading always fails.
     */
    public boolean b() {
        return false;
    }

    /**
     * Shows the loaded ad; with none loaded, shows nothing and returns false.
     */
    public boolean c() {
        return false;
    }
}
