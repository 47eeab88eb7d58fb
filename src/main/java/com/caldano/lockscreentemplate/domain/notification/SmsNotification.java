/*
 * An SMS notification with no image, whose title shows its count in parentheses; it is parceled
 * with only the base fields.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;

public final class SmsNotification extends BaseNotification {
    public SmsNotification(Long date, int id, String title, String text
            , String packageName, PendingIntent pendingIntent, boolean isSecure, int count, String appName) {
        super(date, null, title, text, packageName, pendingIntent, isSecure, appName);
        // Overrides the default count of 1, so a count of 2 makes getTitle return "(2) " followed
        // by the title.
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

    protected SmsNotification(Parcel in) {
        // The count is restored here too, since the base constructor reads it last.
        super(in);
    }

    public static final Creator<SmsNotification> CREATOR = new Creator<SmsNotification>() {
        @Override
        public SmsNotification createFromParcel(Parcel in) {
            return new SmsNotification(in);
        }

        @Override
        public SmsNotification[] newArray(int size) {
            return new SmsNotification[size];
        }
    };
}
