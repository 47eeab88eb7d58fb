/*
 * Runs the settings screen of a lock-screen app. onCreate sets first-run lock defaults, binds
 * every row and switch, fetches three promoted-app entries from Firebase Remote Config and queries
 * in-app billing for a "premium" purchase; unless SettingsManager.isToastShown() is true, it also
 * loads interstitial ads. Row taps arrive in onClick and switch changes in a(RMSwitch, boolean),
 * and most of these write through the SettingsManager singleton, then call refreshSwitches so the
 * indicators show the stored state again. A wallpaper change goes through a storage permission, a
 * chooser dialog, the gallery picker (request 113) and a crop step (request 1919), whose output is
 * saved as the wallpaper. onResume rereads premium, security and fingerprint state, so changes
 * made in child activities show up on return.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.logging.core.AppLogger;
import com.facebook.ads.i;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.caldano.lockscreentemplate.data.ApiLevelUtils;
import com.caldano.lockscreentemplate.data.AppPreferences;
import com.caldano.lockscreentemplate.data.DisplayUtils;
import com.caldano.lockscreentemplate.data.LockScreenController;
import com.caldano.lockscreentemplate.domain.security.PinStyle;
import com.caldano.lockscreentemplate.domain.security.SecurityConfig;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.helpers.ads.homeads.banner.containers.HomeAdSettingsBanner;
import com.beldezo.ios.main.permission.PermissionRequester;
import com.beldezo.ios.main.permission.PermissionType;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.ClockTextUtils;
import com.beldezo.ios.main.util.Preferences;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingInventory;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.NotificationRemoteControllerService;
import com.phonex.ios12.locker.R;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, PermissionRequester.PermissionCallback, RMSwitch.a {

    private static final String TAG = "SettingsActivity";
    private static Handler handler = new Handler();
    private BillingHelper billingHelper;
    /**
     * Written only by the inventory listener in checkPremium, and false until that asynchronous
     * query succeeds; the ad and premium-style checks in this class read
     * SettingsManager.getInstance().isToastShown() instead of this field.
     */
    private boolean isPremium = false;
    private RMSwitch vibrationSwitch;
    private RMSwitch activeSwitch;
    private RMSwitch pinSwitch;
    private RMSwitch fingerprintSwitch;
    private LinearLayout rateAppLayout;
    private LinearLayout lockScreenActiveLayout;
    private LinearLayout notificationsLayout;
    private LinearLayout musicLayout;
    private LinearLayout otherLockersLayout;
    private LinearLayout enablePinLayout;
    private LinearLayout changePinStyleLayout;
    private LinearLayout changeEmailLayout;
    private LinearLayout disableSystemLockLayout;
    private LinearLayout timeFormatLayout;
    private LinearLayout changeWallpaperLayout;
    private LinearLayout changeNotificationStyleLayout;
    private LinearLayout changeFontLayout;
    private LinearLayout vibrationLayout;
    private LinearLayout upgradePremiumLayout;
    private LinearLayout quickReplyLayout;
    private LinearLayout intruderSelfieLayout;
    private LinearLayout changeUnlockTextLayout;
    private LinearLayout changePinLayout;
    private LinearLayout securityOptionsLayout;
    private LinearLayout unlockDirectionLayout;
    private LinearLayout roundedCornersLayout;
    private LinearLayout fingerprintLayout;
    private LinearLayout featuresMenuLayout;
    /**
     * Index-matched with featureTextViews, featureTexts and featureUrls: slot i is the i-th
     * promoted-app row, filled in bindViews and configured in showFeatureOptions.
     */
    private LinearLayout[] featureLayouts = new LinearLayout[3];
    private TextViewWithFont[] featureTextViews = new TextViewWithFont[3];
    private TextViewWithFont unlockDirectionIndicator;
    private FeatureIndicatorView quickReplyIndicator;
    private FeatureIndicatorView roundedCornersIndicator;
    private FeatureIndicatorView notificationsIndicator;
    private FeatureIndicatorView musicIndicator;
    /**
     * Created only in loadAds, and only when isToastShown() is false, so it stays null for users
     * who do not get ads; the listener checks it for null before use.
     */
    private com.facebook.ads.g facebookAd;
    /**
     * Created inside the Facebook ad listener, not in loadAds itself, so it stays null unless that
     * callback runs.
     */
    private InterstitialAd interstitialAd;
    /**
     * Kept in a field because the two button listeners in showRateDialog are built before the
     * dialog exists; it is assigned before show(), so it is set by the time a button can be
     * tapped.
     */
    private AlertDialog rateDialog;
    /**
     * Built before bindViews in onCreate; its result handling depends on
     * onRequestPermissionsResult forwarding every result to it.
     */
    private PermissionRequester permissionManager;
    /**
     * Request code for FingerprintSetup; onActivityResult has no branch for it, so the outcome is
     * picked up only when onResume rereads isFingerprintSecurity().
     */
    private int fingerprintRequestCode = 8249;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Allocated in loadRemoteConfig and filled only when the fetch succeeds; the "url" entries
     * hold package names that showFeatureOptions launches or looks up in the Play Store.
     */
    private String[] featureTexts;
    private String[] featureUrls;
    private FirebaseAnalytics analytics;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initLockScreen writes first-run defaults before refreshSwitches reads
        // them, bindViews must run before loadRemoteConfig because its listener writes into the
        // bound feature views, and refreshSwitches needs the views bindViews looked up.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_settings);
        analytics = FirebaseAnalytics.getInstance(this);
        initLockScreen();
        initPermissionManager();
        bindViews();
        loadRemoteConfig();
        refreshSwitches();
        printKeyHashes(this);
        ((HomeAdSettingsBanner) findViewById(R.id.home_ad_settings_banner)).setHidden(SettingsManager.getInstance().isToastShown());
        // Billing and ads both start asynchronous work; their results arrive through callbacks
        // after onCreate has returned.
        setupBilling();
        loadAds();
    }

    private void loadRemoteConfig() {
        // Fresh three-slot arrays on each call, one slot per promoted-app row; until a fetch
        // succeeds every slot is null.
        featureTexts = new String[3];
        featureUrls = new String[3];

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With developer mode set to false here, the check at the end of this method takes the
        // fetch() path, which uses the library's default cache expiration instead of forcing a
        // refetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(configSettings);

        // Registered with the activity as scope, so the library removes the listener when the
        // activity stops and a late result does not touch a stopped screen.
        OnCompleteListener<Void> onCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // activateFetched makes the freshly fetched values the active ones; the
                    // getString and getBoolean reads below return active values, so without this
                    // step they would still see the earlier set.
                    remoteConfig.activateFetched();
                    featureTexts[0] = remoteConfig.getString("option1txt");
                    featureUrls[0] = remoteConfig.getString("option1url");

                    featureTexts[1] = remoteConfig.getString("option2txt");
                    featureUrls[1] = remoteConfig.getString("option2url");

                    featureTexts[2] = remoteConfig.getString("option3txt");
                    featureUrls[2] = remoteConfig.getString("option3url");

                    // Runs only on success; after a failed fetch the feature rows keep whatever
                    // visibility and text the layout gives them.
                    showFeatureOptions(featureTexts, featureUrls);
                    // The flag is stored in AppPreferences for code outside this screen to read,
                    // and one of two analytics events records which value this device received.
                    Boolean showPremiumDialog = remoteConfig.getBoolean("premiumDialogInNotifications");
                    AppPreferences.setShowPremiumDialog(SettingsActivity.this, showPremiumDialog);
                    if (showPremiumDialog)
                        analytics.logEvent("premium_dialog_show_T", null);
                    else
                        analytics.logEvent("premium_dialog_show_F", null);

                } else {
                    // Failure path: only the exception message is logged, and no default texts are
                    // applied.
                    AppLogger.log("remote config error " + task.getException().getMessage());
                }
            }
        };

        // fetch(0) would ignore any cached result; with the settings above, the else branch runs.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            remoteConfig.fetch(0).addOnCompleteListener(this, onCompleteListener);
        } else {
            remoteConfig.fetch().addOnCompleteListener(this, onCompleteListener);
        }
    }

    /**
     * Slot i is shown only when both its text and its package are non-empty and the package does
     * not contain this app's own package name. For example, if this app is "x.y", an entry
     * "x.y.pro" is hidden but "x.z" is shown. Failing rows are set to GONE, and passing rows keep
     * their current visibility. The menu container is only ever made visible here, never hidden.
     */
    private void showFeatureOptions(String[] featureTexts, String[] packages) {
        Boolean atLeastOneVisible = false;
        for (int i = 0; i < 3; i++) {
            if (!featureTexts[i].isEmpty() && !packages[i].isEmpty() && !packages[i].contains(getPackageName())) {
                atLeastOneVisible = true;
                // Copied into a final local so the click listener captures this slot's package and
                // not the loop variable.
                final String url = packages[i];
                featureTextViews[i].setText(featureTexts[i]);
                featureLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppLogger.trace();
                        // Opens the app directly if it is installed; otherwise it tries the Play
                        // Store app through a market URI and, if no activity handles that scheme,
                        // falls back to the web store page with the same referrer parameter.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(url);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        } else {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url + "&referrer=utm_source%3Dfeatures")));
                            } catch (ActivityNotFoundException exception) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + url + "&referrer=utm_source%3Dfeatures")));
                            }
                        }
                    }
                });
            } else {
                featureLayouts[i].setVisibility(View.GONE);
            }
        }
        if (atLeastOneVisible) {
            featuresMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBilling() {
        // A new helper is created on every onCreate, because checkPremium disposes it after the
        // one inventory query it serves.
        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        billingHelper.startSetup(new BillingHelper.OnBillingSetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    AppLogger.log("Problem setting up In-app Billing: " + result);
                }
                // checkPremium runs even when setup failed; a query that then throws is caught by
                // the two catch blocks in checkPremium, leaving isPremium false.
                checkPremium();
            }
        });
    }

    private void checkPremium() {
        BillingHelper.OnInventoryQueryListener inventoryQueryListener = new BillingHelper.OnInventoryQueryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, BillingInventory inv) {
                if (result.isFailure()) {
                    AppLogger.log("premium check failed");
                } else {
                    // Premium means the inventory holds a purchase with the SKU "premium"; the
                    // result is written to Preferences whether true or false, so a refunded
                    // purchase clears the stored flag on the next successful query.
                    isPremium = inv.hasPurchase("premium");
                    AppLogger.log("premium: " + isPremium);
                    Preferences.setPremium(SettingsActivity.this, isPremium);
                    if (isPremium) {
                        Preferences.setPremium(getApplicationContext(), true);
                        // Only hides the row; a false result never shows it again, and onResume
                        // hides it separately under isToastShown().
                        upgradePremiumLayout.setVisibility(View.GONE);
                    }
                }
                // Disposed in both the failure and the success branch, so the helper is released
                // once the single query has finished.
                if (billingHelper != null) {
                    billingHelper.dispose();
                }
            }
        };
        // Both catch blocks only print the stack trace; no retry happens, and the stored premium
        // flag keeps its previous value.
        try {
            billingHelper.queryInventoryAsync(inventoryQueryListener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAds() {
        // The value logged under the label "premium" is isToastShown(), the same flag that gates
        // the ads below.
        AppLogger.log("premium: " + SettingsManager.getInstance().isToastShown());
        if (!SettingsManager.getInstance().isToastShown()) {
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
            facebookAd = new com.facebook.ads.g(this, "YOUR_PLACEMENT_ID");
            // The callback with the extra error argument logs that error and then requests a
            // Google interstitial, which shows itself as soon as it has loaded.
            facebookAd.a(new i() {
                @Override
                public void a(com.facebook.ads.a ad, com.facebook.ads.c adError) {
                    AppLogger.log(adError);
                    interstitialAd = new InterstitialAd(SettingsActivity.this);
                    interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Checked again before show(), since show() on an interstitial that is
                            // not loaded does not display anything.
                            if (interstitialAd.isLoaded()) {
                                interstitialAd.show();
                            }
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }
                    });
                    // Loading is asynchronous; the onAdLoaded override above shows the ad once the
                    // request completes.
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }

                @Override
                public void a(com.facebook.ads.a ad) {
                    // Guards on the field assigned when loadAds ran, which is null when ads were
                    // skipped.
                    if (facebookAd != null && facebookAd.b()) {
                        facebookAd.c();
                    }
                }

                @Override
                public void b(com.facebook.ads.a ad) {

                }

                @Override
                public void c(com.facebook.ads.a ad) {

                }

                @Override
                public void d(com.facebook.ads.a ad) {

                }

                @Override
                public void e(com.facebook.ads.a ad) {

                }
            });
            facebookAd.a();
        }
    }

    /**
     * The fingerprint row becomes visible only when the API level supports fingerprints,
     * USE_FINGERPRINT is granted and the hardware is detected; it is never hidden here, so
     * otherwise the layout's own visibility stays. Called on every onResume.
     */
    private void checkFingerprintAvailability() {
        if (ApiLevelUtils.supportsFingerprint()) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initLockScreen() {
        // The first-run block runs once: it sets a fresh SecurityConfig with the iOS PIN style,
        // clears the first-time flag, enables and starts the lock screen, scans installed packages
        // on a background thread and applies the clock text sizes.
        if (AppPreferences.isFirstTime(getApplicationContext())) {
            SecurityConfig config = SecurityConfig.createEmpty();
            config.setPinStyleType(PinStyle.IOS_STYLE);
            AppPreferences.setSecurityConfig(this, config);
            AppPreferences.setFirstTime(this, false);
            AppPreferences.setLockscreenEnabled(getApplicationContext(), true);
            LockScreenController.getInstance().start(this);
            // The package scan runs on its own thread because querying every installed package can
            // be slow on the main thread.
            new InstalledPackagesThread(this).start();
            ClockTextUtils.applyClockTextSizes(this);
        }
    }

    /**
     * For each signing certificate of the package named in the call, this logs a Base64 SHA-1
     * digest ("SHA" resolves to SHA-1 in the standard Java providers). If that package is not
     * installed, the exception is swallowed and nothing is logged.
     */
    public void printKeyHashes(Context context) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.example.iphonex.ios.lockscreen",
                    PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }
    }

    private void initPermissionManager() {
        // This activity is the callback, so grant and denial results arrive in onPermissionGranted
        // and onPermissionDenied.
        permissionManager = new PermissionRequester.Builder(this)
                .setCallback(this)
                .build();
    }

    /**
     * Each cast must match the view type in activity_main_settings; an id that is missing from the
     * layout gives null here and fails on the setOnClickListener calls below.
     */
    private void bindViews() {
        rateAppLayout = (LinearLayout) findViewById(R.id.settings_rate_app_layout);
        lockScreenActiveLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_active_layout);
        notificationsLayout = (LinearLayout) findViewById(R.id.settings_notifications_layout);
        roundedCornersLayout = (LinearLayout)findViewById(R.id.settings_notifications_roundedcorners);
        unlockDirectionLayout = (LinearLayout) findViewById(R.id.settings_unlock_direction);
        musicLayout = (LinearLayout) findViewById(R.id.settings_music_layout);
        otherLockersLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_other_lockers_layout);
        enablePinLayout = (LinearLayout) findViewById(R.id.settings_enable_pin_layout);
        changePinLayout = (LinearLayout) findViewById(R.id.settings_change_pin_layout);
        changePinStyleLayout = (LinearLayout) findViewById(R.id.settings_change_pin_style);
        changeEmailLayout = (LinearLayout) findViewById(R.id.settings_change_email);
        disableSystemLockLayout = (LinearLayout) findViewById(R.id.settings_disable_system_lock_screen);
        timeFormatLayout = (LinearLayout) findViewById(R.id.settings_time_format_layout);
        changeWallpaperLayout = (LinearLayout) findViewById(R.id.settings_change_wallpaper_layout);
        changeNotificationStyleLayout = (LinearLayout) findViewById(R.id.settings_change_notification_style_layout);
        changeFontLayout = (LinearLayout) findViewById(R.id.settings_change_text_font_layout);
        changeUnlockTextLayout = (LinearLayout) findViewById(R.id.settings_change_unlock_text);
        vibrationLayout = (LinearLayout) findViewById(R.id.settings_enable_vibration);
        upgradePremiumLayout = (LinearLayout) findViewById(R.id.activity_settings_upgrade_premium);
        quickReplyLayout = (LinearLayout) findViewById(R.id.settings_quick_reply);
        intruderSelfieLayout = (LinearLayout) findViewById(R.id.settings_intruder_selfie);
        securityOptionsLayout = (LinearLayout) findViewById(R.id.settings_more_security_options);
        fingerprintLayout = (LinearLayout) findViewById(R.id.settings_enable_fingerprint);
        featuresMenuLayout = (LinearLayout) findViewById(R.id.settings_features_menu);
        featureLayouts[0] = (LinearLayout)findViewById(R.id.settings_features_option1);
        featureLayouts[1] = (LinearLayout)findViewById(R.id.settings_features_option2);
        featureLayouts[2] = (LinearLayout)findViewById(R.id.settings_features_option3);

        featureTextViews[0] = (TextViewWithFont)findViewById(R.id.settings_features_option1txt);
        featureTextViews[1] = (TextViewWithFont)findViewById(R.id.settings_features_option2txt);
        featureTextViews[2] = (TextViewWithFont)findViewById(R.id.settings_features_option3txt);

        roundedCornersIndicator = (FeatureIndicatorView)findViewById(R.id.settings_roundedcorners_indicator);
        unlockDirectionIndicator = (TextViewWithFont)findViewById(R.id.settings_unlock_direction_indicator);
        notificationsIndicator = (FeatureIndicatorView) findViewById(R.id.settings_notifications_indicator);
        musicIndicator = (FeatureIndicatorView) findViewById(R.id.settings_music_indicator);
        quickReplyIndicator = (FeatureIndicatorView) findViewById(R.id.settings_quick_reply_indicator);
        vibrationSwitch = (RMSwitch) findViewById(R.id.settings_enable_vibration_switch);
        activeSwitch = (RMSwitch) findViewById(R.id.settings_lockscreen_active_switch);
        pinSwitch = (RMSwitch) findViewById(R.id.settings_enable_pin_switch);
        fingerprintSwitch = (RMSwitch) findViewById(R.id.settings_enable_fingerprint_switch);

        // Every row registered here has a matching case in onClick's switch on view id. The
        // feature rows get their own listeners in showFeatureOptions, and securityOptionsLayout
        // and fingerprintLayout get none here.
        rateAppLayout.setOnClickListener(this);
        lockScreenActiveLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        roundedCornersLayout.setOnClickListener(this);
        unlockDirectionLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        otherLockersLayout.setOnClickListener(this);
        enablePinLayout.setOnClickListener(this);
        changePinLayout.setOnClickListener(this);
        changePinStyleLayout.setOnClickListener(this);
        changeEmailLayout.setOnClickListener(this);
        disableSystemLockLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        changeWallpaperLayout.setOnClickListener(this);
        changeNotificationStyleLayout.setOnClickListener(this);
        changeFontLayout.setOnClickListener(this);
        changeUnlockTextLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        upgradePremiumLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        intruderSelfieLayout.setOnClickListener(this);

        activeSwitch.a(this);
        vibrationSwitch.a(this);
        pinSwitch.a(this);
        fingerprintSwitch.a(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the upgrade row on every return to the screen, for example after a purchase made
        // in InAppBilling.
        if (SettingsManager.getInstance().isToastShown()) {
            upgradePremiumLayout.setVisibility(View.GONE);
        }
        // SettingsManager adjusts the security section each time, since PinActivity or
        // FingerprintSetup may have changed the lock type while this screen was paused.
        SettingsManager.getInstance().updateSecurityLayout(securityOptionsLayout);
        checkFingerprintAvailability();
        // The fingerprint switch mirrors SettingsManager.isFingerprintSecurity(), which the fingerprint
        // switch handler sets. It is re-read on every resume, for example after returning from
        // FingerprintSetup.
        fingerprintSwitch.setChecked(SettingsManager.getInstance().isFingerprintSecurity());
        // Runs after the fingerprint switch has been set, so every indicator reflects the stored
        // state on resume.
        refreshSwitches();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens RateActivity first until the app is marked rated, then closes this screen;
        // returning true consumes the key, and other keys return false as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!Preferences.isAppRated(getApplicationContext())) {
                    startActivity(new Intent(this, RateActivity.class));
                    finish();
                } else {
                    finish();
                }
                return true;
        }
        return false;
    }

    public void pickWallpaperFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 113 is the gallery branch in onActivityResult, which passes the picked
        // image on to cropWallpaper.
        startActivityForResult(intent, 113);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_music_layout:
                onMusicClick();
                break;
            case R.id.settings_lockscreen_active_layout:
                // The row click toggles the stored state and redraws, whereas the switch callback
                // toggles without redrawing.
                SettingsManager.getInstance().toggleLockscreen();
                refreshSwitches();
                break;
            case R.id.settings_notifications_layout:
                onNotificationsClick();
                break;
            case R.id.settings_unlock_direction:
                toggleUnlockDirection();
                break;
            case R.id.settings_lockscreen_other_lockers_layout:
                startActivity(new Intent(this, OtherLockersActivity.class));
                break;
            case R.id.settings_enable_pin_layout:
                onPinClick();
                break;
            case R.id.settings_enable_vibration:
                SettingsManager.getInstance().toggleVibrations();
                refreshSwitches();
                break;
            case R.id.settings_change_pin_layout:
                // Request code 112 has no branch in onActivityResult; the new PIN state shows
                // through refreshSwitches in onResume.
                startActivityForResult(new Intent(this, PinActivity.class), 112);
                break;
            case R.id.settings_change_pin_style:
                startActivity(new Intent(this, KeypadStyleActivity.class));
                break;
            case R.id.settings_disable_system_lock_screen:
                // Opens the system screen for setting a device password, where the user can change
                // or remove the system lock.
                startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                break;
            case R.id.settings_time_format_layout:
                onTimeFormatClick();
                break;
            case R.id.settings_change_wallpaper_layout:
                // When requestPermission returns true the chooser opens at once; otherwise it
                // opens later from onPermissionGranted after the user allows storage access.
                if (permissionManager.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionType.WALLPAPER)) {
                    showWallpaperChooser();
                }
                break;
            case R.id.settings_change_notification_style_layout:
                showNotificationStyleDialog();
                break;
            case R.id.settings_rate_app_layout:
                startActivity(new Intent(this, RateActivity.class));
                break;
            case R.id.settings_change_text_font_layout:
                showFontDialog();
                break;
            case R.id.settings_change_unlock_text:
                SettingsDialogs.showUnlockTextDialog(this);
                break;
            case R.id.activity_settings_upgrade_premium:
                openPremiumPurchase();
                break;
            case R.id.settings_change_email:
                startActivity(new Intent(this, RecoveryEmail.class));
                break;
            case R.id.settings_intruder_selfie:
                startActivity(new Intent(this, IntruderSelfieSettings.class));
                break;
            case R.id.settings_notifications_roundedcorners:
                toggleRoundedCorners();
                break;
            case R.id.settings_quick_reply:
                startActivity(new Intent(this, QuickReplySettings.class));
                break;
        }
    }

    private void onMusicClick() {
        // Access is assumed until a check fails. The MusicService listener is checked on API
        // levels that support it, the remote-controller listener only on levels that support that
        // and not the music service, and on levels with neither the toast shows right away.
        boolean hasAccess = true;
        if (ApiLevelUtils.supportsMusicService()) {
            if (!MusicService.isListenerEnabled(getApplicationContext())) {
                hasAccess = false;
            }
        } else if (ApiLevelUtils.supportsRemoteController()) {
            if (!NotificationRemoteControllerService.isNotificationListenerEnabled(getApplicationContext())) {
                hasAccess = false;
            }
        }
        if (!hasAccess) {
            openNotificationAccessSettings();
        } else {
            Toast.makeText(SettingsActivity.this, "Music Player is on", Toast.LENGTH_LONG).show();
        }
    }

    private void onNotificationsClick() {
        // Where notification listeners are unsupported, hasAccess stays true and the notification
        // settings screen opens directly.
        boolean hasAccess = true;
        if (ApiLevelUtils.supportsNotificationListener()) {
            if (!NotificationService.isListenerEnabled(getApplicationContext())) {
                hasAccess = false;
            }
        }
        if (!hasAccess) {
            openNotificationAccessSettings();
        } else {
            startActivity(new Intent(this, NotificationSettingsActivity.class));
        }
    }

    private void openNotificationAccessSettings() {
        // The notification-listener settings screen is opened by its action string; older API
        // levels get the accessibility settings instead.
        if (ApiLevelUtils.supportsNotificationListener()) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        } else {
            startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        }
    }

    private void onTimeFormatClick() {
        // The current 24-hour setting is passed in so the dialog can show the present choice.
        SettingsDialogs.showTimeFormatDialog(this, SettingsManager.getInstance().is24HourFormat());
    }

    private void onPinClick() {
        // The row acts as a toggle: a configured PIN is disabled, and otherwise PinActivity opens
        // without a request code. refreshSwitches runs at once, before any new PIN exists, so a
        // newly set PIN appears on the next onResume.
        if (SettingsManager.getInstance().isSecurityConfigured()) {
            SettingsManager.getInstance().disablePin();
        } else {
            startActivity(new Intent(this, PinActivity.class));
        }
        refreshSwitches();
        SettingsManager.getInstance().updateSecurityLayout(securityOptionsLayout);
    }

    private void toggleRoundedCorners() {
        // Reads, negates and writes the stored flag, then redraws; two quick taps cancel each
        // other out.
        SettingsManager.getInstance().setRoundedCorners(!SettingsManager.getInstance().isRoundedCorners());
        refreshSwitches();
    }

    private void toggleUnlockDirection() {
        AppLogger.trace();
        SettingsManager.getInstance().setUnlockDirection(!SettingsManager.getInstance().isUnlockDirection());
        refreshSwitches();
    }

    private void refreshSwitches() {
        // The views are passed by position, so their order must match bindFeatureViews'
        // parameters; the sixth position gets null. Called from onCreate, onResume and after each
        // row toggle.
        SettingsManager.getInstance().bindFeatureViews(
                activeSwitch,
                notificationsIndicator,
                pinSwitch,
                musicIndicator,
                vibrationSwitch,
                null,
                quickReplyIndicator,
                roundedCornersIndicator,
                unlockDirectionIndicator);
    }

    private void showWallpaperChooser() {
        // No item starts selected (-1). Index 0 opens premium wallpapers, 1 standard wallpapers
        // and 2 the gallery, so the order must match R.array.change_wallpaper_array; any other
        // index does nothing.
        new MaterialDialog.Builder(this)
                .title(R.string.change_wallpaper)
                .autoDismiss(true)
                .items(R.array.change_wallpaper_array)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        switch (i) {
                            case 0:
                                openPremiumWallpapers();
                                break;
                            case 1:
                                openStandardWallpapers();
                                break;
                            case 2:
                                pickWallpaperFromGallery();
                                break;
                        }
                        return true;
                    }
                }).show();
    }

    private void openStandardWallpapers() {
        // Both wallpaper lists use request code 114, which onActivityResult does not handle, so
        // the chosen wallpaper is stored by PreloadedWallpapersActivity itself.
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperType.STANDARD);
        startActivityForResult(intent, 114);
    }

    private void openPremiumPurchase() {
        // Every route to the purchase screen, including a locked notification style, is logged
        // under the same analytics event.
        analytics.logEvent("premium_menu_click", null);
        startActivity(new Intent(this, InAppBilling.class));
    }

    private void openPremiumWallpapers() {
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperType.PREMIUM);
        startActivityForResult(intent, 114);
    }

    private void showNotificationStyleDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_notification)
                .autoDismiss(true)
                .items(R.array.change_notifiacation_style_array)
                .itemsCallbackSingleChoice(AppPreferences.getNotificationStyle(this, 1),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                                // The list index is used directly as the enum ordinal, so the
                                // array order and NotificationStyle's order must match; an index
                                // past the enum's last constant throws
                                // ArrayIndexOutOfBoundsException.
                                NotificationStyle notificationStyle = NotificationStyle.values()[i];
                                // Indices 0 to 2 are free. Higher ones apply only when
                                // isToastShown() is true; otherwise the purchase screen opens and
                                // the style is left unchanged. For example, picking index 3
                                // without premium leaves the old style in place.
                                if (i <= 2) {
                                    SettingsManager.getInstance().setNotificationStyle(notificationStyle);
                                } else {
                                    if (SettingsManager.getInstance().isToastShown()) {
                                        SettingsManager.getInstance().setNotificationStyle(notificationStyle);
                                    } else {
                                        openPremiumPurchase();
                                    }
                                }
                                return true;
                            }
                        }).show();
    }

    private void showFontDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.change_font)
                .autoDismiss(true)
                .items(R.array.change_font_array)
                .itemsCallbackSingleChoice(AppPreferences.getTextFont(this, 7), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        FontStyle fontStyle = FontStyle.values()[i];
                        SettingsManager.getInstance().setTextFont(fontStyle);
                        // Clock text sizes are applied again because they are set per font, just
                        // as initLockScreen applies them on first run.
                        ClockTextUtils.applyClockTextSizes(SettingsActivity.this);
                        return true;
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored for both handled request codes; 112, 114 and the
        // fingerprint code fall through with no action.
        if (resultCode == RESULT_OK) {
            if (requestCode == 113) {
                Analytics.logEvent(getApplicationContext(), "WALLPAPER GALLERY");
                // For the gallery pick, data carries the content URI of the chosen image, which
                // becomes the source of the crop.
                Uri selectedImageURI = data.getData();
                cropWallpaper(selectedImageURI);
            } else if (requestCode == 1919) {
                // result of the wallpaper crop started in cropWallpaper
                showRateDialog();
                handleCropResult(data);
            }
        }
    }

    /**
     * The dialog uses a custom layout with a transparent window background, so only the layout's
     * own drawing shows.
     */
    public void showRateDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.new_rate_dialog, null);

        TextViewWithFont rateButton = (TextViewWithFont) layout.findViewById(R.id.rate_dialog_button_rate);
        TextViewWithFont laterButton = (TextViewWithFont) layout.findViewById(R.id.rate_dialog_button_later);

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rate button opens the Play Store page for this app's package and marks the
                // app as rated, which stops the back key from opening RateActivity.
                rateDialog.dismiss();
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                Preferences.setAppRated(getApplicationContext(), true);
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later only dismisses the dialog; the rated flag stays false, so the prompt can
                // appear again after the next crop.
                rateDialog.dismiss();
            }
        });

        dialogBuilder.setView(layout);
        rateDialog = dialogBuilder.create();
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.show();
    }

    public void cropWallpaper(Uri oldUri) {
        // The crop output always goes to the same file, ioslock/wallpaper on external storage, so
        // each new crop overwrites the last one; the folder is created first if it is missing.
        String path = Environment.getExternalStorageDirectory().toString();
        File imagesFolder = new File(Environment.getExternalStorageDirectory() + "/ioslock");
        if (!imagesFolder.exists()) {
            imagesFolder.mkdir();
        }
        File image = new File(path + "/ioslock", "wallpaper");
        Uri uri = Uri.fromFile(image);
        com.yalantis.ucrop.b.a options = new com.yalantis.ucrop.b.a();
        options.a(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.b(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.c(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The screen width and full height are passed to the crop builder together with the
        // options, and request code 1919 routes the result back to onActivityResult.
        int width = DisplayUtils.getWidth(display);
        int height = DisplayUtils.getFullHeight(display);

        com.yalantis.ucrop.b.a(oldUri, uri)
                .a((float) width, (float) height)
                .a(width, height)
                .a(options)
                .a(this, 1919);
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = com.yalantis.ucrop.b.a(result);
        // A null URI saves nothing and the previous wallpaper stays.
        if (resultUri != null) {
            // The URI string is written to both WallpaperStorage and AppPreferences.
            WallpaperStorage.save(this, resultUri.toString());
            AppPreferences.setWallpaperImage(this, resultUri.toString());
            // Because the crop output file name is fixed, the URI is the same each time; without
            // invalidating it, Picasso could keep serving the cached previous image for that URI.
            Picasso.with(this).invalidate(resultUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding is required, since the requester turns these raw results into the
        // onPermissionGranted and onPermissionDenied callbacks.
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(String[] permissions, PermissionType permissionType) {
        // Only the wallpaper permission type is handled; a grant completes the flow started in
        // onClick by opening the chooser.
        switch (permissionType) {
            case WALLPAPER:
                showWallpaperChooser();
                break;
        }
    }

    @Override
    public void onPermissionDenied(String[] permissions, PermissionType permissionType) {
        // A denial is only logged, and the chooser does not open.
        Log.e("permissions", "denied");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged, with no retry or resolution.
        Log.e("Settings", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    @Override
    public void a(RMSwitch rmSwitch, boolean checked) {
        // Dispatches on the id of the switch that changed. The lockscreen case toggles the stored
        // state and ignores checked, while the vibration case stores checked as given.
        switch (rmSwitch.getId()) {
            case R.id.settings_lockscreen_active_switch:
                SettingsManager.getInstance().toggleLockscreen();
                break;
            case R.id.settings_enable_pin_switch:
                Log.e(TAG, "pin: " + checked);
                // Turning the PIN off disables it and refreshes the security section. Turning it
                // on first clears the fingerprint flag, so the two lock types are not both set,
                // then opens PinActivity with request code 112.
                if (!checked) {
                    SettingsManager.getInstance().disablePin();
                    SettingsManager.getInstance().updateSecurityLayout(securityOptionsLayout);
                } else {
                    SettingsManager.getInstance().setFingerprintSecurity(false);
                    startActivityForResult(new Intent(this, PinActivity.class), 112);
                }
                break;
            case R.id.settings_enable_vibration_switch:
                SettingsManager.getInstance().setVibrations(checked);
                break;
            case R.id.settings_enable_fingerprint_switch:
                if (checked) {
                    // Enabling the fingerprint switch with an enrolled fingerprint disables the
                    // PIN, unchecks the PIN switch and sets the isFingerprintSecurity flag. Without
                    // enrollment, FingerprintSetup opens and the flag stays false.
                    if (hasFingerprintEnrolled()) {
                        SettingsManager.getInstance().disablePin();
                        SettingsManager.getInstance().updateSecurityLayout(securityOptionsLayout);
                        pinSwitch.setChecked(false);
                        SettingsManager.getInstance().setFingerprintSecurity(true);
                    } else {
                        startActivityForResult(new Intent(this, FingerprintSetup.class), fingerprintRequestCode);
                        SettingsManager.getInstance().setFingerprintSecurity(false);
                    }
                } else {
                    SettingsManager.getInstance().setFingerprintSecurity(false);
                }
                break;
        }
    }

    private boolean hasFingerprintEnrolled() {
        // Returns true only when USE_FINGERPRINT is granted, at least one fingerprint is enrolled
        // and the keyguard is secure; without the permission it returns false before either
        // manager is queried.
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
    }

    /**
     * Thread collecting the package names of all installed apps into the allowed-applications
     * preference; start() runs the scan off the main thread. The WeakReference keeps a running
     * instance from holding the activity; run() does nothing once the context is gone.
     */
    public static class InstalledPackagesThread extends Thread {
        private WeakReference<Context> contextRef;

        /**
         * Private, so instances are created only from within SettingsActivity; initLockScreen
         * starts one on first run.
         */
        private InstalledPackagesThread(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                // Flag 0 asks only for basic package info, since only the names are used; the
                // HashSet collapses any duplicate names before they are saved.
                List<PackageInfo> packList = context.getPackageManager().getInstalledPackages(0);
                Set<String> appPackages = new HashSet<>();

                for (int i = 0; i < packList.size(); i++) {
                    appPackages.add(packList.get(i).packageName);
                }
                // The application context is used for the write, so the preference update does not
                // depend on the activity that started the thread.
                AppPreferences.addAllowedApplications(context.getApplicationContext(), appPackages);
            }
        }
    }
}
