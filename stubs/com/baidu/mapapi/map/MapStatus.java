// Stand-in for the Baidu map SDK's MapStatus: the camera of a map (centre, zoom, the screen point
// the centre is drawn at) and the visible bounds the map works out for it.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Rotation and overlook are left out of this stub; the real MapStatus also carries them.
 */
public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;
    /** The visible region; set on the statuses a map reports, null on built ones. */
    public final LatLngBounds bound;

    MapStatus(LatLng target, float zoom, Point targetScreen, LatLngBounds bound) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
        this.bound = bound;
    }

    @Override
    public String toString() {
        return "MapStatus{target=" + target + ", zoom=" + zoom + ", bound=" + bound + "}";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;
        private Point targetScreen;

        public Builder() {
        }

        public Builder(MapStatus status) {
            target = status.target;
            zoom = status.zoom;
            targetScreen = status.targetScreen;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder targetScreen(Point targetScreen) {
            this.targetScreen = targetScreen;
            return this;
        }

        /** Unset fields (null target, NaN zoom) keep the map's current values when applied. */
        public MapStatus build() {
            return new MapStatus(target, zoom, targetScreen, null);
        }
    }
}
