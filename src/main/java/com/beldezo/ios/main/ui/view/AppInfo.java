/*
 * Holds an app's label, used for display and sorting, and its package name.
 */
package com.beldezo.ios.main.ui.view;

import java.io.Serializable;

/**
 * One installed application as listed by ApplicationPickerActivity: its label and its package
 * name.
 */
public class AppInfo implements Serializable {
    private final String label;
    private final String packageName;

    public AppInfo(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
