// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads.AdListener), which is
// not rebuilt here.
package com.google.android.gms.ads;

/**
 * Unlike the real class, lacks onAdOpened and onAdLeftApplication.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
