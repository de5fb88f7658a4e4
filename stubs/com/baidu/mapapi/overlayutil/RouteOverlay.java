// Stand-in for the part that the Baidu map SDK's overlayutil route overlays share: draws a route on a
// BaiduMap with the start, terminal and node icons and the line colour its subclass chooses.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

abstract class RouteOverlay<T extends RouteLine<?>> extends OverlayManager {
    private T routeLine;
    private List<OverlayOptions> options;

    RouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(T routeLine) {
        this.routeLine = routeLine;
        options = null;
    }

    /** Made once per setData, so changes the caller makes to these options reach addToMap. */
    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (options == null) {
            options = routeOptions(routeLine, getStartMarker(), getTerminalMarker(), getNodeMarker(), getLineColor());
        }
        return options;
    }

    /** Null keeps the default icon. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public BitmapDescriptor getNodeMarker() {
        return null;
    }

    /** 0 keeps the default colour. */
    public int getLineColor() {
        return 0;
    }
}
