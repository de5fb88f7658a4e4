/*
 * Carries order, fee, date, location and contact fields, plus an optional Coupon, through an
 * Android Parcel. writeToParcel and the protected constructor list the fields in the same order,
 * and CREATOR rebuilds an object through that constructor.
 */
package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TourFeeData implements Parcelable {
    public String orderNo;
    public int payType;
    public String carNo;
    public String carType;
    public String address;
    public int days;
    public int count;
    public String startDate;
    /**
     * fee, price, deposit and rate are plain doubles with no range check, and each starts at 0.0.
     */
    public double fee;
    public String endDate;
    public String remark;
    public double price;
    public String title;
    public String subtitle;
    public double deposit;
    public double endLatitude;
    public double endLongitude;

    public Coupon coupon;
    public String phone;
    public String name;
    public String city;
    public String province;
    public String website;
    public double rate;
    public String note;
    public int status;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must equal the read order in the Parcel constructor, and the nested coupon
     * must sit at the same position in both. A field inserted in only one of them shifts every
     * later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.orderNo);
        dest.writeInt(this.payType);
        dest.writeString(this.carNo);
        dest.writeString(this.carType);
        dest.writeString(this.address);
        dest.writeInt(this.days);
        dest.writeInt(this.count);
        dest.writeString(this.startDate);
        dest.writeDouble(this.fee);
        dest.writeString(this.endDate);
        dest.writeString(this.remark);
        dest.writeDouble(this.price);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeDouble(this.deposit);
        dest.writeDouble(this.endLatitude);
        dest.writeDouble(this.endLongitude);
        // Written with its class name and read back with Coupon's class loader, so a null coupon comes
        // back as null. Only couponId, couponName and discount of the Coupon survive.
        dest.writeParcelable(this.coupon, flags);
        dest.writeString(this.phone);
        dest.writeString(this.name);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.website);
        dest.writeDouble(this.rate);
        dest.writeString(this.note);
        dest.writeInt(this.status);
    }

    /**
     * Leaves every field at null or 0, coupon included.
     */
    public TourFeeData() { }

    /**
     * Reads the fields in writeToParcel's order, one read per write with the same type.
     */
    protected TourFeeData(Parcel in) {
        this.orderNo = in.readString();
        this.payType = in.readInt();
        this.carNo = in.readString();
        this.carType = in.readString();
        this.address = in.readString();
        this.days = in.readInt();
        this.count = in.readInt();
        this.startDate = in.readString();
        this.fee = in.readDouble();
        this.endDate = in.readString();
        this.remark = in.readString();
        this.price = in.readDouble();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.deposit = in.readDouble();
        this.endLatitude = in.readDouble();
        this.endLongitude = in.readDouble();
        this.coupon = in.readParcelable(Coupon.class.getClassLoader());
        this.phone = in.readString();
        this.name = in.readString();
        this.city = in.readString();
        this.province = in.readString();
        this.website = in.readString();
        this.rate = in.readDouble();
        this.note = in.readString();
        this.status = in.readInt();
    }

    /**
     * createFromParcel and newArray delegate to fromParcel and createArray. Those call the Parcel
     * constructor or allocate an array whose slots all start as null.
     */
    public static final Creator<TourFeeData> CREATOR = new Creator<TourFeeData>() {
        @Override
        public TourFeeData createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public TourFeeData[] newArray(int size) {
            return createArray(size);
        }

        public TourFeeData fromParcel(Parcel source) {
            return new TourFeeData(source);
        }

        public TourFeeData[] createArray(int size) {
            return new TourFeeData[size];
        }
    };
}
