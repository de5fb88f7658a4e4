// Stand-in for the Baidu map SDK's UiSettings: the gesture and compass switches of a map, kept as set.
package com.baidu.mapapi.map;

public class UiSettings {
    boolean rotateGestures = true, overlookingGestures = true, compass = true, allGestures = true;

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setOverlookingGesturesEnabled(boolean enabled) { overlookingGestures = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = rotateGestures = overlookingGestures = enabled;
    }
}
