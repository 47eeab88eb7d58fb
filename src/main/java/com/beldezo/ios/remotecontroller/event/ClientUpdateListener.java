package com.beldezo.ios.remotecontroller.event;

/**
 * The once-a-second playback position update MusicService posts on EventBus while a track plays.
 * It carries the position only, no track.
 */
public class ClientUpdateListener {

    /**
     * Playback position in ms.
     */
    private long position;

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
