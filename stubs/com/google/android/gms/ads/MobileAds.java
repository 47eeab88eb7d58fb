// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads.MobileAds), which is not
// rebuilt here. No ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // Only logs the ID; the real MobileAds initializes the ads SDK here.
        Log.d("MobileAds", "initialize " + applicationId);
    }
}
