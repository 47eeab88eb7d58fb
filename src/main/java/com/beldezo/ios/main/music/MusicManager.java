/*
 * Picks the media-control mechanism that fits the running Android release, then relays playback
 * events posted on the EventBus to a single MusicListener on the main thread. Construction
 * registers with the EventBus and starts the chosen controller or service, and release undoes
 * both. setListener must be called before any event arrives, because the handlers call the
 * listener without checking it. setVolume maps a 0–100 percentage onto the music stream's volume
 * range.
 */
package com.beldezo.ios.main.music;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.RemoteControllerService;
import com.beldezo.ios.remotecontroller.controller.LegacyController;
import com.beldezo.ios.remotecontroller.controller.RemoteClientController;
import com.beldezo.ios.remotecontroller.event.ClientUpdateListener;
import com.beldezo.ios.remotecontroller.event.PlaybackState2;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;

import de.greenrobot.event.EventBus;

public class MusicManager {


    private Context context;
    private RemoteClientController remoteController;
    private LegacyController legacyController;

    private String tag = "MusicManager" ;
    private MusicListener listener;
    private AudioManager audioManager;

    public MusicManager(Context context) {
        this.context = context;
        init();
    }
    private void init() {
        EventBus.getDefault().register(this);
        setupControllers();
        audioManager  = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    /**
     * Both remote-service helpers are marked for API 19 and are only reached from the KitKat
     * branches.
     */
    @TargetApi(19)
    private void startRemoteService(){
        Log.d(tag, "startRemoteControllerService");
        RemoteControllerService.start(context, 100, 100);
    }
    @TargetApi(19)
    private void stopRemoteService(){
        RemoteControllerService.stop(context);
    }



    /**
     * Earlier branches take priority. Lollipop starts the music service only when
     * MusicService.isListenerEnabled reports true, KitKat starts the remote controller service,
     * Jelly Bean MR2 builds a LegacyController, and anything else builds a RemoteClientController.
     * At most one of the two controller fields is ever set.
     */
    private void setupControllers() {

        if (ApiLevelUtils.isLollipop()) {
            if (MusicService.isListenerEnabled(context)) {
                startMusicService();
            }
        } else if (ApiLevelUtils.isKitKat()) {
            startRemoteService();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            legacyController = new LegacyController(context, 100, 100);
        } else {
            remoteController = new RemoteClientController(context);
        }

    }
    private void startMusicService(){
        RemoteControllerService.startService(context);
    }

    public void release(){
        unregisterAll();
    }
    /**
     * Each controller is released and then nulled, so a repeated call skips it; the EventBus
     * unregistration always runs last.
     */
    private void unregisterAll(){
        if(ApiLevelUtils.isKitKat()){
            stopRemoteService();
        }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 ){
            if(legacyController != null){
                legacyController.release();
                legacyController = null;
            }
        }
        else if(remoteController != null ){
            remoteController.release();
            remoteController = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Forwards the metadata unchanged to the listener.
     */
    public void onEventMainThread(RemoteMusicState metadata){
        Log.e(tag, "SimpleMusicMetadata");
        listener.onMetadata(metadata);
    }
    /**
     * Only PLAYING and PAUSED reach the listener; every other state is logged and dropped.
     */
    public void onEventMainThread(PlaybackState2 state){
        Log.e(tag, "MusicPlaybackState" + state.name());
        switch (state){
            case PLAYING:
                listener.onPlay();
                break;
            case PAUSED:
                listener.onPause();
                break;
        }
    }
    /**
     * Passes the reported playback position straight through as the current progress.
     */
    public void onEventMainThread(ClientUpdateListener update){
        listener.onProgress(update.getPosition());
    }

    /**
     * For example, progress 50 with a stream maximum of 15 gives 0.5 × 15 = 7.5, truncated to 7.
     * The flag drops queued sounds and vibration instead of playing a feedback tone.
     */
    public void setVolume(int progress) {
        final float VOL_MAX = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float percent = (float)progress / 100;
        int volume = (int) (percent * VOL_MAX);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    public interface MusicListener{
        public void onPlay();
        public void onProgress(long current);
        public void onMetadata(RemoteMusicState meta);
        public void onPause();
    }



}
