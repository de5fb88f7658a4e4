// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of a map's camera, applied by
// BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final MapStatus status;
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    /** The pixel area the bounds must fit; 0 means the whole map view. */
    final int width, height;

    MapStatusUpdate(MapStatus status, LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.status = status;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }
}
