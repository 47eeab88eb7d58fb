/*
 * Chooses the standard or premium bundled wallpaper set.
 */
package com.beldezo.ios.main.ui.settings;

/**
 * Which bundled wallpapers PreloadedWallpapersActivity lists; passed as the Serializable extra
 * "wallpaper.resource".
 */
public enum WallpaperType {
    STANDARD,
    PREMIUM
}
