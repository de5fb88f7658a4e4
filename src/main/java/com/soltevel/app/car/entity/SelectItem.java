/*
 * A selectable option that pairs a display label with an int value.
 */
package com.soltevel.app.car.entity;

public class SelectItem {
    public String label;
    public int value;
}
