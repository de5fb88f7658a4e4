package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AroundPoint implements Parcelable {

    /**
     * Used by the platform to rebuild instances from a Parcel; every read goes through the
     * protected Parcel constructor below.
     */
    public static final Creator<AroundPoint> CREATOR = new Creator<AroundPoint>() {
        @Override
        public AroundPoint createFromParcel(Parcel source) {
            return new AroundPoint(source);
        }

        @Override
        public AroundPoint[] newArray(int size) {
            return new AroundPoint[size];
        }
    };

    /**
     * The JSON keys in toJson and fromJson are these field names written as literals; changing a
     * key on only one side breaks the round trip.
     */
    public String mId;
    public String mNo;
    public String mName;
    public int mStatus;
    public String mArea;
    public int mProvinceId;
    public String mCityId;
    public String mDistrictId;
    public String mStreetId;
    public String mAddr;
    public double mLongitude;
    public double mLatitude;
    public String mWalkAddr;
    public double mWalkAddrLongitude;
    public double mWalkAddrLatitude;
    public String mDriveAddr;
    public double mDriveAddrLongitude;
    public double mDriveAddrLatitude;
    public int mParkingNum;
    public int mAvailableNum;
    public String mDesc;
    public String mManager;
    public String mManagerPhone;
    public int mValid;
    public double mDistance;
    public int mTejiaFlag;
    public int mSyhFlag;
    public int mSyhPFlag;
    public String mMaxDistance;
    public String mRealH5Url;
    public String mWdFloor;
    public String mSyhRecCw;
    public int mIconType;

    /**
     * @return json结构, 出错时返回 null
     */
    public JSONObject toJson() {
        // A null String field is dropped from the object by put. A NaN or infinite double makes
        // put throw, and the whole result then becomes null.
        JSONObject jo = new JSONObject();
        try {
            jo.put("mId", mId);
            jo.put("mNo", mNo);
            jo.put("mName", mName);
            jo.put("mStatus", mStatus);

            jo.put("mArea", mArea);
            jo.put("mProvinceId", mProvinceId);
            jo.put("mCityId", mCityId);
            jo.put("mDistrictId", mDistrictId);
            jo.put("mStreetId", mStreetId);

            jo.put("mAddr", mAddr);
            jo.put("mLongitude", mLongitude);
            jo.put("mLatitude", mLatitude);
            jo.put("mWalkAddr", mWalkAddr);
            jo.put("mWalkAddrLongitude", mWalkAddrLongitude);
            jo.put("mWalkAddrLatitude", mWalkAddrLatitude);
            jo.put("mDriveAddr", mDriveAddr);
            jo.put("mDriveAddrLongitude", mDriveAddrLongitude);
            jo.put("mDriveAddrLatitude", mDriveAddrLatitude);

            jo.put("mParkingNum", mParkingNum);
            jo.put("mAvailableNum", mAvailableNum);
            jo.put("mDesc", mDesc);

            jo.put("mManager", mManager);
            jo.put("mManagerPhone", mManagerPhone);
            jo.put("mValid", this.mValid);
            jo.put("mDistance", this.mDistance);
            jo.put("mTejiaFlag", this.mTejiaFlag);
            jo.put("mSyhFlag", this.mSyhFlag);
            jo.put("mSyhPFlag", this.mSyhPFlag);
            jo.put("mMaxDistance", this.mMaxDistance);
            jo.put("mRealH5Url", this.mRealH5Url);
            jo.put("mWdFloor", this.mWdFloor);
            jo.put("mSyhRecCw", this.mSyhRecCw);

            jo.put("mIconType", this.mIconType);

        } catch (JSONException e) {
            e.printStackTrace();
            jo = null;
        }
        return jo;
    }

    /**
     * Needs a non-null json. Only mId and mName use getString, so the result is null when either
     * is missing. Other missing keys give an empty string, 0 for ints and NaN for doubles. A NaN
     * coordinate read here makes a later toJson on the same object return null.
     */
    public static AroundPoint fromJson(JSONObject json) {
        AroundPoint p = new AroundPoint();
        try {
            p.mId = json.getString("mId");
            p.mNo = json.optString("mNo");
            p.mName = json.getString("mName");
            p.mStatus = json.optInt("mStatus");

            p.mArea = json.optString("mArea");
            // optInt also accepts a numeric string and gives 0 for anything it cannot parse,
            // unlike the String ids beside it.
            p.mProvinceId = json.optInt("mProvinceId");
            p.mCityId = json.optString("mCityId");
            p.mDistrictId = json.optString("mDistrictId");
            p.mStreetId = json.optString("mStreetId");

            p.mAddr = json.optString("mAddr");
            p.mLongitude = json.optDouble("mLongitude");
            p.mLatitude = json.optDouble("mLatitude");
            p.mWalkAddr = json.optString("mWalkAddr");
            p.mWalkAddrLongitude = json.optDouble("mWalkAddrLongitude");
            p.mWalkAddrLatitude = json.optDouble("mWalkAddrLatitude");
            p.mDriveAddr = json.optString("mDriveAddr");
            p.mDriveAddrLongitude = json.optDouble("mDriveAddrLongitude");
            p.mDriveAddrLatitude = json.optDouble("mDriveAddrLatitude");

            p.mParkingNum = json.optInt("mParkingNum");
            p.mAvailableNum = json.optInt("mAvailableNum");
            p.mDesc = json.optString("mDesc");

            p.mManager = json.optString("mManager");
            p.mManagerPhone = json.optString("mManagerPhone");

            p.mValid = json.optInt("mValid");
            p.mDistance = json.optDouble("mDistance");

            p.mTejiaFlag = json.optInt("mTejiaFlag");
            p.mSyhFlag = json.optInt("mSyhFlag");
            p.mSyhPFlag = json.optInt("mSyhPFlag");
            p.mMaxDistance = json.optString("mMaxDistance");
            p.mRealH5Url = json.optString("mRealH5Url");
            p.mWdFloor = json.optString("mWdFloor");
            p.mSyhRecCw = json.optString("mSyhRecCw");
            p.mIconType = json.optInt("mIconType");

        } catch (JSONException e) {
            e.printStackTrace();
            p = null;
        }
        return p;
    }


    /**
     * Used by fromJson and by callers that fill the public fields directly.
     */
    public AroundPoint() { }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order and types must match the Parcel constructor field for field. A new field must be
     * added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mNo);
        dest.writeString(this.mName);
        dest.writeInt(this.mStatus);
        dest.writeString(this.mArea);
        dest.writeInt(this.mProvinceId);
        dest.writeString(this.mCityId);
        dest.writeString(this.mDistrictId);
        dest.writeString(this.mStreetId);
        dest.writeString(this.mAddr);
        dest.writeDouble(this.mLongitude);
        dest.writeDouble(this.mLatitude);
        dest.writeString(this.mWalkAddr);
        dest.writeDouble(this.mWalkAddrLongitude);
        dest.writeDouble(this.mWalkAddrLatitude);
        dest.writeString(this.mDriveAddr);
        dest.writeDouble(this.mDriveAddrLongitude);
        dest.writeDouble(this.mDriveAddrLatitude);
        dest.writeInt(this.mParkingNum);
        dest.writeInt(this.mAvailableNum);
        dest.writeString(this.mDesc);
        dest.writeString(this.mManager);
        dest.writeString(this.mManagerPhone);
        dest.writeInt(this.mValid);
        dest.writeDouble(this.mDistance);
        dest.writeInt(this.mTejiaFlag);
        dest.writeInt(this.mSyhFlag);
        dest.writeInt(this.mSyhPFlag);
        dest.writeString(this.mMaxDistance);
        dest.writeString(this.mRealH5Url);
        dest.writeString(this.mWdFloor);
        dest.writeString(this.mSyhRecCw);
        dest.writeInt(this.mIconType);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A mismatch shifts every later value and
     * reads strings as numbers or the reverse.
     */
    protected AroundPoint(Parcel in) {
        this.mId = in.readString();
        this.mNo = in.readString();
        this.mName = in.readString();
        this.mStatus = in.readInt();
        this.mArea = in.readString();
        this.mProvinceId = in.readInt();
        this.mCityId = in.readString();
        this.mDistrictId = in.readString();
        this.mStreetId = in.readString();
        this.mAddr = in.readString();
        this.mLongitude = in.readDouble();
        this.mLatitude = in.readDouble();
        this.mWalkAddr = in.readString();
        this.mWalkAddrLongitude = in.readDouble();
        this.mWalkAddrLatitude = in.readDouble();
        this.mDriveAddr = in.readString();
        this.mDriveAddrLongitude = in.readDouble();
        this.mDriveAddrLatitude = in.readDouble();
        this.mParkingNum = in.readInt();
        this.mAvailableNum = in.readInt();
        this.mDesc = in.readString();
        this.mManager = in.readString();
        this.mManagerPhone = in.readString();
        this.mValid = in.readInt();
        this.mDistance = in.readDouble();
        this.mTejiaFlag = in.readInt();
        this.mSyhFlag = in.readInt();
        this.mSyhPFlag = in.readInt();
        this.mMaxDistance = in.readString();
        this.mRealH5Url = in.readString();
        this.mWdFloor = in.readString();
        this.mSyhRecCw = in.readString();
        this.mIconType = in.readInt();
    }

    @Override
    public String toString() {
        return "AroundPoint{" +
                "mId='" + mId + '\'' +
                ", mNo='" + mNo + '\'' +
                ", mName='" + mName + '\'' +
                ", mStatus=" + mStatus +
                ", mArea='" + mArea + '\'' +
                ", mProvinceId=" + mProvinceId +
                ", mCityId='" + mCityId + '\'' +
                ", mDistrictId='" + mDistrictId + '\'' +
                ", mStreetId='" + mStreetId + '\'' +
                ", mAddr='" + mAddr + '\'' +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", mWalkAddr='" + mWalkAddr + '\'' +
                ", mWalkAddrLongitude=" + mWalkAddrLongitude +
                ", mWalkAddrLatitude=" + mWalkAddrLatitude +
                ", mDriveAddr='" + mDriveAddr + '\'' +
                ", mDriveAddrLongitude=" + mDriveAddrLongitude +
                ", mDriveAddrLatitude=" + mDriveAddrLatitude +
                ", mParkingNum=" + mParkingNum +
                ", mAvailableNum=" + mAvailableNum +
                ", mDesc='" + mDesc + '\'' +
                ", mManager='" + mManager + '\'' +
                ", mManagerPhone='" + mManagerPhone + '\'' +
                ", mValid=" + mValid +
                ", mDistance=" + mDistance +
                ", mTejiaFlag=" + mTejiaFlag +
                ", mSyhFlag=" + mSyhFlag +
                ", mSyhPFlag=" + mSyhPFlag +
                ", mMaxDistance='" + mMaxDistance + '\'' +
                ", mRealH5Url='" + mRealH5Url + '\'' +
                ", mWdFloor='" + mWdFloor + '\'' +
                ", mSyhRecCw='" + mSyhRecCw + '\'' +
                ", mIconType=" + mIconType +
                '}';
    }
}
