/*
 * Holds a district, and areas starts as an empty list, so it can be looped over without a null
 * check.
 */
package com.soltevel.app.car.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A district of a city with its areas.
 */
public class District {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    public int carCount;
    public List<Area> areas = new ArrayList<>();
}
