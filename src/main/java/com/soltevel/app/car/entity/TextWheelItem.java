/*
 * Wheel item labelled by its stored text; getLabel returns text as is, null included.
 */
package com.soltevel.app.car.entity;

import com.soltevel.app.car.view.wheel.WheelItem;

public class TextWheelItem extends WheelItem {

    public String text;

    public TextWheelItem(String text) {
        this.text = text;
    }

    @Override
    public String getLabel() {
        return this.text;
    }

}
