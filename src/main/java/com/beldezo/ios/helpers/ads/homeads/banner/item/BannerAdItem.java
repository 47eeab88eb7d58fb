/*
 * Pairs a banner with a selected flag; two items count as equal when their banners share a target
 * URL.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.item;

import android.util.Log;

import com.beldezo.ios.helpers.ads.homeads.banner.model.AdBanner;

public class BannerAdItem {
    private String tag = BannerAdItem.class.getSimpleName();
    public AdBanner ad;
    public boolean selected;


    public BannerAdItem(AdBanner ad, boolean selected) {
        this.ad = ad;
        this.selected = selected;
    }

    public AdBanner getAd() {
        return ad;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }



    /**
     * Equality compares only the banners' target URLs and ignores the selected flag, so List
     * lookups such as contains or indexOf match items by target.
     */
    @Override
    public boolean equals(Object o) {
        Log.e("TEST", "equals check");
        if (getAd().getTargetUrl().equals(((BannerAdItem) o).getAd().getTargetUrl())) {
            return true;

        } else {
            return false;
        }
    }
}
