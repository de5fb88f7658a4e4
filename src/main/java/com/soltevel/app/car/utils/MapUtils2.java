/*
 * Static helpers for a Baidu map. They move the camera to a point, animated or at once, with or
 * without a zoom; choose a zoom level from the distance between two points; and hide one child of
 * a MapView. Each move helper does nothing when the map or point is null, or when the latitude or
 * longitude is exactly 0. Any exception thrown by the map call is discarded.
 */
package com.soltevel.app.car.utils;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class MapUtils2 {

    /**
     * A target at latitude 0 or longitude 0 is treated as unset and skipped, the same as a null
     * target.
     */
    public static void animateToLatLngZoom(BaiduMap baiduMap, LatLng target, float zoom) {
        if (baiduMap != null && target != null) {
            if (target == null || target.latitude != 0 && target.longitude != 0) {
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(target, zoom);
                try {
                    baiduMap.animateMapStatus(msu);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void animateToLatLng(BaiduMap baiduMap, LatLng target) {
        if (baiduMap != null && target != null) {
            if (target == null || target.latitude != 0 && target.longitude != 0) {
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(target);
                try {
                    baiduMap.animateMapStatus(msu);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Applies the same checks as the LatLng versions but takes raw coordinates and builds the
     * LatLng itself.
     */
    public static void animateToCoordZoom(BaiduMap baiduMap, double latitude, double longitude, float zoom) {
        if (baiduMap != null && latitude != 0 && longitude != 0) {
            LatLng target = new LatLng(latitude, longitude);
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(target, zoom);
            try {
                baiduMap.animateMapStatus(msu);
            } catch (Exception e) {
            }
        }
    }

    /**
     * setMapStatus jumps straight to the position without animating, unlike the other helpers.
     */
    public static void setCoordZoom(BaiduMap baiduMap, double latitude, double longitude, float zoom) {
        if (baiduMap != null && latitude != 0 && longitude != 0) {
            LatLng target = new LatLng(latitude, longitude);
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(target, zoom);
            try {
                baiduMap.setMapStatus(msu);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns 4 plus the index of the first step shorter than the distance in meters, so closer
     * points zoom in further. For example, 3000 m passes every step down to 5000 and stops at
     * 2000, which is index 10, giving 14. More than 2000000 m gives 4, and 0 m passes all 17
     * steps, giving 21.
     */
    public static float zoomLevelForDistance(LatLng pt1, LatLng pt2) {
        int distanceSteps[] = {
                2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20,
                0
        };
        int distance = (int) DistanceUtil.getDistance(pt1, pt2);
        int zoomLevel;

        for (zoomLevel = 0; zoomLevel < 17; zoomLevel++) {
            if (distanceSteps[zoomLevel] >= distance) {
                continue;
            } else {
                break;
            }
        }

        zoomLevel += 4;
        return zoomLevel;
    }

    /**
     * Hides the child at index 1 only when it is an ImageView, so this depends on the MapView's
     * child order.
     */
    public static void hideBaiduLogo(MapView mapView) {
        if (mapView != null) {
            View baidu = mapView.getChildAt(1);
            if (baidu != null && baidu instanceof ImageView) {
                baidu.setVisibility(View.GONE);
            }
        }
    }

}
