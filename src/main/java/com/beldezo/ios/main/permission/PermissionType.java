/*
 * Tags a runtime permission request so its result can be matched.
 */
package com.beldezo.ios.main.permission;

/**
 * What a runtime permission was asked for, handed back with its result.
 */
public enum PermissionType {
    WALLPAPER
}
