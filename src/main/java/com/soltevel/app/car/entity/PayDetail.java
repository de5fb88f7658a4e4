/*
 * Carries the bill between Android components as a Parcelable. writeToParcel writes the ten
 * strings in one fixed order, and the Parcel constructor reads them back in that same order.
 * Adding or moving a field therefore means changing both methods together, or values land in the
 * wrong fields.
 */
package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bill a trip payment shows: all values as text.
 */
public class PayDetail implements Parcelable {
    public String payOrderId;
    public String name;
    public String duration;
    public String price;
    public String discount;
    public String serviceFee;
    public String coupon;
    public String payAmount;
    public String payType;
    public String total;

    public PayDetail() { }

    /**
     * CREATOR calls this to rebuild the object. Each readString must match the writeString at the
     * same place in writeToParcel.
     */
    protected PayDetail(Parcel in) {
        payOrderId = in.readString();
        name = in.readString();
        duration = in.readString();
        price = in.readString();
        discount = in.readString();
        serviceFee = in.readString();
        coupon = in.readString();
        payAmount = in.readString();
        payType = in.readString();
        total = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payOrderId);
        dest.writeString(name);
        dest.writeString(duration);
        dest.writeString(price);
        dest.writeString(discount);
        dest.writeString(serviceFee);
        dest.writeString(coupon);
        dest.writeString(payAmount);
        dest.writeString(payType);
        dest.writeString(total);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a PayDetail; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<PayDetail> CREATOR = new Creator<PayDetail>() {
        @Override
        public PayDetail createFromParcel(Parcel in) {
            return new PayDetail(in);
        }

        @Override
        public PayDetail[] newArray(int size) {
            return new PayDetail[size];
        }
    };
}
