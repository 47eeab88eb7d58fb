/*
 * Provides a process-wide settings facade for the lock screen. Reads and writes go to the
 * AppPreferences and Preferences stores, and the notification-listener and music-service checks go
 * to their services. init must be called before getInstance, which otherwise throws
 * IllegalArgumentException. The toggles read the current value and write its opposite.
 * Notification style and text font are stored as ints, and getNotificationLayout and getFont
 * decode them into layout resources and asset typefaces.
 */
package com.beldezo.ios.main.ui.settings.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.LockScreenController;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.domain.security.SecurityType;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.main.ui.settings.FontStyle;
import com.beldezo.ios.main.ui.settings.NotificationStyle;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.util.Preferences;
import com.beldezo.ios.remotecontroller.MusicService;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;

public class SettingsManager {

    /**
     * Each call to init replaces this instance, and callers that kept an older reference still use
     * the older context.
     */
    private static SettingsManager instance;

    private final Context context;

    /**
     * The given context is kept for the instance's lifetime. Most calls reduce it to the
     * application context, but a few getters pass it as it is.
     */
    public static void init(Context context) {
        instance = new SettingsManager(context);
    }

    public static SettingsManager getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("SettingsManager called without initialization!");

        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;
    }

    /**
     * The controller is switched before the preference is written, and the returned value is the
     * new state: an enabled screen is disabled, false is stored, and false is returned.
     */
    public boolean toggleLockscreen() {
        if (isLockscreenEnabled()) {
            LockScreenController.getInstance().disableLockScreen(context.getApplicationContext());
            AppPreferences.setLockscreenEnabled(context.getApplicationContext(), false);
            return false;
        } else {
            LockScreenController.getInstance().enableLockScreen(context.getApplicationContext());
            AppPreferences.setLockscreenEnabled(context.getApplicationContext(), true);
            return true;
        }
    }

    public boolean isLockscreenEnabled() {
        return AppPreferences.isLockscreenEnabled(context.getApplicationContext());
    }

    public boolean isNotificationListenerEnabled() {
        // On an API level that ApiLevelUtils does not support, the service is never queried and
        // the result is always false.
        if (!ApiLevelUtils.isSupported())
            return false;
        return NotificationService.isListenerEnabled(context.getApplicationContext());
    }

    public boolean isMusicServiceEnabled() {
        // Below KitKat the music service is reported as enabled without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return true;

        return MusicService.isListenerEnabled(context.getApplicationContext());
    }

    /**
     * The fingerprint flag, which setFingerprintSecurity also writes, forces false. A null config counts
     * as configured; only an explicit UNDEFINED type returns false.
     */
    public boolean isSecurityConfigured() {
        SecurityConfig config = AppPreferences.getSecurityConfig(context.getApplicationContext());
        if (AppPreferences.isFingerprintSecurity(context))
            return false;

        // Example: a config of any type other than UNDEFINED gives true, and an UNDEFINED config
        // gives false.
        return !(config != null && config.getSecurityType() == SecurityType.UNDEFINED);
    }

    public boolean isRoundedCorners() {
        return AppPreferences.isRoundedCorners(context.getApplicationContext());
    }

    public boolean isUnlockDirection() {
        return AppPreferences.isUnlockDirection(context.getApplicationContext());
    }

    public void setRoundedCorners(boolean enabled) {
        AppPreferences.setRoundedCorners(context.getApplicationContext(), enabled);
    }

    public void setUnlockDirection(boolean enabled) {
        AppPreferences.setUnlockDirection(context.getApplicationContext(), enabled);
    }

    public boolean isFingerprintSecurity() {
        return AppPreferences.isFingerprintSecurity(context);
    }

    public void setFingerprintSecurity(boolean enabled) {
        AppPreferences.setFingerprintSecurity(context, enabled);
    }


    public void disablePin() {
        // The stored config must be non-null, or setSecurityType throws NullPointerException. Only
        // the type changes before the config is saved back, so isSecurityConfigured returns false
        // afterwards.
        SecurityConfig config = AppPreferences.getSecurityConfig(context.getApplicationContext());
        config.setSecurityType(SecurityType.UNDEFINED);
        AppPreferences.setSecurityConfig(context.getApplicationContext(), config);
        Analytics.logEvent(context, "SETTINGS DISABLE PIN");
    }

    /**
     * The views map to settings as follows. notificationsIndicator shows the notification
     * listener. pinSwitch shows whether security is configured. musicIndicator shows the music
     * service. vibrationSwitch shows vibrations. quickReplyIndicator shows quick reply.
     * roundedCornersIndicator shows rounded corners. unlockDirectionText shows up or left by
     * unlock direction.
     */
    public void bindFeatureViews(RMSwitch activeSwitch,
                                 FeatureIndicatorView notificationsIndicator,
                                 RMSwitch pinSwitch,
                                 FeatureIndicatorView musicIndicator,
                                 RMSwitch vibrationSwitch,
                                 ImageView musicIndicatorImage,
                                 FeatureIndicatorView quickReplyIndicator,
                                 FeatureIndicatorView roundedCornersIndicator,
                                 TextViewWithFont unlockDirectionText) {
        activeSwitch.setChecked(isLockscreenEnabled());

        // These two reads go through getInstance(), so they come from the most recently
        // initialized manager rather than necessarily this one.
        if (getInstance().isUnlockDirection()) {
            unlockDirectionText.setText(R.string.up);
        } else {
            unlockDirectionText.setText(R.string.left);
        }

        if (getInstance().isRoundedCorners()) {
            roundedCornersIndicator.setStatus(FeatureIndicatorView.Status.ON);
        } else {
            roundedCornersIndicator.setStatus(FeatureIndicatorView.Status.OFF);
        }

        if (isNotificationListenerEnabled()) {
            notificationsIndicator.setStatus(FeatureIndicatorView.Status.ON);
        } else {
            notificationsIndicator.setStatus(FeatureIndicatorView.Status.OFF);
        }
        // Because isSecurityConfigured returns false whenever the fingerprint flag is set, this
        // switch shows unchecked in fingerprint mode.
        pinSwitch.setChecked(isSecurityConfigured());

        if (isMusicServiceEnabled()) {
            musicIndicator.setStatus(FeatureIndicatorView.Status.ON);
        } else {
            musicIndicator.setStatus(FeatureIndicatorView.Status.OFF);
        }

        vibrationSwitch.setChecked(isVibrationsEnabled());

        if (isQuickReply()) {
            quickReplyIndicator.setStatus(FeatureIndicatorView.Status.ON);
        } else {
            quickReplyIndicator.setStatus(FeatureIndicatorView.Status.OFF);
        }
    }

    /**
     * Writes the 24-hour-format preference, which is24HourFormat reads back.
     */
    public void set24HourFormat(boolean use24HourFormat) {
        AppPreferences.set24HourFormat(context.getApplicationContext(), use24HourFormat);
    }

    public boolean is24HourFormat() {
        // Unlike the setter, this passes the stored context directly instead of its application
        // context.
        return AppPreferences.is24HourFormat(context);
    }

    public boolean isVibrationsEnabled() {
        return AppPreferences.isVibrationEnabled(context);
    }

    public void setVibrations(boolean vibrationsEnabled) {
        // Every change is logged at error level before it is stored.
        Log.e("SETTINGS M", "vibrations: " + vibrationsEnabled);
        AppPreferences.setVibrationEnabled(context.getApplicationContext(), vibrationsEnabled);
    }

    /**
     * Backed by the quick-reply preference, which setQuickReply writes.
     */
    public boolean isQuickReply() {
        return AppPreferences.isQuickReply(context);
    }

    public void setQuickReply(boolean quickReplyEnabled) {
        AppPreferences.setQuickReply(context.getApplicationContext(), quickReplyEnabled);
    }

    public void setCustomText(CharSequence message) {
        // The CharSequence is converted to a String before saving, so a null message throws
        // NullPointerException.
        Preferences.setCustomText(context, message.toString());
    }

    public void setSwipeToUnlockText() {
        // The text is resolved from resources at the time of the call, so the stored value is in
        // the locale active at that moment.
        Preferences.setCustomText(context, context.getResources().getString(R.string.swipe_to_unlock));
    }

    public boolean isToastShown() {
        // The result is the premium flag from Preferences, whatever that flag currently holds.
        return Preferences.isPremium(context);
    }

    public void updateSecurityLayout(LinearLayout securityLayout) {
        // GONE removes the layout's space entirely, not just its drawing, so the views around it
        // shift when security is off.
        if (isSecurityConfigured())
            securityLayout.setVisibility(View.VISIBLE);
        else
            securityLayout.setVisibility(View.GONE);
    }

    public void toggleVibrations() {
        // The toggle goes through setVibrations, so it also logs.
        if (isVibrationsEnabled())
            setVibrations(false);
        else
            setVibrations(true);
    }

    public void setNotificationStyle(NotificationStyle value) {
        // Each style maps to an int from 0 to 6, which getNotificationLayout decodes back. A
        // constant without a case here writes nothing, and a null value throws
        // NullPointerException at the switch.
        switch (value){
            case DEFAULT:
                AppPreferences.setNotificationStyle(context, 0);
                break;
            case IOS_10:
                AppPreferences.setNotificationStyle(context, 1);

                break;
            case IOS_10_DARK:
                AppPreferences.setNotificationStyle(context, 2);
                break;
            case MARSHMALLOW:
                AppPreferences.setNotificationStyle(context, 3);
                break;
            case MARSHMALLOW_DARK:
                AppPreferences.setNotificationStyle(context, 4);
                break;
            case CONDENSED:
                AppPreferences.setNotificationStyle(context, 5);
                break;
            case CONDENSED_DARK:
                AppPreferences.setNotificationStyle(context, 6);
                break;
        }
    }

    public void setTextFont(FontStyle value) {
        // The ordinal is stored, so getFont's cases follow FontStyle's declaration order, and
        // reordering the enum changes what saved values mean. For example, a stored 2 loads
        // BalooBhaina.
        AppPreferences.setTextFont(context, value.ordinal());
    }

    public int getNotificationLayout() {

        // When no style is stored the default is 1, which gives the iOS 10 layout. Stored values
        // outside 0 to 6 fall back to the default layout.
        switch (AppPreferences.getNotificationStyle(context, 1)){
            case 0:
                return R.layout.notification_default;
            case 1:
                return R.layout.notification_ios10;
            case 2:
                return R.layout.notification_ios10dark;
            case 3:
                return R.layout.notification_marshmallow;
            case 4:
                return R.layout.notification_marshmallow_dark;
            case 5:
                return R.layout.notification_condensed;
            case 6:
                return R.layout.notification_condensed_dark;
            default:
                return R.layout.notification_default;
        }
    }

    public Typeface getFont(){
        // When no font is stored the default is 7, which gives RobotoRegular. Values outside 0 to
        // 8 return null, so callers must handle a missing typeface, and each call loads a new
        // Typeface from assets.
        switch (AppPreferences.getTextFont(context, 7)){
            case 0:
                return Typeface.createFromAsset(context.getAssets(), "fonts/MontserratThin.ttf");
            case 1:
                return Typeface.createFromAsset(context.getAssets(), "fonts/MontserratLight.ttf");
            case 2:
                return Typeface.createFromAsset(context.getAssets(), "fonts/BalooBhaina-Regular.ttf");
            case 3:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Teko-Regular.ttf");
            case 4:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Befolk.ttf");
            case 5:
                return Typeface.createFromAsset(context.getAssets(), "fonts/RussoOne-Regular.ttf");
            case 6:
                return Typeface.createFromAsset(context.getAssets(), "fonts/RobotoThin.ttf");
            case 7:
                return Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
            case 8:
                return Typeface.createFromAsset(context.getAssets(), "fonts/hans.otf");
            default:
                return null;
        }
    }
}
