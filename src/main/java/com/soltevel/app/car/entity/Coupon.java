package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券抵扣
 **/
public class Coupon implements Parcelable {
    public String a;
    public String b;
    /**
     * Only a, b and c are written to a Parcel. c is parceled even though it is transient, because
     * transient affects Java serialization, not Parcel.
     */
    public transient double c;
    public transient String d;
    public transient int e;
    public transient int f;
    public transient long g;
    public transient long h;
    public transient String i;
    public transient int j;
    public transient int k;
    public int l;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public Coupon[] newArray(int size) {
            return createArray(size);
        }

        public Coupon fromParcel(Parcel source) {
            return new Coupon(source);
        }

        public Coupon[] createArray(int size) {
            return new Coupon[size];
        }
    };

    public Coupon() { }

    /**
     * Writes a, b and c only, so every other field, l included, comes back as null or 0 after
     * unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeDouble(c);
    }

    public Coupon(Parcel parcel) {
        a = parcel.readString();
        b = parcel.readString();
        c = parcel.readDouble();
    }
}
