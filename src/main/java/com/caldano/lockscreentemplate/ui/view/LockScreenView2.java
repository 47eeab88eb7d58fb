/*
 * Builds the whole lock overlay from layouts and stored preferences in its constructor, then works
 * between attach and detach. On attach it refreshes the clock and listens for notification
 * broadcasts. It also asks NotificationService for the allowed apps' notifications, creates a
 * MusicManager and may start fingerprint listening; detach undoes each step. The service pushes
 * battery, signal, cell and clock values through the setters. The notification adapter, the music
 * manager and the PIN keypad call back through the interfaces this view implements. Every unlock
 * route, whether swipe, fingerprint, correct PIN or opening a notification, ends in
 * callback.onUnlock.
 */
package com.caldano.lockscreentemplate.ui.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.main.music.MusicManager;
import com.beldezo.ios.main.ui.notification.NotificationAdapter;
import com.beldezo.ios.main.ui.view.PinView;
import com.beldezo.ios.main.util.ClockTextUtils;
import com.beldezo.ios.main.util.IntruderSelfie;
import com.beldezo.ios.main.util.Preferences;
import com.beldezo.ios.remotecontroller.event.RemoteMusicState;
import com.caldano.lockscreentemplate.R;
import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.callback.LockScreenCallback;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.DateTimeUtils;
import com.caldano.lockscreentemplate.data.IntentActions;
import com.caldano.lockscreentemplate.data.TimeParts;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.domain.notification.Notification;
import com.caldano.lockscreentemplate.domain.notification.ReplyMessageNotification;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.domain.security.SecurityType;
import com.caldano.lockscreentemplate.password.PasswordListener;
import com.caldano.lockscreentemplate.password.PasswordView;
import com.caldano.lockscreentemplate.reply.ReplyNotificationUtil;
import com.caldano.lockscreentemplate.ui.pager.LockScreenPagerAdapter;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The lock screen: clock, date, battery, signal, notifications and music on the main page, the
 * unlock page beside it (page 2 with the unlock direction set, page 0 without), holding the PIN
 * keypad when a PIN is set.
 */
