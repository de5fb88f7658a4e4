/*
 * Carries ViewAttrs, a Parcelable record of a view's index, its X and Y location and its size, so
 * these values can travel in an Intent or Bundle between components. writeToParcel and the Parcel
 * constructor must keep the same field order: one int followed by four floats. The CREATOR passes
 * reading and array creation on to small helper methods.
 */
package com.soltevel.app.car.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class EasyTransitionOptions {

    /**
     * 保存View信息
     */
    public static class ViewAttrs implements Parcelable {

        public int viewIndex;
        //location X,Y
        public float locationX, locationY;
        //the view's width and height
        public float viewWidth, viewHeight;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order must match the read order in ViewAttrs(Parcel), or the values come
            // back shifted into the wrong fields.
            out.writeInt(this.viewIndex);
            out.writeFloat(this.locationX);
            out.writeFloat(this.locationY);
            out.writeFloat(this.viewWidth);
            out.writeFloat(this.viewHeight);
        }

        /**
         * The framework looks up this static CREATOR by name when unparcelling.
         */
        public static final Creator<ViewAttrs> CREATOR = new Creator<ViewAttrs>() {
            @Override
            public ViewAttrs createFromParcel(Parcel in) {
                return createViewAttrs(in);
            }

            @Override
            public ViewAttrs[] newArray(int size) {
                return newViewAttrsArray(size);
            }

            public ViewAttrs createViewAttrs(Parcel in) {
                return new ViewAttrs(in);
            }

            public ViewAttrs[] newViewAttrsArray(int size) {
                return new ViewAttrs[size];
            }
        };

        /**
         * Reads in the same order as writeToParcel: viewIndex first, then locationX, locationY,
         * viewWidth and viewHeight.
         */
        protected ViewAttrs(Parcel in) {
            this.viewIndex = in.readInt();
            this.locationX = in.readFloat();
            this.locationY = in.readFloat();
            this.viewWidth = in.readFloat();
            this.viewHeight = in.readFloat();
        }
    }
}
