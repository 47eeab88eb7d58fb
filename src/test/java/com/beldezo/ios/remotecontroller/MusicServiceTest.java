/*
 * Robolectric tests for MusicManager and MusicService working together. Listener access is granted
 * by writing enabled_notification_listeners. A player's MediaSession is exposed through a
 * MediaController registered with the session manager shadow. MusicManager is created and starts
 * the service, and the test builds that service from the started intent. ControlAction events
 * posted on EventBus go to the active session, and the session's state and metadata changes reach
 * the MusicManager listener. Order matters: access and the session must be in place before
 * startManagerAndService, or there is nothing to follow.
 */
package com.beldezo.ios.remotecontroller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.beldezo.ios.main.music.MusicManager;
import com.beldezo.ios.remotecontroller.event.ControlAction;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the player's session was asked to do, then what the MusicManager listener heard. */
    private final List<String> session = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private MusicManager manager;
    private ServiceController<MusicService> service;
    /** Held here: the controller's binder reaches it only through a weak reference. */
    private MediaSession player;

    /**
     * Every test creates a manager and a service, so both are released here to unregister their
     * callbacks.
     */
    @After
    public void tearDown() {
        manager.release();
        service.destroy();
    }

    @Test
    public void followsAndControlsThePlayingSession() {
        // Access is granted to MusicService's own component, which is what makes MusicManager
        // start the service.
        enableListener(new ComponentName(app, MusicService.class).flattenToString());
        MediaController controller = playerSession(PlaybackState.STATE_PLAYING);
        startManagerAndService();
        // The listener hears the current metadata first and then the playing state.
        assertEquals("[Song A by Artist B, play]", heard.toString());

        // PLAY_PAUSE while playing must call pause on the player's session.
        EventBus.getDefault().post(ControlAction.PLAY_PAUSE);
        idle();
        assertEquals("[pause]", session.toString());
        // The shadow fires the controller's callbacks as the player would. Each change reaches the
        // listener in order.
        shadowOf(controller).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        shadowOf(controller).executeOnMetadataChanged(metadata("Song C"));
        idle();
        assertEquals("[Song A by Artist B, play, pause, Song C by Artist B]", heard.toString());
    }

    @Test
    public void pausedSessionResumesAndNoAccessStartsNothing() {
        enableListener(new ComponentName(app, MusicService.class).flattenToString());
        playerSession(PlaybackState.STATE_PAUSED);
        startManagerAndService();
        // PLAY_PAUSE on a paused session asks the player to play.
        EventBus.getDefault().post(ControlAction.PLAY_PAUSE);
        idle();
        assertEquals("[Song A by Artist B, pause]", heard.toString());
        assertEquals("[play]", session.toString());
        manager.release();

        // Another listener enabled, this one not: the music service is not started.
        enableListener("other.app/.Listener");
        manager = new MusicManager(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Controls reach no player while there is none; a restarted or ended service lets go of the session. */
    @Test
    public void controlsWithoutASessionDoNothingAndTheServiceLetsGoOfItsSession() {
        enableListener(new ComponentName(app, MusicService.class).flattenToString());
        startManagerAndService();
        // EventBus reports a subscriber that throws as a SubscriberExceptionEvent. An empty list
        // therefore shows that PLAY_PAUSE with no session threw nowhere.
        Failures failures = new Failures();
        EventBus.getDefault().register(failures);
        EventBus.getDefault().post(ControlAction.PLAY_PAUSE);
        EventBus.getDefault().unregister(failures);
        assertEquals("[]", failures.seen.toString());

        MediaController controller = playerSession(PlaybackState.STATE_PLAYING);
        // Start ids 2 and 3 deliver further start commands after the session appears. Once the
        // service is destroyed, no callback may remain registered on the controller.
        service.startCommand(0, 2);
        service.startCommand(0, 3);
        service.destroy();
        assertTrue(shadowOf(controller).getCallbacks().isEmpty());
    }

    /** What EventBus reports of a subscriber that threw. */
    public static class Failures {
        final List<Throwable> seen = new ArrayList<>();

        /**
         * EventBus finds this method by its onEvent name, and the class has to be public for it to
         * be called.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            seen.add(event.throwable);
        }
    }

    private void enableListener(String flattened) {
        // The setting holds exactly the given flattened component, replacing any earlier value.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", flattened);
    }

    private void startManagerAndService() {
        manager = new MusicManager(app);
        // The listener records play, pause and non-null metadata as "title by artist". Progress
        // ticks are ignored so the lists stay exact.
        manager.setListener(new MusicManager.MusicListener() {
            public void onPlay() {
                heard.add("play");
            }

            public void onProgress(long current) {
            }

            public void onMetadata(RemoteMusicState meta) {
                if (meta != null) {
                    heard.add(meta.getTitle() + " by " + meta.getArtist());
                }
            }

            public void onPause() {
                heard.add("pause");
            }
        });
        // The service is built from the intent the manager started, with start id 1. Idling then
        // delivers the callbacks it posted.
        Intent started = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(MusicService.class, started).create().startCommand(0, 1);
        idle();
    }

    /**
     * A player's session with "Song A" by "Artist B" in the given state, listed as active. The
     * controller's binder stands in for the system's session record: its play and pause reach the
     * session's callback as they would on a device.
     */
    private MediaController playerSession(int playbackState) {
        player = new MediaSession(app, "player");
        player.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                session.add("play");
            }

            @Override
            public void onPause() {
                session.add("pause");
            }
        });
        // The session's internal callback binder is taken by reflection, so play and pause reach
        // the session callback above.
        final Object sessionCallback = ReflectionHelpers.getField(player, "mCbStub");
        // The null proxy answers every other controller call with a default value.
        final Object fallback = ReflectionHelpers.createNullProxy(ISessionController.class);
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("play") || name.equals("pause")) {
                            // A binder method name becomes a callback name, for example "pause"
                            // becomes "onPause".
                            String callback = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                            // The call passes the binder call's first argument through, with pid 0
                            // and this process's uid.
                            return sessionCallback.getClass().getMethod(callback, String.class, int.class, int.class)
                                    .invoke(sessionCallback, args[0], 0, Process.myUid());
                        }
                        return method.invoke(fallback, args);
                    }
                });
        // The token wraps the proxy binder, so the controller's transport controls reach the
        // proxy.
        MediaController controller = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
        shadowOf(controller).setPlaybackState(state(playbackState));
        shadowOf(controller).setMetadata(metadata("Song A"));
        // Adding the controller to the session manager lists it as an active session that
        // MusicService can find.
        MediaSessionManager sessions = (MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE);
        shadowOf(sessions).addController(controller);
        return controller;
    }

    private static PlaybackState state(int state) {
        // The state is built with position 0 and playback speed 1.
        return new PlaybackState.Builder().setState(state, 0, 1).build();
    }

    private static MediaMetadata metadata(String title) {
        // The artist is always "Artist B", so heard entries read "<title> by Artist B".
        return new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist B").build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