public class LockScreenView2 extends LockScreenView implements NotificationAdapter.NotificationActionListener,
        NotificationAdapter.SeekProgressListener, MusicManager.MusicListener, PasswordListener {

    private final LockScreenViewPager pager;
    private final ImageView wallpaperView;
    private final TextView timeView;
    private final TextView ampmView;
    private final TextView dateView;
    private final TextView batteryView;
    private final TextView wifiView;
    private final TextView operatorView;
    private final View replyLayout;
    private final EditText replyText;
    private final NotificationAdapter notificationAdapter;
    private final SecurityConfig securityConfig;
    private final int unlockPage;
    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow, so it is null before the
     * first attach.
     */
    private MusicManager musicManager;
    /**
     * Becomes true on the first onPlay and is never cleared, so onPause passes a stop to the
     * adapter only after a play has been seen.
     */
    private boolean musicShown;
    /**
     * Set by onOpen when quick reply opens, and read by sendReply as the notification to answer.
     */
    private BaseNotification replyNotification;
    /**
     * Non-null only once fingerprint listening has started, so detach cancels only what was begun.
     */
    private CancellationSignal fingerprintSignal;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read before the action check because both actions carry the
            // notification under the same key.
            BaseNotification notification = intent.getParcelableExtra(IntentActions.EXTRA_NOTIFICATION);
            if (IntentActions.ACTION_NOTIFICATION_POSTED.equals(intent.getAction())) {
                notificationAdapter.onNotificationPosted(notification);
                // Only a posted notification can ask to wake the screen, and only when the
                // wakelock preference is on.
                if (AppPreferences.isWakelockEnabled(context)) {
                    callback.onWakeRequest();
                }
            } else {
                notificationAdapter.onNotificationRemoved(notification);
            }
        }
    };

    /** A view that is not shown, as LockScreenService keeps for its receivers. */
    public LockScreenView2(Context context) {
        this(context, null);
    }

    public LockScreenView2(Context context, LockScreenCallback callback) {
        super(context, callback);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.lock_screen_view, this);
        // The main page is inflated without a parent so the pager adapter can own it; its children
        // are found through mainPage because it is not yet in this view's hierarchy.
        View mainPage = inflater.inflate(R.layout.lock_main_page, null);

        wallpaperView = (ImageView) findViewById(R.id.lock_wallpaper);
        pager = (LockScreenViewPager) findViewById(R.id.lock_pager);
        timeView = (TextView) mainPage.findViewById(R.id.lock_time);
        ampmView = (TextView) mainPage.findViewById(R.id.lock_ampm);
        dateView = (TextView) mainPage.findViewById(R.id.lock_date);
        batteryView = (TextView) mainPage.findViewById(R.id.lock_battery);
        wifiView = (TextView) mainPage.findViewById(R.id.lock_wifi);
        operatorView = (TextView) mainPage.findViewById(R.id.lock_operator);
        replyLayout = mainPage.findViewById(R.id.lock_reply_layout);
        replyText = (EditText) mainPage.findViewById(R.id.lock_reply_text);
        TextView unlockTextView = (TextView) mainPage.findViewById(R.id.lock_unlock_text);

        // Clock and date sizes come from ClockTextUtils in scaled pixels, so they follow the
        // user's font scale.
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClockTextUtils.getClockTextSize(context));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ClockTextUtils.getDateTextSize(context));
        unlockTextView.setText(Preferences.getCustomText(context));
        // Tapping the unlock text moves the pager straight to the authentication page, with no
        // swipe needed.
        unlockTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.goToAuthentication();
            }
        });
        mainPage.findViewById(R.id.lock_reply_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReply();
            }
        });
        loadWallpaper();

        // The view passes itself twice: once as the action listener for open and delete, and once
        // as the seek listener.
        notificationAdapter = new NotificationAdapter(context, this, this);
        notificationAdapter.setBlurredView(wallpaperView);
        RecyclerView notificationList = (RecyclerView) mainPage.findViewById(R.id.lock_notifications);
        notificationList.setLayoutManager(new LinearLayoutManager(context));
        notificationList.setAdapter(notificationAdapter);

        // The security config is read once, so a PIN change takes effect only in a newly built
        // view.
        securityConfig = AppPreferences.getSecurityConfig(context);
        FrameLayout authPage = new FrameLayout(context);
        // Without a non-empty PIN, the auth page stays an empty frame, and reaching it unlocks
        // through the page listener unless fingerprint security is on.
        if (isPinSet()) {
            PinView pinView = new PinView(context, PinStyle.IOS_STYLE, true);
            pinView.setPasswordListener(this);
            pinView.init();
            authPage.addView(pinView);
        }
        FrameLayout otherPage = new FrameLayout(context);
        boolean unlockDirection = AppPreferences.isUnlockDirection(context);
        // The two argument orders swap where authPage and the empty page sit; unlockPage must stay
        // equal to the pager index that LockScreenPagerAdapter gives authPage in each order.
        unlockPage = unlockDirection ? 2 : 0;
        pager.setAdapter(unlockDirection
                ? new LockScreenPagerAdapter(mainPage, otherPage, authPage)
                : new LockScreenPagerAdapter(mainPage, authPage, otherPage));
        // Called after setAdapter, because the pager has no pages to move to before then.
        pager.goToMainPage();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe to the unlock page unlocks at once only when there is no PIN keypad and
                // fingerprint security is off; otherwise the page is only shown.
                if (position == unlockPage && !isPinSet() && !AppPreferences.isFingerprintSecurity(getContext())) {
                    unlock();
                }
            }
        });
    }

    private boolean isPinSet() {
        // Needs both the PIN type and a non-empty stored PIN, so a PIN type with an empty or null
        // PIN behaves like no PIN.
        return securityConfig.getSecurityType() == SecurityType.PIN && !TextUtils.isEmpty(securityConfig.getPin());
    }

    private void loadWallpaper() {
        String wallpaper = AppPreferences.getWallpaperImage(getContext());
        // An empty or null preference shows the bundled placeholder. Otherwise Picasso loads the
        // saved URI asynchronously, showing the placeholder until the image arrives and
        // center-cropping it to fill the view.
        if (TextUtils.isEmpty(wallpaper)) {
            wallpaperView.setImageResource(R.drawable.wallpaper_placeholder);
        } else {
            Picasso.with(getContext()).load(Uri.parse(wallpaper))
                    .placeholder(R.drawable.wallpaper_placeholder).fit().centerCrop().into(wallpaperView);
        }
    }

    private void unlock() {
        callback.onUnlock();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshed here so the clock is current as soon as the overlay appears, before the
        // service's next update.
        updateTime();
        updateDate();
        Context context = getContext();
        // Registered with the notification permission, so only senders that hold it reach this
        // receiver. It is registered before the request below so that replies to the request are
        // not missed.
        context.registerReceiver(notificationReceiver, IntentActions.notificationFilter(),
                IntentActions.notificationPermission(context), null);
        // The allowed-app set is copied into an ArrayList for the request bundle, and setPackage
        // keeps the broadcast inside this app.
        Intent request = new Intent(IntentActions.ACTION_NOTIFICATION_REQUEST)
                .putExtra(IntentActions.EXTRA_NOTIFICATION_REQUEST, new NotificationRequestBundle(
                        new ArrayList<>(AppPreferences.getAllowedApplications(context))))
                .setPackage(context.getPackageName());
        context.sendBroadcast(request);
        musicManager = new MusicManager(context);
        musicManager.setListener(this);
        // Needs both the preference and ApiLevelUtils.supportsFingerprint(); listenFingerprint is
        // marked as targeting M.
        if (AppPreferences.isFingerprintSecurity(context) && ApiLevelUtils.supportsFingerprint()) {
            listenFingerprint();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A receiver left registered would keep delivering to the detached view, so it is removed
        // before the music manager and fingerprint listening are shut down.
        getContext().unregisterReceiver(notificationReceiver);
        musicManager.release();
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
        super.onDetachedFromWindow();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void listenFingerprint() {
        // Without the runtime permission this returns quietly and fingerprintSignal stays null, so
        // detach has nothing to cancel.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprintSignal = new CancellationSignal();
        // Passes no crypto object and no flags; only success is overridden, so failed matches and
        // errors leave the lock as it is.
        fingerprintManager.authenticate(null, fingerprintSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                unlock();
            }
        }, null);
    }

    // values from the service

    @Override
    public void setBatteryLevel(float level, boolean charging) {
        // The level is a fraction: 0.873 rounds to 87 and 1.0 to 100. The charging flag picks the
        // other format string, which gets the same percent argument.
        int percent = Math.round(level * 100);
        batteryView.setText(getResources().getString(
                charging ? R.string.lock_battery_charging : R.string.lock_battery, percent));
    }

    @Override
    public void setSignalLevel(int level) {
        // Levels above 4 hide the Wi-Fi text, but it is still formatted so it is current when
        // shown again.
        wifiView.setVisibility(level > 4 ? GONE : VISIBLE);
        wifiView.setText(getResources().getString(R.string.lock_wifi, level));
    }

    @Override
    public void setCellInfo(CellInfo cellInfo) {
        StringBuilder bars = new StringBuilder();
        // Four dots, filled up to the cell level: level 2 gives "●●○○", 4 or more fills all four,
        // and 0 or below leaves all hollow.
        for (int i = 0; i < 4; i++) {
            bars.append(i < cellInfo.level ? '\u25CF' : '\u25CB');
        }
        operatorView.setText(bars + " " + cellInfo.operator);
    }

    @Override
    public void updateTime() {
        // The 24-hour preference is read on every call, so a change shows at the next update;
        // 12-hour mode shows the AM/PM part in its own view.
        if (AppPreferences.is24HourFormat(getContext())) {
            timeView.setText(DateTimeUtils.nowTime24());
            ampmView.setVisibility(GONE);
        } else {
            TimeParts time = DateTimeUtils.splitTime();
            timeView.setText(time.number);
            ampmView.setText(time.ampm);
            ampmView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateDate() {
        dateView.setText(DateTimeUtils.nowLongDate());
    }

    // notifications

    @Override
    public void onOpen(BaseNotification notification) {
        // A notification can be answered in place when it is a ReplyMessageNotification or a
        // Notification with a remote action, and the quick reply preference must also be on.
        boolean canReply = notification instanceof ReplyMessageNotification
                || (notification instanceof Notification && ((Notification) notification).remoteActionPendingIntent != null);
        if (canReply && AppPreferences.isQuickReply(getContext())) {
            replyNotification = notification;
            replyLayout.setVisibility(VISIBLE);
            replyText.requestFocus();
        } else {
            // The notification's own intent goes to the callback before unlock, so the callback
            // already holds it when the unlock arrives.
            callback.setUnlockPendingIntent(notification.pendingIntent);
            unlock();
        }
    }

    private void sendReply() {
        String message = replyText.getText().toString();
        // An empty message does nothing and leaves the reply box open; after a send, the box is
        // cleared and hidden.
        if (!TextUtils.isEmpty(message)) {
            ReplyNotificationUtil.sendReply(replyNotification, getContext(), message);
            replyText.setText("");
            replyLayout.setVisibility(GONE);
        }
    }

    @Override
    public void onDelete(BaseNotification notification) {
        NotificationCancelBundle bundle;
        // The two concrete types supply key, package, tag and id for the cancel bundle; any other
        // item sends only its package, with a null key and tag and id 0.
        if (notification instanceof Notification) {
            Notification n = (Notification) notification;
            bundle = new NotificationCancelBundle(n.key, n.packageName, n.tag, n.id);
        } else if (notification instanceof ReplyMessageNotification) {
            ReplyMessageNotification n = (ReplyMessageNotification) notification;
            bundle = new NotificationCancelBundle(n.key, n.packageName, n.tag, n.id);
        } else {
            bundle = new NotificationCancelBundle(null, notification.packageName, null, 0);
        }
        // The cancel goes by broadcast to NotificationService, restricted to this app's package.
        getContext().sendBroadcast(new Intent(IntentActions.ACTION_NOTIFICATION_CANCEL)
                .putExtra(IntentActions.EXTRA_NOTIFICATION_CANCEL, bundle)
                .setPackage(getContext().getPackageName()));
    }

    // music

    @Override
    public void onSeekProgress(int progress) {
        // The seek bar's progress is passed on directly as the volume value.
        musicManager.setVolume(progress);
    }

    @Override
    public void onPlay() {
        notificationAdapter.onMusicStartPlaying();
        musicShown = true;
    }

    @Override
    public void onPause() {
        // A pause reported before any play was seen leaves the list untouched.
        if (musicShown) {
            notificationAdapter.onMusicStopPlaying();
        }
    }

    @Override
    public void onProgress(long current) {
        notificationAdapter.updateMusicPosition(current);
    }

    @Override
    public void onMetadata(RemoteMusicState meta) {
        notificationAdapter.updateMusic(meta);
    }

    // PIN

    @Override
    public void onPasswordEntered(PasswordView view, String password) {
        // The entry is compared with the PIN read at construction; a wrong entry makes the keypad
        // show its error before IntruderSelfie.takeIfEnabled is called.
        if (password.equals(securityConfig.getPin())) {
            unlock();
        } else {
            view.showError();
            IntruderSelfie.takeIfEnabled(getContext());
        }
    }
}
