/*
 * Tracks the first playing or paused media session through MediaSessionManager and relays its
 * track, play state and position to the UI over EventBus, while carrying UI ControlAction events
 * back to that session. onStartCommand rebuilds everything in order: it drops the old controller's
 * callback, registers on EventBus, picks a controller, binds sessionCallback and the transport
 * controls to it, syncs state, then posts the track and state. After that, sessionCallback keeps
 * currentTrack, playbackState and isPlaying current, and positionUpdater posts the position every
 * second while playing. toPlaybackState is the one place the play flags are written from session
 * states, and onDestroy undoes the registrations.
 */
package com.beldezo.ios.remotecontroller;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import com.beldezo.ios.remotecontroller.event.ControlAction;
import com.beldezo.ios.remotecontroller.event.ClientUpdateListener;
import com.beldezo.ios.remotecontroller.event.PlaybackState2;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Background media service
 * Communicates with the UI using greenRobot's EventBus
 *
 */

public class MusicService extends NotificationListenerService {
    private String tag = "MusicService";

    /**
     * Static, so every instance shares it: session callbacks are delivered on it and
     * positionUpdater is scheduled on it, which lets removeCallbacks cancel the loop from any of
     * those paths.
     */
    private static Handler mainHandler = new Handler();

    private MediaController mediaController;
    private MediaController.TransportControls transportControls;
    private MediaSessionManager sessionManager;
    /**
     * Starts as STOPPED so onStartCommand always has a state to post, even when no session is
     * found.
     */
    private PlaybackState2 playbackState = PlaybackState2.STOPPED;

    /**
     * True for playing and also for paused sessions (see toPlaybackState), so it means "a session
     * has something loaded" rather than "audio is audible".
     */
    private boolean isPlaying;

    private RemoteMusicState currentTrack;

