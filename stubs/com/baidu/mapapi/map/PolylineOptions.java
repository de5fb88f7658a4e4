// Stand-in for the Baidu map SDK's PolylineOptions: points, colour and width of a line.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    private int color = 0xFF000000, width = 5;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    List<LatLng> getPoints() {
        return points;
    }

    @Override
    Overlay newOverlay() {
        Polyline line = new Polyline();
        // A null or one-point list is accepted here, unlike the SDK, which throws for fewer than
        // two points.
        line.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
        line.color = color;
        line.width = width;
        return line;
    }
}
