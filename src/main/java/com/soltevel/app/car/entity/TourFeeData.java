package com.soltevel.app.car.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TourFeeData implements Parcelable {
    public String a;
    public int b;
    public String c;
    public String d;
    public String e;
    public int f;
    public int g;
    public String h;
    public double i;
    public String j;
    public String k;
    public double l;
    public String m;
    public String n;
    public double o;
    public double p;
    public double q;

    public Coupon r;
    public String s;
    public String t;
    public String u;
    public String v;
    public String w;
    public double x;
    public String y;
    public int z;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order and types must stay in step with the Parcel constructor; each write here has a read at
     * the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.a);
        dest.writeInt(this.b);
        dest.writeString(this.c);
        dest.writeString(this.d);
        dest.writeString(this.e);
        dest.writeInt(this.f);
        dest.writeInt(this.g);
        dest.writeString(this.h);
        dest.writeDouble(this.i);
        dest.writeString(this.j);
        dest.writeString(this.k);
        dest.writeDouble(this.l);
        dest.writeString(this.m);
        dest.writeString(this.n);
        dest.writeDouble(this.o);
        dest.writeDouble(this.p);
        dest.writeDouble(this.q);
        // Written with its class name and read back with Coupon's class loader, so a null r comes
        // back as null. Only a, b and c of the Coupon survive.
        dest.writeParcelable(this.r, flags);
        dest.writeString(this.s);
        dest.writeString(this.t);
        dest.writeString(this.u);
        dest.writeString(this.v);
        dest.writeString(this.w);
        dest.writeDouble(this.x);
        dest.writeString(this.y);
        dest.writeInt(this.z);
    }

    public TourFeeData() { }

    /**
     * Mirrors writeToParcel one to one. Inserting a field in only one of the two shifts every
     * later value.
     */
    protected TourFeeData(Parcel in) {
        this.a = in.readString();
        this.b = in.readInt();
        this.c = in.readString();
        this.d = in.readString();
        this.e = in.readString();
        this.f = in.readInt();
        this.g = in.readInt();
        this.h = in.readString();
        this.i = in.readDouble();
        this.j = in.readString();
        this.k = in.readString();
        this.l = in.readDouble();
        this.m = in.readString();
        this.n = in.readString();
        this.o = in.readDouble();
        this.p = in.readDouble();
        this.q = in.readDouble();
        this.r = in.readParcelable(Coupon.class.getClassLoader());
        this.s = in.readString();
        this.t = in.readString();
        this.u = in.readString();
        this.v = in.readString();
        this.w = in.readString();
        this.x = in.readDouble();
        this.y = in.readString();
        this.z = in.readInt();
    }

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