    /**
     * Reads the secure setting that lists enabled notification listeners and checks whether it
     * contains this service's flattened component name; a null setting, meaning none are enabled,
     * gives false.
     */
    public static boolean isListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, MusicService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reset
        if (isListenerEnabled(MusicService.this)) {
            // Must run while mediaController still points at the old controller, otherwise its
            // callback stays registered and an old session keeps writing into this service's
            // fields.
            releaseController();
            mediaController = null;
            registerEventBus();
            // Cached after the first lookup; getActiveSessions below is only answered for a
            // component with notification access, which is why the whole block sits behind
            // isListenerEnabled.
            sessionManager = getSessionManager();
            mediaController = findActiveController();
            bindController(mediaController);
            // Called for its side effect: it sets isPlaying and playbackState from the session
            // before they are used for the posts below.
            syncPlaybackState(mediaController);

            // Update current track and playback status to UI
            if (mediaController != null)
                currentTrack = extractTrack(mediaController.getMetadata());
            // Example: a paused session gives isPlaying true and playbackState PAUSED, so both the
            // track and PAUSED are posted, but startPositionUpdates starts nothing because the
            // state is not PLAYING.
            if (isPlaying && currentTrack != null)
                EventBus.getDefault().post(currentTrack);
            if (playbackState != null)
                EventBus.getDefault().post(playbackState);

            startPositionUpdates();
        }
        // Sticky, so the system restarts the service after it is killed, and each start runs the
        // reset above again.
        return Service.START_STICKY;
    }

    private void startPositionUpdates() {
        // Only a session currently in a PLAYING-mapped state starts the one-second loop; paused or
        // stopped sessions get no position updates.
        if(isPlaying && mediaController != null &&
                toPlaybackState(mediaController.getPlaybackState().getState()) == PlaybackState2.PLAYING)
            mainHandler.postDelayed(positionUpdater, 1000);
    }

    /**
     * The transport controls used by onEvent are set only here, and only for a non-null
     * controller; without one they are cleared.
     */
    private void bindController(MediaController controller) {
        if (controller != null) {
            controller.registerCallback(sessionCallback, mainHandler);
            transportControls = controller.getTransportControls();
        } else {
            transportControls = null;
        }
    }

    private void syncPlaybackState(MediaController controller) {
        if (controller != null) {
            // The mapped value is discarded; only the fields toPlaybackState writes matter here.
            toPlaybackState(controller.getPlaybackState().getState());
        }
    }


    private MediaSessionManager getSessionManager() {
        return sessionManager == null ?
                (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE) :
                sessionManager;
    }

    // Handle UI events; with no player's session found there is nothing to control
    public void onEvent(ControlAction action) {
        if (transportControls == null) {
            return;
        }
        switch (action) {
            case PREVIOUS:
                transportControls.skipToPrevious();
                break;
            case PLAY_PAUSE:
                // Toggles from the locally known state: PAUSED sends play, while PLAYING and
                // STOPPED both send pause. The value set here is provisional and is replaced when
                // onPlaybackStateChanged reports the session's real state.
                if (playbackState == PlaybackState2.PAUSED) {
                    transportControls.play();
                    playbackState = PlaybackState2.PLAYING;
                } else {
                    transportControls.pause();
                    playbackState = PlaybackState2.PAUSED;
                }
                break;
            case NEXT:
                transportControls.skipToNext();
                break;
        }
    }

    private List<MediaController> fetchActiveControllers() {
        // Passing this service's own component is what ties the request to its
        // notification-listener access.
        return sessionManager.getActiveSessions(
                new ComponentName(this, MusicService.class)
        );
    }

    // Find the active media controller (playing or paused)
    private MediaController findActiveController() {
        List<MediaController> controllers = fetchActiveControllers();
        if (controllers.size() > 0) {
            for (MediaController c : controllers) {
                // The first controller in list order that is playing or paused wins; sessions that
                // are buffering, stopped or without a playback state are passed over, and null is
                // returned when none qualify.
                if (c != null && c.getPlaybackState() != null && (c.getPlaybackState().getState() == PlaybackState.STATE_PLAYING || c.getPlaybackState().getState() == PlaybackState.STATE_PAUSED)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels the EventBus registration, the position loop and the session callback before the
        // service goes away.
        releaseResources();
        super.onDestroy();
    }

    // Update current track for UI
    private RemoteMusicState extractTrack(MediaMetadata mediaMetadata) {
        if (mediaMetadata != null) {
            // Album art is tried first; when it is missing, the generic artwork key is read
            // instead, and the bitmap stays null if neither exists.
            String artworkKey = MediaMetadata.METADATA_KEY_ALBUM_ART;
            String artworkTag = "";
            Bitmap bitmap = null;
            if (!artworkKey.equals(artworkTag)) {
                artworkTag = MediaMetadata.METADATA_KEY_ALBUM_ART;
                bitmap = mediaMetadata.getBitmap(artworkTag);
                // Fall back to the generic artwork
                if (bitmap == null && !(MediaMetadata.METADATA_KEY_ART.equals(artworkTag))) {
                    artworkTag = MediaMetadata.METADATA_KEY_ART;
                    bitmap = mediaMetadata.getBitmap(artworkTag);
                }
            }
            //duration
            long duration = mediaMetadata.getLong(mediaMetadata.METADATA_KEY_DURATION);
            String title = mediaMetadata.getString(mediaMetadata.METADATA_KEY_TITLE);
            String artist = mediaMetadata.getString(mediaMetadata.METADATA_KEY_ARTIST);
            String album = mediaMetadata.getString(mediaMetadata.METADATA_KEY_ALBUM);

            // Besides being returned, the result is stored in currentTrack, so callers that assign
            // the return value write the same object twice.
            currentTrack = new RemoteMusicState(title, artist, album, bitmap, duration);

        } else {
            // Null metadata yields a placeholder track with zero duration and no artwork.
            currentTrack = new RemoteMusicState("Music Player", "unknown artist", "", null, 0);
        }
        if (mediaController != null)
            currentTrack.setPackageName(mediaController.getPackageName());
        return currentTrack;
    }

    /**
     * Reschedules itself every 1000 ms while a controller with a playback state exists; it stops
     * when either is missing or when another path removes it from mainHandler.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            ClientUpdateListener update = new ClientUpdateListener();
            if(mediaController != null && mediaController.getPlaybackState() != null) {
                update.setPosition(mediaController.getPlaybackState().getPosition());
                EventBus.getDefault().post(update);
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private void releaseResources() {
        EventBus.getDefault().unregister(this);
        mainHandler.removeCallbacks(positionUpdater);
        releaseController();
    }

    /** Stops the bound controller's callbacks, so an old session no longer reaches this service. */
    private void releaseController() {
        if (mediaController != null) {
            mediaController.unregisterCallback(sessionCallback);
        }
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private MediaController.Callback sessionCallback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // Once the session ends, UI control actions stop arriving here until the next
            // onStartCommand registers again.
            EventBus.getDefault().unregister(MusicService.this);
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            super.onSessionEvent(event, extras);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            // toPlaybackState also updates isPlaying and playbackState, so startPositionUpdates
            // sees the new values; any other state stops the loop before the state is posted.
            if(toPlaybackState(state.getState()) == PlaybackState2.PLAYING)
                startPositionUpdates();
            else
                mainHandler.removeCallbacks(positionUpdater);
            EventBus.getDefault().post(toPlaybackState(state.getState()));
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            super.onMetadataChanged(metadata);
            // Every metadata change posts a track, including the placeholder when the metadata is
            // null.
            currentTrack = extractTrack(metadata);
            EventBus.getDefault().post(currentTrack);
        }

        @Override
        public void onQueueChanged(List<MediaSession.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onQueueTitleChanged(CharSequence title) {
            super.onQueueTitleChanged(title);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            super.onExtrasChanged(extras);
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }
    };

    /**
     * Buffering, fast-forwarding, rewinding and skipping to next all count as PLAYING; PAUSED
     * keeps isPlaying true but stops the loop; every other state, such as stopped, error or
     * skipping to previous, clears isPlaying and maps to STOPPED. Both fields are written as a
     * side effect as well as returned.
     */
    public PlaybackState2 toPlaybackState(int state) {
        if (state == PlaybackState.STATE_PLAYING || state == PlaybackState.STATE_FAST_FORWARDING || state == PlaybackState.STATE_SKIPPING_TO_NEXT || state == PlaybackState.STATE_REWINDING || state == PlaybackState.STATE_BUFFERING) {
            isPlaying = true;
            playbackState = PlaybackState2.PLAYING;

        } else if (state == PlaybackState.STATE_PAUSED) {
            isPlaying = true;
            playbackState = PlaybackState2.PAUSED;
            mainHandler.removeCallbacks(positionUpdater);

        } else {
            isPlaying = false;
            playbackState = PlaybackState2.STOPPED;
            mainHandler.removeCallbacks(positionUpdater);

        }
        return playbackState;
    }
}
