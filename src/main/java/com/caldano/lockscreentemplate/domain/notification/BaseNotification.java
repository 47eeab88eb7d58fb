/*
 * Holds the data shared by the notification types: timestamp, image bytes, title, text, package
 * and app name, a PendingIntent, a secure flag, and a mutable count that starts at 1. Identity
 * rests on the date alone. The object writes itself to a Parcel, and the protected Parcel
 * constructor reads the fields back in the same order. Subclasses append their own fields after
 * these.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseNotification extends SortableNotification implements Parcelable {
    protected int count = 1;
    public final Long date;
    public final byte[] imageByteArray;
    public final String title;
    public final String text;
    public final String packageName;
    public final String appName;
    public final PendingIntent pendingIntent;
    public final boolean isSecure;

    public BaseNotification(Long date, byte[] imageByteArray, String title, String text
        , String packageName, PendingIntent pendingIntent, boolean isSecure, String appName) {
        this.date = date;
        this.imageByteArray = imageByteArray;
        this.title = title;
        this.text = text;
        this.packageName = packageName;
        this.pendingIntent = pendingIntent;
        this.isSecure = isSecure;
        this.appName = appName;
    }

    public abstract String getTitle();

    public void incrementCount(int amount) {
        count += amount;
    }

    public int getCount() {
        return count;
    }

    public void decrementCount() {
        count--;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof BaseNotification) {
            // Only the date is compared, so notifications of any subclasses with equal dates are
            // equal. date must be non-null here and in hashCode.
            return ((BaseNotification)other).date.equals(date);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return date.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(imageByteArray);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeValue(date);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeParcelable(pendingIntent, 0);
        dest.writeByte((byte) (isSecure ? 0x01 : 0x00));
        dest.writeInt(count);
    }

    /**
     * Reads must follow the exact order writeToParcel writes, because a Parcel stores no field
     * names; adding a field means changing both methods together.
     */
    protected BaseNotification(Parcel in) {
        imageByteArray = in.createByteArray();
        title = in.readString();
        text = in.readString();
        date = (Long) in.readValue(Long.class.getClassLoader());
        packageName = in.readString();
        appName = in.readString();
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        isSecure = in.readByte() != 0;
        count = in.readInt();
    }
}
