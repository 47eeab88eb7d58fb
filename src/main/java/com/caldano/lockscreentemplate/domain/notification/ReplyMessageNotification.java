/*
 * Extends the base notification with a sender phone number and the id, tag and key that identify
 * it. These are parceled after the base fields in a fixed order. ContactTime can match an instance
 * by its phone number and date.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldano.lockscreentemplate.data.ApiLevelUtils;

public class ReplyMessageNotification extends BaseNotification implements Parcelable {
    public final int id;
    public final String tag;
    /**
     * Notification key: the given key where supported, otherwise built from the
     * package name, the tag (or "tagNull" when there is none) and the notification id.
     */
    public final String key;
    public final String phoneNumber;

    public ReplyMessageNotification(Long date, byte[] imageByteArray, String title
            , String text, String packageName, PendingIntent pendingIntent, boolean isSecure
            , int id, String tag, String key, String appName, String phoneNumber) {
        super(date, imageByteArray, title, text, packageName, pendingIntent, isSecure, appName);
        this.phoneNumber = phoneNumber;
        this.id = id;
        this.tag = tag;

        if(ApiLevelUtils.usesNotificationKey()) {
            this.key = key;
        } else {
            if(tag != null) {
                this.key = packageName + " " + tag + " " + id;
            } else {
                this.key = packageName + " " + "tagNull" + " " + id;
            }
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor must read phoneNumber, id, tag and
        // key in this same order, straight after super(in).
        dest.writeString(phoneNumber);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(key);
    }

    protected ReplyMessageNotification(Parcel in) {
        super(in);
        phoneNumber = in.readString();
        id = in.readInt();
        tag = in.readString();
        key = in.readString();
    }

    public static final Parcelable.Creator<ReplyMessageNotification> CREATOR = new Parcelable.Creator<ReplyMessageNotification>() {
        @Override
        public ReplyMessageNotification createFromParcel(Parcel in) {
            return new ReplyMessageNotification(in);
        }

        @Override
        public ReplyMessageNotification[] newArray(int size) {
            return new ReplyMessageNotification[size];
        }
    };
}
