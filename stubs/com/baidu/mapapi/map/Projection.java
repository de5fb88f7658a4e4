// Stand-in for the Baidu map SDK's Projection: converts between map points and screen pixels for
// a map's current status, with a spherical Mercator plane at 2^(18 - zoom) metres per pixel and the
// status target drawn at its target screen point (the view centre by default).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private static final double R = 6378137;
    private final double x0, y0, metresPerPixel;
    private final int ax, ay;

    Projection(MapStatus status, int width, int height) {
        x0 = x(status.target);
        y0 = y(status.target);
        metresPerPixel = Math.pow(2, 18 - status.zoom);
        ax = status.targetScreen != null ? status.targetScreen.x : width / 2;
        ay = status.targetScreen != null ? status.targetScreen.y : height / 2;
    }

    static double x(LatLng p) {
        return R * Math.toRadians(p.longitude);
    }

    static double y(LatLng p) {
        return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.latitude) / 2));
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(ax + (x(point) - x0) / metresPerPixel),
                (int) Math.round(ay - (y(point) - y0) / metresPerPixel));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = x0 + (point.x - ax) * metresPerPixel;
        double y = y0 - (point.y - ay) * metresPerPixel;
        return new LatLng(Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2), Math.toDegrees(x / R));
    }
}
