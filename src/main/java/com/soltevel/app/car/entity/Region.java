/*
 * Pairs a region name with its integer id.
 */
package com.soltevel.app.car.entity;

public class Region {
    public String regionName;
    public int regionId;
}
