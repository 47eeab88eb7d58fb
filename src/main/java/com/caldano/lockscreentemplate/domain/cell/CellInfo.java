package com.caldano.lockscreentemplate.domain.cell;

import android.os.Parcel;
import android.os.Parcelable;

public class CellInfo implements Parcelable {
    public int level;
    public String operator;

    public CellInfo(int level, String operator) {
        this.level = level;
        this.operator = operator;
    }

    /**
     * Changing operator on an instance held in a hash-based collection changes its hash, so it can
     * no longer be found there.
     */
    public void setInfo(int level, String operator){
        this.level = level;
        this.operator = operator;
    }

    /**
     * The other object's operator must be non-null, since its equals is called.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CellInfo) {
            CellInfo otherCell = (CellInfo) o;
            if (otherCell.level == level && otherCell.operator.equals(operator))
                return true;
        }
        return false;
    }

    /**
     * Uses only operator, which equal objects share; a null operator throws here.
     */
    @Override
    public int hashCode() {
        return operator.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, operator then level, must match the read order in the Parcel constructor.
        dest.writeString(this.operator);
        dest.writeInt(this.level);
    }

    protected CellInfo(Parcel in) {
        this.operator = in.readString();
        this.level = in.readInt();
    }

    public static final Creator<CellInfo> CREATOR = new Creator<CellInfo>() {
        public CellInfo createFromParcel(Parcel source) {
            return new CellInfo(source);
        }

        public CellInfo[] newArray(int size) {
            return new CellInfo[size];
        }
    };
}
