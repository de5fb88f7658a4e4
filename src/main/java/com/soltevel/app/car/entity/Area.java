/*
 * Plain data holder for one area, with its position and car count.
 */
package com.soltevel.app.car.entity;

/**
 * A street-level area of a district, the map tier between districts and single points.
 */
public class Area {
    public String id;
    public String name;
    public double latitude;
    public double longitude;
    public int carCount;
}
