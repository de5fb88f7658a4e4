package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 优惠券抵扣
 **/
public class Coupon implements Parcelable {
    public String couponId;
    public String couponName;
    /**
     * Only couponId, couponName and discount are written to a Parcel. discount is parceled even
     * though it is transient, because transient affects Java serialization, not Parcel.
     */
    public transient double discount;
    public transient String title;
    public transient int type;
    public transient int status;
    public transient long startTime;
    public transient long endTime;
    public transient String remark;
    public transient int amount;
    public transient int totalCount;
    public int usedCount;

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
     * Writes couponId, couponName and discount only, so every other field, usedCount included,
     * comes back as null or 0 after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponId);
        dest.writeString(couponName);
        dest.writeDouble(discount);
    }

    public Coupon(Parcel parcel) {
        couponId = parcel.readString();
        couponName = parcel.readString();
        discount = parcel.readDouble();
    }
}
