/*
 * WheelView calls it from its scroll handling, both during a drag and while the wheel settles.
 */
package com.soltevel.app.car.view.wheel;

/**
 * Told when the row in the middle of a WheelView changes; the values are row indexes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
