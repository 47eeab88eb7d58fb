package com.caldano.lockscreentemplate.budle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What NotificationService needs to cancel one notification: its key where keys exist, otherwise
 * package, tag and id.
 */
public class NotificationCancelBundle implements Parcelable {

    public final String key;
    public final String packageName;
    public final String tag;
    public final int id;

    public NotificationCancelBundle(String key, String packageName, String tag, int id) {
        this.key = key;
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(packageName);
        dest.writeString(tag);
        dest.writeInt(id);
    }

    protected NotificationCancelBundle(Parcel in) {
        key = in.readString();
        packageName = in.readString();
        tag = in.readString();
        id = in.readInt();
    }

    public static final Creator<NotificationCancelBundle> CREATOR = new Creator<NotificationCancelBundle>() {
        public NotificationCancelBundle createFromParcel(Parcel in) {
            return new NotificationCancelBundle(in);
        }

        public NotificationCancelBundle[] newArray(int size) {
            return new NotificationCancelBundle[size];
        }
    };
}
