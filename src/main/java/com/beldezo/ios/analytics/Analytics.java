/*
 * Logs a named analytics event with no parameters through Firebase Analytics.
 */
package com.beldezo.ios.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}
