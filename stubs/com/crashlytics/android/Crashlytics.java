// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), which is not rebuilt here. The
// custom keys are kept in memory and written to Logcat instead of being attached to crash
// reports.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, Object> keys = new ConcurrentHashMap<>();

    public static void setBool(String key, boolean value) {
        set(key, value);
    }

    public static void setInt(String key, int value) {
        set(key, value);
    }

    private static void set(String key, Object value) {
        keys.put(key, value);
        Log.d(TAG, key + " = " + value);
    }
}
