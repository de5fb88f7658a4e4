// Stand-in for the Baidu map SDK's BaiduMap, the controller of a MapView. Nothing is drawn; it keeps
// the overlays, the map status, the my-location data and settings and the listeners the app sets.
// On the main looper it reports the map loaded and rendered once after creation, and after each
// setMapStatus/animateMapStatus the status change (start, change, finish) and a render. A marker or
// info-window click happens when a run or test calls performMarkerClick / performInfoWindowClick.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 4, MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapRenderCallback {
        void onMapRenderFinished();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12;
    private Point targetScreen;
    private boolean loaded, myLocationEnabled, indoorPoiShown = true;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback loadedCallback;
    private OnMapRenderCallback renderCallback;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view, BaiduMapOptions options) {
        this.view = view;
        if (options != null) {
            if (options.mapStatus != null) apply(MapStatusUpdateFactory.newMapStatus(options.mapStatus));
            uiSettings.setRotateGesturesEnabled(options.rotateGestures);
            uiSettings.setOverlookingGesturesEnabled(options.overlookingGestures);
            uiSettings.setCompassEnabled(options.compass);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                render();
            }
        });
    }

    private void render() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) loadedCallback.onMapLoaded();
        }
        if (renderCallback != null) renderCallback.onMapRenderFinished();
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public MapStatus getMapStatus() {
        int w = view.getWidth(), h = view.getHeight();
        Projection p = new Projection(new MapStatus(target, zoom, targetScreen, null), w, h);
        LatLngBounds bound = new LatLngBounds.Builder().include(p.fromScreenLocation(new Point(0, h)))
                .include(p.fromScreenLocation(new Point(w, 0))).build();
        return new MapStatus(target, zoom, targetScreen, bound);
    }

    public Projection getProjection() {
        return new Projection(getMapStatus(), view.getWidth(), view.getHeight());
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    private void apply(MapStatusUpdate u) {
        if (u.status != null) {
            if (u.status.target != null) target = u.status.target;
            if (!Float.isNaN(u.status.zoom)) zoom = u.status.zoom;
            if (u.status.targetScreen != null) targetScreen = u.status.targetScreen;
        }
        if (u.target != null) target = u.target;
        if (!Float.isNaN(u.zoom)) zoom = u.zoom;
        if (u.bounds != null) {
            target = u.bounds.getCenter();
            int w = u.width > 0 ? u.width : view.getWidth(), h = u.height > 0 ? u.height : view.getHeight();
            double metresPerPixel = Math.max(
                    (Projection.x(u.bounds.northeast) - Projection.x(u.bounds.southwest)) / Math.max(w, 1),
                    (Projection.y(u.bounds.northeast) - Projection.y(u.bounds.southwest)) / Math.max(h, 1));
            if (w > 0 && h > 0 && metresPerPixel > 0) zoom = (float) (18 - Math.log(metresPerPixel) / Math.log(2));
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** The new status holds at once; the listeners hear of it on the main looper. */
    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
        final MapStatus status = getMapStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(status);
                    statusChangeListener.onMapStatusChange(status);
                    statusChangeListener.onMapStatusChangeFinish(status);
                }
                render();
            }
        });
    }

    /**
     * Unlike the real map, no animation runs: the change holds at once, as with setMapStatus, and
     * listeners hear one start, change and finish instead of a change call for each animation
     * step.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> result = new ArrayList<>();
        for (OverlayOptions o : options) result.add(addOverlay(o));
        return result;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        infoWindow = null;
    }

    /** Run/test hook: the overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Run/test hook: a tap on the marker; returns what the click listener returned. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Run/test hook: a tap on the shown info window; false when none is shown. */
    public boolean performInfoWindowClick() {
        if (infoWindow == null || infoWindow.listener == null) return false;
        infoWindow.listener.onInfoWindowClick();
        return true;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Kept but never read in this stub, which draws nothing; in the real map this flag shows or
     * hides indoor points on the drawn map.
     */
    public void showMapIndoorPoi(boolean show) {
        indoorPoiShown = show;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The location data and configuration are only stored in this stub; the real map draws the
     * user's location mark from them.
     */
    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapRenderCallbadk(OnMapRenderCallback callback) {
        renderCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }
}
