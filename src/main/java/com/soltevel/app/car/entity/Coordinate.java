/*
 * Named place with an address, latitude, longitude and an integer radius.
 */
package com.soltevel.app.car.entity;

public class Coordinate {
    public String name;
    public String address;
    public double latitude;  // 纬度
    public double longitude;  // 经度
    public int radius;

}
