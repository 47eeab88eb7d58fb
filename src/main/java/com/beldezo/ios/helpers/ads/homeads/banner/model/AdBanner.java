/*
 * Gson model of one banner entry from the ad server. Each field is filled from the JSON key named
 * in its SerializedName, and the class exposes getters only, so a parsed banner is not changed
 * afterwards.
 */
package com.beldezo.ios.helpers.ads.homeads.banner.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdBanner {
    /**
     * Kept as an Integer rather than a boolean; the banner view shows an ad only when this is 1,
     * and a missing key leaves it null.
     */
    @SerializedName("on")
    @Expose
    private Integer enabled;

    @SerializedName("icon")
    @Expose
    private String iconUrl;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("subtitle")
    @Expose
    private String subtitle;

    @SerializedName("footer")
    @Expose
    private String footer;

    @SerializedName("download_text")
    @Expose
    private String downloadText;




    @SerializedName("img")
    @Expose
    private String imageUrl;

    /**
     * The banner view compares the text before the first ampersand with the app's package name,
     * and passes the whole value to the store link.
     */
    @SerializedName("url")
    @Expose
    private String targetUrl;


    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
