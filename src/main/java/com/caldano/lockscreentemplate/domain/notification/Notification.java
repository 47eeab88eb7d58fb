package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.caldano.lockscreentemplate.data.ApiLevelUtils;

/**
 * Notification with an id, tag and key used to identify it, plus an optional remote action.
 */
public final class Notification extends BaseNotification implements Parcelable {

    public final int id;
    public final String tag;
    /**
     * Notification key: the given key where supported, otherwise built from the
     * package name, the tag (or "tagNull" when there is none) and the notification id.
     */
    public final String key;

    /** Result key used for the notification's remote action **/
    public final String remoteActionResultKey;
    /** Pending intent of the notification's remote action **/
    public final PendingIntent remoteActionPendingIntent;

    /**
     * Initializes a notification.
     *
     * @param date Date added
     * @param imageByteArray Image of the notification
     * @param title Notification main text
     * @param text Notification sub-text
     * @param packageName Notification package
     * @param pendingIntent Intent of the notification
     * @param isSecure Whether the notification is secure
     * @param id Notification id
     * @param tag Notification String tag
     * @param key Notification key
     * @param appName Name of the posting application
     * @param remoteActionResultKey Result key of the remote action
     * @param remoteActionPendingIntent Pending intent of the remote action
     */
    public Notification(Long date, byte[] imageByteArray, String title
            , String text, String packageName, PendingIntent pendingIntent
            , boolean isSecure, int id, String tag, String key, String appName
            , String remoteActionResultKey, PendingIntent remoteActionPendingIntent) {
        super(date, imageByteArray, title, text, packageName, pendingIntent, isSecure, appName);
        this.id = id;
        this.tag = tag;

        this.remoteActionResultKey = remoteActionResultKey;
        this.remoteActionPendingIntent = remoteActionPendingIntent;

        // Where keys are not available, the key is built from package, tag and id. Package "pkg",
        // no tag and id 7 give "pkg tagNull 7".
        if(ApiLevelUtils.usesNotificationKey()) {
            this.key = key;
        } else {
            if(tag != null) {
                this.key = packageName + " " + tag + " " + id;
            } else {
                this.key = packageName + " " + "tagNull" + " " + id;
            }
        }
        // TAG is an instance field, and its initializer has already run by this point even though
        // it is declared below.
        Log.e(TAG, packageName + " key: " + this.key);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public Bitmap getIcon() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields come first. The fields below must be read in this same order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeString(remoteActionResultKey);
        dest.writeParcelable(remoteActionPendingIntent, 0);
    }

    protected Notification(Parcel in) {
        super(in);
        id = in.readInt();
        tag = in.readString();
        // The stored key is read back as is and is not rebuilt, so it stays the same across API
        // checks.
        key = in.readString();
        remoteActionResultKey = in.readString();
        remoteActionPendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    /**
     * Each subclass needs its own CREATOR so that unparcelling builds the matching type.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    private final String TAG = Notification.class.getSimpleName();
}
