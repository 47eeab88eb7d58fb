package com.beldezo.ios.remotecontroller.event;

import android.graphics.Bitmap;

/**
 * The track the remote music player is on, posted on EventBus each time it changes.
 */
public class RemoteMusicState {

    private final String title;
    private final String artist;
    private final String album;
    private final Bitmap bitmap;
    private final long duration;

    /**
     * Package of the player. Only set when the sender knows it, otherwise null.
     */
    private String packageName;

    /**
     * @param bitmap   the album artwork, or null
     * @param duration track length in ms
     */
    public RemoteMusicState(String title, String artist, String album, Bitmap bitmap, long duration) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.bitmap = bitmap;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The album artwork, or null when the player gave none.
     */
    public Bitmap getArtboard() {
        return bitmap;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
