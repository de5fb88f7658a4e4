/*
 * Car data that an Android Parcel can carry between screens, with a nested promotion parcelled
 * inside it. Each class writes its fields in one fixed order and its Parcel constructor reads them
 * back in exactly that order, so the two lists must change together. A null activityInfo is
 * written and read back as null.
 */
package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car offered at a point, as ChooseCarRequest lists them.
 */
public class Car implements Parcelable {
    public String carId;
    public String number;
    public String carDesc;
    public String licence;
    public String remainKm;
    public String structure;
    public String seats;
    public String imageUrl;
    public int discountType;
    /**
     * The discount, or for discountType 3 (bidding) the price the user types back.
     */
    public String discountValue;
    public String pricePerKm;
    public String pricePerMinute;
    public long waitSeconds;
    public double feeDiff;
    public double bjmpPrice;
    public int bjmpType;
    public String bjmpDesc;
    public String panoramaUrl;
    public String instructionUrl;
    public CarActivity activityInfo;

    /**
     * The promotion a car or a running order carries.
     */
    public static class CarActivity implements Parcelable {
        public String title;
        public String iconUrl;
        public String description;
        public String linkUrl;

        public CarActivity() { }

        /**
         * Reads title, iconUrl, description and linkUrl in the order writeToParcel writes them;
         * any mismatch shifts every later field.
         */
        protected CarActivity(Parcel in) {
            title = in.readString();
            iconUrl = in.readString();
            description = in.readString();
            linkUrl = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(iconUrl);
            dest.writeString(description);
            dest.writeString(linkUrl);
        }

        @Override
        public int describeContents() {
            // Holds no file descriptors, so no content flags are set.
            return 0;
        }

        /**
         * Parcel looks up this public static CREATOR when rebuilding a CarActivity, for example as
         * a Car's activityInfo.
         */
        public static final Creator<CarActivity> CREATOR = new Creator<CarActivity>() {
            @Override
            public CarActivity createFromParcel(Parcel in) {
                return new CarActivity(in);
            }

            @Override
            public CarActivity[] newArray(int size) {
                return new CarActivity[size];
            }
        };
    }

    public Car() { }

    /**
     * Reads in the same order as writeToParcel, each field with its matching type; reading an int
     * where a long was written would misalign everything after it.
     */
    protected Car(Parcel in) {
        carId = in.readString();
        number = in.readString();
        carDesc = in.readString();
        licence = in.readString();
        remainKm = in.readString();
        structure = in.readString();
        seats = in.readString();
        imageUrl = in.readString();
        discountType = in.readInt();
        discountValue = in.readString();
        pricePerKm = in.readString();
        pricePerMinute = in.readString();
        waitSeconds = in.readLong();
        feeDiff = in.readDouble();
        bjmpPrice = in.readDouble();
        bjmpType = in.readInt();
        bjmpDesc = in.readString();
        panoramaUrl = in.readString();
        instructionUrl = in.readString();
        // The nested class's loader lets readParcelable resolve CarActivity and its CREATOR.
        activityInfo = in.readParcelable(CarActivity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carId);
        dest.writeString(number);
        dest.writeString(carDesc);
        dest.writeString(licence);
        dest.writeString(remainKm);
        dest.writeString(structure);
        dest.writeString(seats);
        dest.writeString(imageUrl);
        // discountType and bjmpType go as ints, waitSeconds as a long and the two fees as doubles,
        // matching the reads.
        dest.writeInt(discountType);
        dest.writeString(discountValue);
        dest.writeString(pricePerKm);
        dest.writeString(pricePerMinute);
        dest.writeLong(waitSeconds);
        dest.writeDouble(feeDiff);
        dest.writeDouble(bjmpPrice);
        dest.writeInt(bjmpType);
        dest.writeString(bjmpDesc);
        dest.writeString(panoramaUrl);
        dest.writeString(instructionUrl);
        // writeParcelable writes the nested object's class name ahead of its fields, which
        // readParcelable uses to find its CREATOR.
        dest.writeParcelable(activityInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Car from a Parcel, such as an Intent extra; newArray backs typed arrays.
     */
    public static final Creator<Car> CREATOR = new Creator<Car>() {
        @Override
        public Car createFromParcel(Parcel in) {
            return new Car(in);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };
}
