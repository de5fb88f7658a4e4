/*
 * The base type that WheelView and WheelPickerDialog require for their rows; subclasses supply the
 * text.
 */
package com.soltevel.app.car.view.wheel;

/**
 * One row of a WheelView; the wheel shows getLabel().
 */
public abstract class WheelItem {

    public abstract String getLabel();
}
