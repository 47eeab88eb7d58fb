/*
 * Drives the lock overlay as a device would: each test starts LockScreenOverlayService, feeds it
 * notifications through a bound NotificationService and music through MusicService reading a
 * scripted media session, then checks the views the overlay added to the window manager. The
 * helpers share the app, the listener instance and the main looper. post() records a notification
 * as active, announces it, then idles, so the list is redrawn before titles() or card() read it.
 * Cards are read by their order among the RecyclerView's children, so index 0 is the top card as
 * laid out.
 */
package com.caldano.lockscreentemplate.ui.view;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.beldezo.ios.remotecontroller.MusicService;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.service.LockScreenOverlayService;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.service.NotificationServiceTest;
import com.phonex.ios12.locker.R;

import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications, quick reply and music on the lock screen, fed by NotificationService and
 * MusicService as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenView2Test {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One listener per test, created in setUp and used by post() and by the removal and deletion
     * checks.
     */
    private NotificationService notifications;
    private ServiceController<LockScreenOverlayService> service;

    @Before
    public void setUp() {
        // Grants draw-over-apps, as Settings.canDrawOverlays reports it, before any lock is shown.
        ShadowSettings.setCanDrawOverlays(true);
        // Packages allowed in every test; the paused-player test allows com.player itself.
        AppPreferences.addAllowedApplications(app, Arrays.asList("com.mail", "com.chat", "com.whatsapp"));
        notifications = Robolectric.buildService(NotificationService.class).create().get();
        // Binds the listener as the system does on connecting it, before the first post().
        notifications.onBind(new Intent());
    }

    @Test
    public void notificationsShowNewestFirstAndOpenDeleteRemove() {
        View lock = showLock();
        StatusBarNotification mail = post("com.mail", "Mail", 1000, null);
        StatusBarNotification chat = post("com.chat", "Chat", 2000, null);
        // Mail was posted at 1000 and Chat at 2000, so the later post time comes first.
        assertEquals(Arrays.asList("Chat", "Mail"), titles(lock));

        // A removal by the system, not by the lock, must also drop the card.
        notifications.onNotificationRemoved(mail);
        idle();
        assertEquals(Arrays.asList("Chat"), titles(lock));

        // Delete on the only card left, Chat, must take it out of the listener's active
        // notifications.
        card(lock, 0).findViewById(R.id.notification_delete).performClick();
        idle();
        for (StatusBarNotification active : notifications.getActiveNotifications()) {
            assertFalse(active.getKey().equals(chat.getKey()));
        }

        card(lock, 0).findViewById(R.id.notification_open).performClick();
        idle();
        // Open fires the card's content intent, whose action post() built as "open " plus the
        // title.
        assertEquals("open Chat", shadowOf(app).getNextStartedActivity().getAction());
        // Opening a notification also takes the lock overlay off the window manager.
        assertTrue(views().isEmpty());
    }

    @Test
    public void quickReplySendsTypedTextToTheRemoteInput() {
        AppPreferences.setQuickReply(app, true);
        View lock = showLock();
        // Mutable, so RemoteInput can fill the typed text into the broadcast; its action "reply"
        // is what replies() filters on.
        PendingIntent reply = PendingIntent.getBroadcast(app, 0, new Intent("reply"), PendingIntent.FLAG_MUTABLE);
        // The reply action rides on a WearableExtender, and its RemoteInput key is the one the
        // result is read back under below.
        post("com.whatsapp", "Ann", 1000, new Notification.WearableExtender().addAction(
                new Notification.Action.Builder(0, "Reply", reply)
                        .addRemoteInput(new RemoteInput.Builder("extra_voice_reply").build()).build()));
        TextView open = (TextView) card(lock, 0).findViewById(R.id.notification_open);
        // With quick reply on and a remote input present, the action button reads Reply instead of
        // Open.
        assertEquals(app.getString(R.string.reply), open.getText().toString());
        open.performClick();
        idle();
        assertTrue(lock.findViewById(R.id.lock_reply_layout).isShown());

        // Sending while the text field is still empty must broadcast nothing.
        lock.findViewById(R.id.lock_reply_send).performClick();
        idle();
        assertTrue(replies().isEmpty());
        ((TextView) lock.findViewById(R.id.lock_reply_text)).setText("on my way");
        lock.findViewById(R.id.lock_reply_send).performClick();
        idle();
        assertEquals("on my way", RemoteInput.getResultsFromIntent(replies().get(0))
                .getCharSequence("extra_voice_reply").toString());
        // Unlike Open, sending a reply leaves the lock on screen.
        assertEquals(1, views().size());

        // A newer notification without a reply takes the top card: it offers Open.
        post("com.mail", "Mail", 2000, null);
        assertEquals(app.getString(R.string.notification_open),
                ((TextView) card(lock, 0).findViewById(R.id.notification_open)).getText().toString());
    }

    /** A reply to an SMS longer than one message goes out whole, in parts. */
    @Test
    public void smsQuickReplySendsALongTextInParts() {
        // The device's SMS service, which the text is divided for: plain answers to each call.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == IBinder.class ? new Binder()
                        : method.getReturnType() == int.class ? (Object) 1 : method.getReturnType() == boolean.class ? (Object) false : null));
        // SmsProvider serves the authority sms, so the insert below lands in it; READ_SMS lets the
        // lock read it back.
        Robolectric.setupContentProvider(NotificationServiceTest.SmsProvider.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        AppPreferences.setQuickReplySms(app, true);
        AppPreferences.setQuickReply(app, true);
        ContentValues sms = new ContentValues();
        sms.put("address", "555");
        sms.put("body", "where are you?");
        sms.put("date", 1000L);
        sms.put("read", 0);
        // An unread message from 555, the only place that address appears, so the asserted
        // destination must come from the SMS store.
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        View lock = showLock();
        post("com.android.mms", "1 message", 1000, null);
        card(lock, 0).findViewById(R.id.notification_open).performClick();
        idle();

        // 200 copies of 'a': each NUL of a fresh array replaced.
        String reply = new String(new char[200]).replace('\0', 'a');
        ((TextView) lock.findViewById(R.id.lock_reply_text)).setText(reply);
        // No idle() follows, so the multipart send must happen within the click for the shadow to
        // have recorded it.
        lock.findViewById(R.id.lock_reply_send).performClick();
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("555", sent.getDestinationAddress());
        // 200 plain characters exceed the 160 that fit one GSM message, so exactly two parts are
        // expected, joining back to the original.
        assertEquals(2, sent.getParts().size());
        assertEquals(reply, String.join("", sent.getParts()));
    }

    @Test
    public void postedNotificationWakesTheScreenWhenWakeIsOn() {
        AppPreferences.setWakelockEnabled(app, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is added so the lock has one to listen to.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ((ShadowPowerManager) Shadow.extract(power)).setIsInteractive(false);
        // The screen is set non-interactive before the lock starts, so the post has a screen to
        // wake.
        showLock();
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{50}).build());
        post("com.mail", "Mail", 1000, null);
        // The newest wake lock was acquired exactly once: the post woke the screen once.
        assertEquals(1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
    }

    @Test
    public void playingTrackShowsOnTopAndPlayPausePauses() {
        final List<String> calls = new ArrayList<>();
        // Playing from position 0; playOnLock posts Mail first, so the music item must land above
        // an existing card.
        View lock = playOnLock(calls, PlaybackState.STATE_PLAYING, 0);
        View music = card(lock, 0);
        assertEquals("Song", ((TextView) music.findViewById(R.id.vh_music_title)).getText().toString());
        assertEquals("Singer", ((TextView) music.findViewById(R.id.vh_music_artist)).getText().toString());
        music.findViewById(R.id.vh_music_play_pause).performClick();
        // The click reaches the proxied session through MediaController's transport controls, and
        // the proxy records each method name; no idle() is needed.
        assertTrue(calls.contains("pause"));

        // Posted again under its key, the notification below the music item is updated.
        post("com.mail", "Mail again", 1000, null);
        // Mail now sits at index 1 below the music item; post() always uses id 1 and no tag, so
        // the repeated key updates it in place.
        assertEquals("Mail again", ((TextView) card(lock, 1).findViewById(R.id.notification_title_text_view)).getText().toString());
    }

    /** While a track is paused, the player's own notification neither shows nor replaces another. */
    @Test
    public void pausedPlayersNotificationLeavesTheListAsItIs() {
        // With com.player allowed, its card can be missing only because of the paused state, not
        // the package.
        AppPreferences.addAllowedApplication(app, "com.player");
        View lock = playOnLock(new ArrayList<String>(), PlaybackState.STATE_PAUSED, 0);
        post("com.player", "Now playing", 2000, null);
        // One card only: the paused track adds no music item, and the player's post neither adds a
        // card nor replaces Mail.
        assertEquals(Arrays.asList("Mail"), titles(lock));
    }

    @Test
    public void playingPositionShowsAsCurrentTimeAndProgress() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // a half-hour offset
        View music;
        try {
            // The card's text is set while Kolkata is the default, so a position formatted as a
            // clock time would show: 65000 ms after the epoch is 05:31:05 at +05:30, giving
            // "31:05" instead of "01:05".
            music = card(playOnLock(new ArrayList<String>(), PlaybackState.STATE_PLAYING, 65000), 0);
        } finally {
            // Restored in finally so a failure does not leave later tests in another zone.
            TimeZone.setDefault(zone);
            // Joda keeps the default it first read, so restoring TimeZone alone would leave it on
            // Kolkata.
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(zone)); // the clock's, read once
        }
        // 65000 ms is 1 min 5 s.
        assertEquals("01:05", ((TextView) music.findViewById(R.id.vh_music_currentTime)).getText().toString());
        // 354000 ms, the metadata duration, is 5 min 54 s; as a clock time at +05:30 it would read
        // "35:54".
        assertEquals("05:54", ((TextView) music.findViewById(R.id.vh_music_durationTime)).getText().toString());
        ProgressBar progress = (ProgressBar) music.findViewById(R.id.vh_music_progress_bar);
        // Progress and its maximum are the raw milliseconds of position and duration.
        assertEquals(65000, progress.getProgress());
        assertEquals(354000, progress.getMax());
    }

    /** com.player's session on "Song" (5:54) in the given state and position, then the lock and MusicService. */
    private View playOnLock(final List<String> calls, int state, long position) {
        // Enables MusicService as a notification listener, the standing Android asks of an app
        // reading other apps' media sessions.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicService.class).flattenToString());
        // Every call's method name goes into calls; the answer is a new Binder, 0 or 0L by return
        // type, otherwise null.
        ISessionController session = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    return type == IBinder.class ? new Binder() : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        // The token wraps the proxy under this process's uid, so the controller's transport calls
        // reach it.
        MediaController player = new MediaController(app, new MediaSession.Token(Process.myUid(), session));
        shadowOf(player).setPackageName("com.player");
        shadowOf(player).setPlaybackState(new PlaybackState.Builder()
                .setState(state, position, 1).build());
        shadowOf(player).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Singer")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 354000).build());
        // Registered with the shadow session manager, so MusicService finds it among the active
        // sessions.
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(player);
        View lock = showLock();
        post("com.mail", "Mail", 1000, null);
        Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        // Three seconds of looper time, where idle() gives one, for work MusicService posts on
        // starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return lock;
    }

    /**
     * Starts the overlay service and returns the first window it added, which every test treats as
     * the lock.
     */
    private View showLock() {
        service = Robolectric.buildService(LockScreenOverlayService.class).create().startCommand(0, 1);
        idle();
        return views().get(0);
    }

    /** Posts a notification as the system would hand it to NotificationService. */
    private StatusBarNotification post(String pkg, String title, long time, Notification.Extender extender) {
        Notification.Builder builder = new Notification.Builder(app, "c").setContentTitle(title).setContentText("text")
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("open " + title), PendingIntent.FLAG_IMMUTABLE));
        if (extender != null) {
            builder.extend(extender);
        }
        // Id 1 and no tag on every post: two posts from one package share a key, and the post time
        // orders the list.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, null, 0, 0, builder.build(),
                UserHandle.CURRENT, null, time);
        // Recorded as active before being announced, so getActiveNotifications() already includes
        // it when onNotificationPosted runs.
        shadowOf(notifications).addActiveNotification(sbn);
        notifications.onNotificationPosted(sbn);
        idle();
        return sbn;
    }

    /**
     * Titles in display order; every laid-out card is expected to have a notification title view.
     */
    private List<String> titles(View lock) {
        RecyclerView list = (RecyclerView) lock.findViewById(R.id.lock_notifications);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_title_text_view)).getText().toString());
        }
        return titles;
    }

    private static View card(View lock, int position) {
        // A child index, not an adapter position: 0 is the first card laid out.
        return ((RecyclerView) lock.findViewById(R.id.lock_notifications)).getChildAt(position);
    }

    private List<Intent> replies() {
        List<Intent> replies = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("reply".equals(intent.getAction())) {
                replies.add(intent);
            }
        }
        return replies;
    }

    private List<View> views() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Every view added to the window manager; empty once the lock is gone.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static void idle() {
        // Advances the main looper one second, running posted and delayed work that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
