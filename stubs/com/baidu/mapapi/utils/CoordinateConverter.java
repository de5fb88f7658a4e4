// Stand-in for the Baidu map SDK's CoordinateConverter: a plain pass-through, the converted point
// is the source point unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType from;
    private LatLng source;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    /**
     * The source type is ignored, while the SDK converts into Baidu BD-09 coordinates.
     */
    public LatLng convert() {
        return source == null ? null : new LatLng(source.latitude, source.longitude);
    }
}
