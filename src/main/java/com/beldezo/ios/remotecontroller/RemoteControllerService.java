package com.beldezo.ios.remotecontroller;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the services that follow the remote music player.
 */
public class RemoteControllerService {

    /**
     * Starts NotificationRemoteControllerService (API 19 and up), asking for album artwork of the
     * given size in px.
     */
    public static void start(Context context, int width, int height) {
        Intent intent = new Intent(context, NotificationRemoteControllerService.class);
        intent.putExtra("extra:album_cover_width", width);
        intent.putExtra("extra:album_cover_height", height);
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NotificationRemoteControllerService.class));
    }

    /**
     * Starts MusicService (API 21 and up).
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, MusicService.class));
    }
}
