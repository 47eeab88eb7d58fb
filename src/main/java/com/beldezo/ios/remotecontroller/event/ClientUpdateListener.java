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

    /**
     * Always null: a position update carries no track. Subscribers must allow for that.
     */
    public RemoteMusicState getMetadata() {
        return null;
    }
}
