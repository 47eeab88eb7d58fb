/*
 * Follows the current music player through a RemoteController and passes its metadata and play
 * state to the UI over EventBus, turning UI ControlAction events back into media key presses.
 * onCreate builds the controller with this service as its listener; onStartCommand either reposts
 * a known playing track or registers the controller with AudioManager and this service with
 * EventBus. The onClient callbacks then rebuild currentTrack and playbackState and set the static
 * isMusicPlaying flag, which onEvent and onClientChange read. onDestroy removes both
 * registrations.
 */
package com.beldezo.ios.remotecontroller;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.caldano.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.remotecontroller.event.ControlAction;
import com.beldezo.ios.remotecontroller.event.PlaybackState2;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;
import com.beldezo.ios.remotecontroller.event.VisibilityState;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Follows the remote music player through a RemoteController and
 * forwards its metadata and playback state over EventBus.
 */
@TargetApi(19)
public class NotificationRemoteControllerService extends NotificationService implements RemoteClientListener {

	/**
	 * Raw state from the most recent playback update; set to -1 each time the controller is
	 * registered.
	 */
	private int lastState;

    /**
     * Playstate of the remote music player
     */
    public static boolean isMusicPlaying;

    private RemoteController remoteController;
    /**
     * Null until the first playback update arrives, so onStartCommand posts no state before that.
     */
    PlaybackState2 playbackState;

    private RemoteMusicState currentTrack;

    /**
     * Missing text fields come back as "unknown" instead of null.
     */
    private static String getMetadataString(RemoteController.MetadataEditor data, int type) {
        return data.getString(type, "unknown");
    }

	/**
	 * Same test as the listener check in MusicService, applied to this class's component name.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
        // check whether this service is enabled in the notification access settings

        ComponentName cn = new ComponentName(context, NotificationRemoteControllerService.class);
		String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		return flat != null && flat.contains(cn.flattenToString());
	}

    /**
     * Create the remoteController to register on music player
     */

    @Override
    public void onCreate() {
		super.onCreate();
        // Passing this as the listener routes every onClient callback below to this service.
        remoteController = new RemoteController(this, this);
    }

    @Override
    public void onDestroy() {
        unregisterActionReceiver();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("NRemoteContollerService", "onStartCommand");
        // Defaults are used when the intent is null, as happens when a sticky service is restarted
        // by the system.
        int artWidth = 1920;
        int artHeight = 1920;
        if (intent != null) {
            artWidth = intent.getIntExtra("extra:album_cover_width", artWidth);
            artHeight = intent.getIntExtra("extra:album_cover_height", artHeight);
        }
        Log.e("NRemoteContollerService", "isMusicPlaying " + Boolean.toString(isMusicPlaying));
        if (currentTrack == null) {
            Log.e("NRemoteContollerService", "simpleMusic is Null!!");
        }
        // With a playing track already known, only the track is reposted and no registration
        // happens; otherwise artwork size is set and the controller is registered.
        if(isMusicPlaying && currentTrack != null) {
            Log.e("NRemoteContollerService", "onStartCommand: eventbus.get " + currentTrack.getTitle());
            EventBus.getDefault().post(currentTrack);
        } else {
            remoteController.setArtworkConfiguration(artWidth, artHeight);
            registerActionReceiver();
        }
        if(playbackState != null) {
            Log.e("NRemoteContollerService", "PLAY_STATE" + playbackState.name());
            EventBus.getDefault().post(playbackState);
        }
        return Service.START_STICKY;
    }

    /**
     * @param data The metadataEditor
     *             Callback on the metadata changed (eg track changed) called by the remoteController
     */
    @Override
    public void onClientMetadataUpdate(final RemoteController.MetadataEditor data) {
        this.updateMetadata(data);
    }

