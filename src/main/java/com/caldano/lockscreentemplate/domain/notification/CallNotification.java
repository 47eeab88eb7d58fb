/*
 * A call notification with no image, whose title is prefixed by its count; parceling adds nothing
 * beyond the base fields.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public final class CallNotification extends BaseNotification {
    public CallNotification(Long date, int id, String title, String text
            , String packageName, PendingIntent pendingIntent, boolean isSecure, int count, String appName) {
        super(date, null, title, text, packageName, pendingIntent, isSecure, appName);
        // Replaces the base default of 1, so with a count of 3 getTitle puts "(3) " before the
        // title.
        this.count = count;
    }

    @Override
    public String getTitle() {
        return "(" + this.count + ") " + title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CallNotification(Parcel in) {
        // The count is restored by the base constructor, which reads it last.
        super(in);
    }

    public static final Parcelable.Creator<CallNotification> CREATOR = new Parcelable.Creator<CallNotification>() {
        @Override
        public CallNotification createFromParcel(Parcel in) {
            return new CallNotification(in);
        }

        @Override
        public CallNotification[] newArray(int size) {
            return new CallNotification[size];
        }
    };
}
