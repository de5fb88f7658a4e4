/*
 * Plain data holder for a charging pile's id, coordinates, icon id and distance, passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order, and CREATOR rebuilds instances through that constructor. Equality and hashing cover
 * all five fields.
 */
package com.soltevel.app.car.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * @description 充电桩
 */
class ChargingPile : Parcelable {
    var id: String = ""  // 充电桩号
    var lat: Double = 0.0    // 纬度
    var lng: Double = 0.0    // 经度
    var iconId: Int = 0
    var distance: Double = 0.0   // 距离


    constructor() {}

    constructor(id: String, lat: Double, lng: Double, iconId: Int, distance: Double) {
        this.id = id
        this.lat = lat
        this.lng = lng
        this.iconId = iconId
        this.distance = distance
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, lat, lng, iconId,
     * distance. Changing only one side shifts every later read.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readDouble(),
            source.readDouble(),
            source.readInt(),
            source.readDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeDouble(lat)
        writeDouble(lng)
        writeInt(iconId)
        writeDouble(distance)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ChargingPile) {
            return false
        }
        // Doubles are compared with compareTo, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches Double.hashCode below.
        return id == other.id && lat.compareTo(other.lat) == 0 && lng.compareTo(other.lng) == 0 && iconId == other.iconId && distance.compareTo(other.distance) == 0
    }

    /**
     * Combines the same fields as equals with the usual multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + lat.hashCode()
        result = 31 * result + lng.hashCode()
        result = 31 * result + iconId
        result = 31 * result + distance.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChargingPile(id=$id, lat=$lat, lng=$lng, iconID=$iconId, distance=$distance)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChargingPile> = object : Parcelable.Creator<ChargingPile> {
            override fun createFromParcel(source: Parcel): ChargingPile = ChargingPile(source)
            override fun newArray(size: Int): Array<ChargingPile?> = arrayOfNulls(size)
        }
    }
}
