/*
 * Holds one point record and copies it two ways: to and from org.json objects through toJson and
 * fromJson, and through an Android Parcel via writeToParcel, the protected Parcel constructor and
 * CREATOR. Each pair works only while both sides list the same fields, under the same JSON keys or
 * in the same Parcel order. fromJson starts from the empty constructor and fills fields by key.
 * The Parcel path reads fields back by position alone, so a new field has to be added to toJson,
 * fromJson, writeToParcel and the Parcel constructor together.
 */
package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AroundPoint implements Parcelable {

    /**
     * Android finds this static field by name when it rebuilds an AroundPoint from a Parcel.
     * createFromParcel passes the Parcel to the protected constructor, which reads the fields in
     * write order.
     */
    public static final Creator<AroundPoint> CREATOR = new Creator<AroundPoint>() {
        @Override
        public AroundPoint createFromParcel(Parcel source) {
            return new AroundPoint(source);
        }

        @Override
        public AroundPoint[] newArray(int size) {
            // Only allocates the array, so every slot starts as null.
            return new AroundPoint[size];
        }
    };

    /**
     * The JSON keys in toJson and fromJson are fixed m-prefixed literals that do not always
     * match these fields' names; changing a key on only one side breaks the round trip.
     */
    public String pointId;
    /**
     * Stored in JSON under mNo.
     */
    public String number;
    public String name;
    public int status;
    public String areaId;
    public int provinceId;
    public String cityId;
    public String districtId;
    public String streetId;
    public String address;
    /**
     * A fresh object holds 0.0 in each coordinate, whereas fromJson with the key absent stores
     * NaN, so 0.0 and NaN mean different origins.
     */
    public double longitude;
    public double latitude;
    public String walkAddr;
    public double walkLongitude;
    public double walkLatitude;
    public String driveAddr;
    public double driveLongitude;
    public double driveLatitude;
    public int parkingNum;
    public int availableNum;
    public String desc;
    public String managerName;
    public String managerPhone;
    public int valid;
    public double distance;
    public int tejiaFlag;
    public int syhFlag;
    public int syhPFlag;
    public String maxDistance;
    /**
     * Stored in JSON under mRealH5Url, a key not derived from this field's name.
     */
    public String panoramaUrl;
    public String wdFloor;
    public String syhRecCw;
    public int iconType;

    /**
     * @return json结构, 出错时返回 null
     */
    public JSONObject toJson() {
        // Built fresh on each call and thrown away below if any put fails, so the caller gets
        // either a filled object or null.
        JSONObject jo = new JSONObject();
        try {
            // Android's JSONObject.put with a null value removes the key instead of storing JSON
            // null, so a null string field is simply absent. Fed back to fromJson, an absent mId
            // or mName makes it return null, while any other absent string comes back as an empty
            // string.
            jo.put("mId", pointId);
            jo.put("mNo", number);
            jo.put("mName", name);
            jo.put("mStatus", status);

            jo.put("mArea", areaId);
            jo.put("mProvinceId", provinceId);
            jo.put("mCityId", cityId);
            jo.put("mDistrictId", districtId);
            jo.put("mStreetId", streetId);

            jo.put("mAddr", address);
            // put(String, double) throws JSONException for NaN or an infinity, and that applies to
            // distance as well as the coordinates; one such value turns the whole result into
            // null.
            jo.put("mLongitude", longitude);
            jo.put("mLatitude", latitude);
            jo.put("mWalkAddr", walkAddr);
            jo.put("mWalkAddrLongitude", walkLongitude);
            jo.put("mWalkAddrLatitude", walkLatitude);
            jo.put("mDriveAddr", driveAddr);
            jo.put("mDriveAddrLongitude", driveLongitude);
            jo.put("mDriveAddrLatitude", driveLatitude);

            jo.put("mParkingNum", parkingNum);
            jo.put("mAvailableNum", availableNum);
            jo.put("mDesc", desc);

            jo.put("mManager", managerName);
            jo.put("mManagerPhone", managerPhone);
            jo.put("mValid", this.valid);
            jo.put("mDistance", this.distance);
            jo.put("mTejiaFlag", this.tejiaFlag);
            jo.put("mSyhFlag", this.syhFlag);
            jo.put("mSyhPFlag", this.syhPFlag);
            jo.put("mMaxDistance", this.maxDistance);
            jo.put("mRealH5Url", this.panoramaUrl);
            jo.put("mWdFloor", this.wdFloor);
            jo.put("mSyhRecCw", this.syhRecCw);

            jo.put("mIconType", this.iconType);

        } catch (JSONException e) {
            e.printStackTrace();
            // Dropping the partly filled object keeps callers from seeing a result with only the
            // keys written before the failure.
            jo = null;
        }
        return jo;
    }

    /**
     * Needs a non-null json. Only pointId and name use getString, so the result is null when either
     * is missing. Other missing keys give an empty string, 0 for ints and NaN for doubles. A NaN
     * coordinate read here makes a later toJson on the same object return null.
     */
    public static AroundPoint fromJson(JSONObject json) {
        // Starts from the no-argument constructor, so any field not yet assigned when an exception
        // hits keeps its default; that partial object is then discarded below.
        AroundPoint p = new AroundPoint();
        try {
            // getString throws JSONException when the key is missing, which jumps straight to the
            // catch with later fields unread. Android's JSONObject coerces a number found here, so
            // 123 is read as "123".
            p.pointId = json.getString("mId");
            p.number = json.optString("mNo");
            p.name = json.getString("mName");
            // optInt coerces numeric strings and truncates doubles, so "3" and 3.9 both give 3;
            // any other value gives 0.
            p.status = json.optInt("mStatus");

            p.areaId = json.optString("mArea");
            p.provinceId = json.optInt("mProvinceId");
            p.cityId = json.optString("mCityId");
            p.districtId = json.optString("mDistrictId");
            p.streetId = json.optString("mStreetId");

            p.address = json.optString("mAddr");
            // optDouble also parses numeric strings, so "121.5" gives 121.5.
            p.longitude = json.optDouble("mLongitude");
            p.latitude = json.optDouble("mLatitude");
            p.walkAddr = json.optString("mWalkAddr");
            p.walkLongitude = json.optDouble("mWalkAddrLongitude");
            p.walkLatitude = json.optDouble("mWalkAddrLatitude");
            p.driveAddr = json.optString("mDriveAddr");
            p.driveLongitude = json.optDouble("mDriveAddrLongitude");
            p.driveLatitude = json.optDouble("mDriveAddrLatitude");

            p.parkingNum = json.optInt("mParkingNum");
            p.availableNum = json.optInt("mAvailableNum");
            p.desc = json.optString("mDesc");

            p.managerName = json.optString("mManager");
            p.managerPhone = json.optString("mManagerPhone");

            p.valid = json.optInt("mValid");
            p.distance = json.optDouble("mDistance");

            p.tejiaFlag = json.optInt("mTejiaFlag");
            p.syhFlag = json.optInt("mSyhFlag");
            p.syhPFlag = json.optInt("mSyhPFlag");
            p.maxDistance = json.optString("mMaxDistance");
            p.panoramaUrl = json.optString("mRealH5Url");
            p.wdFloor = json.optString("mWdFloor");
            p.syhRecCw = json.optString("mSyhRecCw");
            p.iconType = json.optInt("mIconType");

        } catch (JSONException e) {
            e.printStackTrace();
            // Only the two getString calls can throw here; the opt calls return defaults instead.
            p = null;
        }
        return p;
    }


    /**
     * Used by fromJson; every field starts as null, 0 or 0.0.
     */
    public AroundPoint() { }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in declaration order. The Parcel constructor must read them back in
        // exactly this sequence and with matching types, because Parcel data carries no field
        // names. Unlike toJson, null strings and NaN pass through unchanged.
        dest.writeString(this.pointId);
        dest.writeString(this.number);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeString(this.areaId);
        dest.writeInt(this.provinceId);
        dest.writeString(this.cityId);
        dest.writeString(this.districtId);
        dest.writeString(this.streetId);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.walkAddr);
        dest.writeDouble(this.walkLongitude);
        dest.writeDouble(this.walkLatitude);
        dest.writeString(this.driveAddr);
        dest.writeDouble(this.driveLongitude);
        dest.writeDouble(this.driveLatitude);
        dest.writeInt(this.parkingNum);
        dest.writeInt(this.availableNum);
        dest.writeString(this.desc);
        dest.writeString(this.managerName);
        dest.writeString(this.managerPhone);
        dest.writeInt(this.valid);
        dest.writeDouble(this.distance);
        dest.writeInt(this.tejiaFlag);
        dest.writeInt(this.syhFlag);
        dest.writeInt(this.syhPFlag);
        dest.writeString(this.maxDistance);
        dest.writeString(this.panoramaUrl);
        dest.writeString(this.wdFloor);
        dest.writeString(this.syhRecCw);
        dest.writeInt(this.iconType);
    }

    /**
     * Mirrors writeToParcel. Swapping two reads of the same type silently moves values between
     * fields, and a read of the wrong type shifts every later read.
     */
    protected AroundPoint(Parcel in) {
        this.pointId = in.readString();
        this.number = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.areaId = in.readString();
        this.provinceId = in.readInt();
        this.cityId = in.readString();
        this.districtId = in.readString();
        this.streetId = in.readString();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.walkAddr = in.readString();
        this.walkLongitude = in.readDouble();
        this.walkLatitude = in.readDouble();
        this.driveAddr = in.readString();
        this.driveLongitude = in.readDouble();
        this.driveLatitude = in.readDouble();
        this.parkingNum = in.readInt();
        this.availableNum = in.readInt();
        this.desc = in.readString();
        this.managerName = in.readString();
        this.managerPhone = in.readString();
        this.valid = in.readInt();
        this.distance = in.readDouble();
        this.tejiaFlag = in.readInt();
        this.syhFlag = in.readInt();
        this.syhPFlag = in.readInt();
        this.maxDistance = in.readString();
        this.panoramaUrl = in.readString();
        this.wdFloor = in.readString();
        this.syhRecCw = in.readString();
        this.iconType = in.readInt();
    }

    @Override
    public String toString() {
        // Labels pointId as mId, its JSON key, while every other field appears under its Java
        // name.
        return "AroundPoint{" +
                "mId='" + pointId + '\'' +
                ", number='" + number + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", areaId='" + areaId + '\'' +
                ", provinceId=" + provinceId +
                ", cityId='" + cityId + '\'' +
                ", districtId='" + districtId + '\'' +
                ", streetId='" + streetId + '\'' +
                ", address='" + address + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", walkAddr='" + walkAddr + '\'' +
                ", walkLongitude=" + walkLongitude +
                ", walkLatitude=" + walkLatitude +
                ", driveAddr='" + driveAddr + '\'' +
                ", driveLongitude=" + driveLongitude +
                ", driveLatitude=" + driveLatitude +
                ", parkingNum=" + parkingNum +
                ", availableNum=" + availableNum +
                ", desc='" + desc + '\'' +
                ", managerName='" + managerName + '\'' +
                ", managerPhone='" + managerPhone + '\'' +
                ", valid=" + valid +
                ", distance=" + distance +
                ", tejiaFlag=" + tejiaFlag +
                ", syhFlag=" + syhFlag +
                ", syhPFlag=" + syhPFlag +
                ", maxDistance='" + maxDistance + '\'' +
                ", panoramaUrl='" + panoramaUrl + '\'' +
                ", wdFloor='" + wdFloor + '\'' +
                ", syhRecCw='" + syhRecCw + '\'' +
                ", iconType=" + iconType +
                '}';
    }
}
