/*
 * A named place that holds its location as an AroundPoint.
 */
package com.soltevel.app.car.entity;

public class NearbyPoint {
    public String name;

    public AroundPoint location;
}
