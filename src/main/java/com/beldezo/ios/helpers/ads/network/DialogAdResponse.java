/*
 * Gson-mapped dialog ad payload that can also be passed between Android components as a
 * Parcelable. copyWithFormattedUrl returns a new instance whose url keeps only the text before the
 * first ampersand and leaves the source untouched. Parceling writes on, title, text, url and icon
 * in that order. The Parcel constructor reads them back in the same order, and CREATOR uses it to
 * rebuild instances.
 */
package com.beldezo.ios.helpers.ads.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DialogAdResponse implements Parcelable {

    @SerializedName("on")
    private Integer on;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    @SerializedName("icon")
    private String icon;

    /**
     * Empty constructor, so an instance can be created first and then filled in through the
     * setters.
     */
    public DialogAdResponse() {
    }

    public DialogAdResponse(Integer on, String title, String text, String url, String icon) {
        this.on = on;
        this.title = title;
        this.text = text;
        this.url = url;
        this.icon = icon;
    }

    /**
     * For example, a url of a.b&x=1 becomes a.b in the copy, and a url without an ampersand is
     * copied whole; a null url makes split throw a NullPointerException.
     */
    public static DialogAdResponse copyWithFormattedUrl(DialogAdResponse adResponse) {
        String formattedUrl = adResponse.url.split("&")[0];
        return new DialogAdResponse(adResponse.on, adResponse.title, adResponse.text, formattedUrl, adResponse.icon);
    }


    public Integer getOn() {
        return on;
    }

    public void setOn(Integer on) {
        this.on = on;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for on because it is a nullable Integer, and writeInt could not
        // record null.
        dest.writeValue(this.on);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.url);
        dest.writeString(this.icon);
    }

    /**
     * Must read the fields in exactly the order writeToParcel wrote them; swapping two string
     * reads would put the wrong text into the wrong field without any error.
     */
    protected DialogAdResponse(Parcel in) {
        this.on = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.text = in.readString();
        this.url = in.readString();
        this.icon = in.readString();
    }

    public static final Creator<DialogAdResponse> CREATOR = new Creator<DialogAdResponse>() {
        @Override
        public DialogAdResponse createFromParcel(Parcel source) {
            return new DialogAdResponse(source);
        }

        @Override
        public DialogAdResponse[] newArray(int size) {
            return new DialogAdResponse[size];
        }
    };
}
