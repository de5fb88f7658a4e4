/*
 * Static map helpers: bucketing of zoom levels, hiding a map view's child at index 1, and click
 * debouncing. Zoom comparison snaps both levels to fixed buckets, so small zoom changes count as
 * equal. The click check keeps one static timestamp shared by every caller.
 */
package com.soltevel.app.car.utils;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TextureMapView;

public class MapUtils {
    public static long lastClickTime = 0L;

    public static boolean isSameZoomLevel(float oldLevel, float newLevel) {
        return snapZoomLevel(oldLevel) == snapZoomLevel(newLevel);
    }

    /**
     * Buckets: below 10.8 gives 10.8, up to 13.8 gives 13.8, up to 15.5 gives 15.5, and anything
     * else gives 21. For example, 12 and 13 compare equal, while 13.8 snaps to 15.5.
     */
    public static float snapZoomLevel(float zoomLevel) {
        if (zoomLevel < 10.8f) {//小于10.8f
            return 10.8f;
        } else if (zoomLevel < 13.8f) {
            return 13.8f;
        } else if (zoomLevel < 15.5f) {
            return 15.5f;
        } else {
            return 21f;
        }
    }

    public static void hideBaiduLogo(MapView mapView) {
        if (mapView != null) {
            // Only the child at index 1 is touched, and only when it is an ImageView; INVISIBLE
            // keeps its layout space.
            View child = mapView.getChildAt(1);
            if (child != null && child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void hideBaiduLogo(TextureMapView mapView) {
        if (mapView != null) {
            View child = mapView.getChildAt(1);
            if (child != null && child instanceof ImageView) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns true if called again within timeInterval ms of the previous call.
     */
    public static boolean isRapidClick(long timeInterval) {
        // The timestamp is updated on every call, rapid or not, so steady taps spaced closer than
        // the interval keep returning true. With interval 500, calls at 1000 and 1400 ms give true
        // for the second call.
        long temTime = System.currentTimeMillis();
        boolean isRapidClickFlag = temTime - lastClickTime <= timeInterval;
        lastClickTime = temTime;
        return isRapidClickFlag;
    }
}
