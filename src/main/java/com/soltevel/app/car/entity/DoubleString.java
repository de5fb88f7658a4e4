/*
 * Pairs two strings and carries them through an Android Parcel.
 */
package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DoubleString implements Parcelable {

    public String first;
    public String second;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order first then second must match the Parcel constructor. A null string survives the round
     * trip because writeString and readString carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }

    /**
     * createFromParcel and newArray just delegate to fromParcel and createArray. Those call the
     * Parcel constructor or allocate an array whose slots all start as null.
     */
    public static final Creator<DoubleString> CREATOR = new Creator<DoubleString>() {
        @Override
        public DoubleString createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public DoubleString[] newArray(int size) {
            return createArray(size);
        }

        public DoubleString fromParcel(Parcel source) {
            return new DoubleString(source);
        }

        public DoubleString[] createArray(int size) {
            return new DoubleString[size];
        }
    };

    /**
     * Reads back both strings as writeToParcel wrote them, null included.
     */
    public DoubleString(Parcel source) {
        first = source.readString();
        second = source.readString();
    }

    /**
     * Leaves both strings null.
     */
    public DoubleString() { }
}
