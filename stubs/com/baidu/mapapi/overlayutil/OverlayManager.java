// Stand-in for the Baidu map SDK's overlayutil OverlayManager: a group of overlays described by
// getOverlayOptions, added to and removed from a BaiduMap together, and zoomed to.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager {
    final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces this group's overlays on the map with ones made from getOverlayOptions. */
    public final void addToMap() {
        removeFromMap();
        for (OverlayOptions options : getOverlayOptions()) overlays.add(baiduMap.addOverlay(options));
    }

    public final void removeFromMap() {
        for (Overlay overlay : overlays) overlay.remove();
        overlays.clear();
    }

    /** Moves the map so that every point of this group's markers and lines is in view. */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) builder.include(((Marker) overlay).getPosition());
            if (overlay instanceof Polyline) for (LatLng p : ((Polyline) overlay).getPoints()) builder.include(p);
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
    }

    /**
     * The overlays of a route: its line through all the steps' way points, a node marker at the
     * start of each step after the first, and start and terminal markers. A color of 0 keeps the
     * line's default colour.
     */
    static List<OverlayOptions> routeOptions(RouteLine<? extends RouteStep> line, BitmapDescriptor start,
                                             BitmapDescriptor terminal, BitmapDescriptor node, int color) {
        List<OverlayOptions> result = new ArrayList<>();
        if (line == null) return result;
        List<LatLng> points = new ArrayList<>();
        List<? extends RouteStep> steps = line.getAllStep();
        for (int i = 0; i < steps.size(); i++) {
            List<LatLng> wayPoints = steps.get(i).getWayPoints();
            if (wayPoints == null || wayPoints.isEmpty()) continue;
            if (i > 0) result.add(new MarkerOptions().position(wayPoints.get(0)).icon(node).anchor(0.5f, 0.5f));
            points.addAll(wayPoints);
        }
        if (points.size() > 1) {
            PolylineOptions polyline = new PolylineOptions().points(points);
            result.add(color != 0 ? polyline.color(color) : polyline);
        }
        if (!points.isEmpty()) {
            result.add(new MarkerOptions().position(points.get(0)).icon(start));
            result.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminal));
        }
        return result;
    }
}
