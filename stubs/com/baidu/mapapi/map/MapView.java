// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout holding a blank map surface (child
// 0, one plain light colour) and the logo image (child 1), with its BaiduMap stand-in. No map is
// drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    private static boolean customMapEnabled;
    private static String customMapStylePath;

    private final BaiduMap map;
    private boolean zoomControlsShown, scaleControlShown = true;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = init(context, null);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = init(context, options);
    }

    private BaiduMap init(Context context, BaiduMapOptions options) {
        View surface = new View(context);
        surface.setBackgroundColor(0xFFE8EEE4);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        zoomControlsShown = options == null || options.zoomControls;
        return new BaiduMap(this, options);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Kept but never read in this stub; the real MapView draws its maps with the style file at
     * that path.
     */
    public static void setMapCustomEnable(boolean enable) {
        customMapEnabled = enable;
    }

    public static void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    /**
     * Empty in this stub; in the real MapView these calls restore saved state and resume or pause
     * the map's drawing.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** No map callbacks arrive after this. */
    public void onDestroy() {
        map.destroy();
    }
}
