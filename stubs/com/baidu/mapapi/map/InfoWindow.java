// Stand-in for the Baidu map SDK's InfoWindow: an image shown above a map point, with its click
// listener (BaiduMap.performInfoWindowClick calls it).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final BitmapDescriptor icon;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    /**
     * Only the image form exists in this stub; the real class also takes a View instead of an
     * icon.
     */
    public InfoWindow(BitmapDescriptor icon, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.icon = icon;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }
}
