// Stand-in for Facebook Audience Network's interstitial listener
// (com.facebook.ads.InterstitialAdListener, shipped as com.facebook.ads.i), which is not rebuilt
// here.
package com.facebook.ads;

public interface i {
    /**
     * The ad failed to load.
     */
    void a(a ad, c error);

    /**
     * The ad loaded.
     */
    void a(a ad);

    void b(a ad);

    void c(a ad);

    void d(a ad);

    void e(a ad);
}
