package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldezo.ios.helpers.ads.homeads.banner.item.BannerAdItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.phonex.ios12.locker.R;

import java.util.List;

/**
 * The settings app's own values: premium and rating state, the unlock text and the home banners.
 */
public class Preferences {
    private static final String FILE_NAME = "app_preferences";
    private static final String premiumKey = "premium";
    private static final String appRatedKey = "appRated";
    private static final String customTextKey = "customText";
    private static final String bannerImpressionCountKey = "bannerImpressionCount";
    private static final String bannerListKey = "bannerList";
    private static final String adsUpdateTimeKey = "adsUpdateTime";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(premiumKey, false);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean(premiumKey, premium).apply();
    }

    public static boolean isAppRated(Context context) {
        return prefs(context).getBoolean(appRatedKey, false);
    }

    public static void setAppRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(appRatedKey, rated).apply();
    }

    /** The lock screen's unlock text; "slide to unlock" until one is set. */
    public static String getCustomText(Context context) {
        return prefs(context).getString(customTextKey, context.getString(R.string.swipe_to_unlock));
    }

    public static void setCustomText(Context context, String text) {
        prefs(context).edit().putString(customTextKey, text).apply();
    }

    public static int getBannerImpressionCount(Context context) {
        return prefs(context).getInt(bannerImpressionCountKey, 0);
    }

    public static void setBannerImpressionCount(Context context, int count) {
        prefs(context).edit().putInt(bannerImpressionCountKey, count).apply();
    }

    /** The banners last saved, null when none were. */
    public static List<BannerAdItem> getBannerList(Context context) {
        String json = prefs(context).getString(bannerListKey, null);
        return json == null ? null : new Gson().<List<BannerAdItem>>fromJson(json, new TypeToken<List<BannerAdItem>>() {
        }.getType());
    }

    public static void saveBannerList(Context context, List<BannerAdItem> items) {
        prefs(context).edit().putString(bannerListKey, new Gson().toJson(items)).apply();
    }

    /** When banners were last fetched from the server, in epoch milliseconds. */
    public static long getAdsUpdateTime(Context context) {
        return prefs(context).getLong(adsUpdateTimeKey, 0);
    }

    public static void setAdsUpdateTime(Context context, long time) {
        prefs(context).edit().putLong(adsUpdateTimeKey, time).apply();
    }
}
