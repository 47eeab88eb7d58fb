/*
 * Mutable holder for the playing track's title, artist, duration, cover bitmap and play state,
 * filled through setters. Because it extends UndatedNotification, it compares before any dated
 * notification.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.graphics.Bitmap;

/**
 * The music player item of the lock screen list.
 */
public class MusicNotification extends UndatedNotification {
    private String title;
    private String artist;
    private long duration;
    /**
     * The setter stores the caller's Bitmap reference, so the holder and the caller share one
     * image.
     */
    private Bitmap artboard;
    private boolean playing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Bitmap getArtboard() {
        return artboard;
    }

    public void setArtboard(Bitmap artboard) {
        this.artboard = artboard;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
