/*
 * Initializes SettingsManager with the application once at process start, before any screen or
 * view runs.
 */
package com.beldezo.ios;

import android.app.Application;

import com.beldezo.ios.main.ui.settings.manager.SettingsManager;

public class LockerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.init(this);
    }
}
