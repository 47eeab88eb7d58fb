package com.beldezo.ios.remotecontroller.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.beldezo.ios.remotecontroller.event.ControlAction;
import com.beldezo.ios.remotecontroller.event.PlaybackState2;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;

import de.greenrobot.event.EventBus;

/**
 * Follows the remote music player on devices without RemoteController (API 18 and older), through
 * the metadata and play-state broadcasts the stock players send. Posts the track and the play
 * state over EventBus and answers ControlAction events with media key presses.
 * Registers on creation; release() must be called to unregister.
 */
public class RemoteClientController {

    private static final String ACTION_META_CHANGED = "com.android.music.metachanged";
    private static final String ACTION_PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    private final Context context;

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcasts carry no artwork and no package name.
            if (ACTION_META_CHANGED.equals(intent.getAction())) {
                RemoteMusicState track = new RemoteMusicState(intent.getStringExtra("track"),
                        intent.getStringExtra("artist"), intent.getStringExtra("album"), null,
                        intent.getLongExtra("duration", 0));
                EventBus.getDefault().post(track);
            }
            // Both broadcasts may carry the play state. It does not tell paused from stopped, so
            // anything but playing is PAUSED.
            if (intent.hasExtra("playing")) {
                EventBus.getDefault().post(intent.getBooleanExtra("playing", false) ?
                        PlaybackState2.PLAYING : PlaybackState2.PAUSED);
            }
        }
    };

    public RemoteClientController(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_META_CHANGED);
        filter.addAction(ACTION_PLAYSTATE_CHANGED);
        context.registerReceiver(playerReceiver, filter);
        EventBus.getDefault().register(this);
    }

    public void onEvent(ControlAction action) {
        switch (action) {
            case PREVIOUS:
                sendKeyPress(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case PLAY_PAUSE:
                // The player toggles itself, so no local state is needed.
                sendKeyPress(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case NEXT:
                sendKeyPress(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
        }
    }

    /**
     * Sends ACTION_DOWN then ACTION_UP to the players as ordered media button broadcasts, which
     * these API levels have (AudioManager.dispatchMediaKeyEvent needs API 19).
     */
    private void sendKeyPress(int keyCode) {
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)), null);
        context.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keyCode)), null);
    }

    /**
     * Unregisters the receiver and the EventBus subscription. Call once.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        context.unregisterReceiver(playerReceiver);
    }
}