    private void updateMetadata(final RemoteController.MetadataEditor data) {
        // cf. RemoteControlClient for details on metadata
        String title = getMetadataString(data, MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = getMetadataString(data, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = getMetadataString(data, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        long duration = data.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 0); // duration in ms
        Bitmap bitmap = data.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null);
        currentTrack = new RemoteMusicState(title, artist, album, bitmap, duration);

        EventBus.getDefault().post(currentTrack);
    }

    /**
     * Register the remoteController for a receiver and start the receiver
     */
    private void registerActionReceiver() {
        // Avoid event bus duplications
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        AudioManager audioManager;
        // registerRemoteController returning false or throwing is only logged, so the service
        // keeps running without player updates.
        if (remoteController != null) {
            try {
                audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                boolean registered = audioManager.registerRemoteController(remoteController);
                if (registered == false) {
                    Log.e("NRemoteContollerService", "Failed to register remoteController.");
                }
            }catch(Exception e){
                Log.e("NRemoteContollerService", "enableRemoteController EXCEPTION");
                Log.e("NRemoteContollerService", String.valueOf(e.getLocalizedMessage()));
                Log.e("NRemoteContollerService", String.valueOf(e.getMessage()));
            }
        }
        // Called after registration, because the reflected call reads the controller's internal
        // display object. Where the platform lacks it, the failure is only logged, as above.
        try {
            setPositionSync(0); // 0 || 1
        } catch (RuntimeException e) {
            Log.e("NRemoteContollerService", String.valueOf(e.getMessage()));
        }
        lastState = -1; // Start with no known state
    }

    /**
     * Only 0 or 1 are accepted, and anything else throws. Every reflection failure below is
     * rethrown unchecked; registerActionReceiver catches them.
     */
    private void setPositionSync(final int state) {
        if (state != 0 && state != 1) {
            throw new IllegalArgumentException("Unknown synchronization mode " + state);
        }
        final Class<?> clazz;

        try {
            // The display interface is looked up by name because it is not part of the public SDK
            // surface.
            clazz = Class.forName("android.media.IRemoteControlDisplay");
        }
        catch (final ClassNotFoundException ex) {
            throw new RuntimeException("Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }

        final String methodName = "remoteControlDisplayWantsPlaybackPositionSync";
        final Class<?>[] arrayOfParams;
        arrayOfParams = new Class<?>[2];
        arrayOfParams[0] = clazz;
        arrayOfParams[1] = boolean.class;
        Method m;
        try {
            // The AudioManager method is found by its declared signature (display interface,
            // boolean) and made accessible before use.
            m = AudioManager.class.getDeclaredMethod(methodName, arrayOfParams);
            m.setAccessible(true);
        }
        catch (final NoSuchMethodException ex) {
            throw new RuntimeException("Method " + methodName + "() doesn't exist, can't access it with reflection");
        }

        final Object remoteControlDisplay;
        try {
            // Reads this service's RemoteController's own display object, which must already exist
            // when the method runs.
            final Field f = RemoteController.class.getDeclaredField("mRcd");
            f.setAccessible(true);
            remoteControlDisplay = f.get(remoteController);
        }
        catch (final NoSuchFieldException ex2) {
            throw new RuntimeException("Field mRcd doesn't exist, can't access it with reflection");
        }
        catch (final IllegalAccessException ex3) {
            throw new RuntimeException("Field mRcd can't be accessed - access denied");
        }
        catch (final IllegalArgumentException ex4) {
            throw new RuntimeException("Field mRcd can't be accessed - invalid argument");
        }

        final AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        try {
            final Object[] arrayOfObjects = new Object[2];
            // The cast checks that the field really holds the interface type before the call is
            // made.
            arrayOfObjects[0] = clazz.cast(remoteControlDisplay);
            // 1 asks for position sync, 0 turns it off.
            arrayOfObjects[1] = state == 1;
            // The method is invoked on the AudioManager instance with the display object and the
            // sync flag.
            m.invoke(audioManager, arrayOfObjects);
        }
        catch (final IllegalAccessException e) {
            throw new RuntimeException("Method " + methodName + "() invocation failure - access denied");
        }
        catch (final IllegalArgumentException e2) {
            throw new RuntimeException("Method " + methodName + "() invocation failure - invalid arguments");
        }
        catch (final InvocationTargetException e3) {
            throw new RuntimeException("Method " + methodName + "() invocation failure - invalid invocation target");
        }
    }

    /**
     * When we are disconnecting and the remoteController is about to be stopped, we call unregisterRemoteController
     * to remove it from the Android
     */
    private void unregisterActionReceiver() {
        // remoteController is set in onCreate, so after a normal start the null check only matters
        // when creation did not complete.
        EventBus.getDefault().unregister(this);
        if (remoteController != null) {
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterRemoteController(remoteController);
        }
    }

    /**
     * Send a media key press to the active media session
     * Both ACTION_DOWN and ACTION_UP are sent in one shot.
     */
    private boolean sendKeyPress(final int keyCode) {
        // Returns true only when both the down and the up event were accepted; a null controller
        // shows up as the caught exception and gives false.
        try {

            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            boolean downSent = remoteController.sendMediaKeyEvent(down);
            boolean upSent = remoteController.sendMediaKeyEvent(up);
            return downSent && upSent;
        } catch (final NullPointerException mightHappen) {
            Log.e("NRemoteContollerService", "remoteController == null");
            return false;
        }
    }

    /**
     * Bunch of methods linked to the media commands
     */
    private boolean skipNext() {
        return sendKeyPress(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    private boolean skipPrevious() {
        return sendKeyPress(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    private boolean play() {
        return sendKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    private boolean pause() {
        return sendKeyPress(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public void onEvent(ControlAction action) {
        switch (action) {
            case NEXT:
                skipNext();
                break;
            case PREVIOUS:
                skipPrevious();
                break;
            case PLAY_PAUSE:
                // A paused player has isMusicPlaying false, so PLAY_PAUSE sends play to both
                // paused and stopped players.
                if(isMusicPlaying)
                    pause();
                else
                    play();
                break;
        }
    }

    @Override
    public void onClientChange(final boolean clearing) {
        // this callback is received when the clients displaying information for the current media
        // session change
        Log.e("NRemoteContollerService", "onClientChange: " + Boolean.toString(clearing) + ", " + Boolean.toString(isMusicPlaying));
        // VISIBLE only when clearing is false and music is playing; every other combination posts
        // GONE.
        if(!clearing && isMusicPlaying)
            EventBus.getDefault().post(VisibilityState.VISIBLE);
        else
            EventBus.getDefault().post(VisibilityState.GONE);
    }

    @Override
    public void onClientPlaybackStateUpdate(final int state, final long stateChangeTimeMs, final long currentPosMs, final float speed) {
        Log.e("NRemoteContollerService", "onClientPlaybackStateUpdate: " + state);
        this.updatePlaybackState(state);
    }

    @Override
    public void onClientTransportControlUpdate(final int transportControlFlags) {
    }

    @Override
    public void onClientPlaybackStateUpdate(final int newState) {
        Log.e("NRemoteContollerService", "onClientPlaybackStateUpdate: " + newState);
        updatePlaybackState(newState);
    }

    private void updatePlaybackState(final int newState) {
        // Playing, fast-forwarding, skipping either way, rewinding and the raw value 10 count as
        // PLAYING; PAUSED clears isMusicPlaying here; every other value, including stopped and
        // error, maps to STOPPED.
        if (newState == RemoteControlClient.PLAYSTATE_PLAYING ||
                newState == RemoteControlClient.PLAYSTATE_FAST_FORWARDING ||
                newState == RemoteControlClient.PLAYSTATE_SKIPPING_FORWARDS ||
                newState == RemoteControlClient.PLAYSTATE_SKIPPING_BACKWARDS ||
                newState == 10 ||
                newState == RemoteControlClient.PLAYSTATE_REWINDING)  {
            isMusicPlaying = true;
            playbackState = PlaybackState2.PLAYING;

        } else if (newState == RemoteControlClient.PLAYSTATE_PAUSED) {
            isMusicPlaying = false;
            playbackState = PlaybackState2.PAUSED;
        } else {
            isMusicPlaying = false;
            playbackState = PlaybackState2.STOPPED;
        }
        Log.e("NRemoteContollerService", "playing state: " + playbackState.name());
        // Posted on every update, even when the state has not changed.
        EventBus.getDefault().post(playbackState);
        lastState = newState;
    }

}
