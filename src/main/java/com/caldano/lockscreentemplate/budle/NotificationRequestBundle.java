package com.caldano.lockscreentemplate.budle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelable carrier for notification keys; they are written and read as a string list, so order
 * and duplicates are kept.
 */
public class NotificationRequestBundle implements Parcelable {

	public final List<String> keys;

	public NotificationRequestBundle(List<String> keys) {
		this.keys = keys;


		for (String key : keys) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(this.keys);
	}

	protected NotificationRequestBundle(Parcel in) {
		this.keys = in.createStringArrayList();
	}

	public static final Creator<NotificationRequestBundle> CREATOR = new Creator<NotificationRequestBundle>() {
		public NotificationRequestBundle readBundle(Parcel in) {
			return new NotificationRequestBundle(in);
		}

		public NotificationRequestBundle[] newBundleArray(int size) {
			return new NotificationRequestBundle[size];
		}

		// The Creator contract methods delegate to readBundle and newBundleArray.
		public NotificationRequestBundle createFromParcel(Parcel in) {
			return readBundle(in);
		}

		public NotificationRequestBundle[] newArray(int size) {
			return newBundleArray(size);
		}
	};
}
