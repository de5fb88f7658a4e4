/*
 * Holds one parking spot's id, name, icon URL, capacity and coordinates.
 */
package com.soltevel.app.car.entity;

public class ParkingSpot {
    public String spotId;
    public String spotName;
    public String iconUrl;
    public int capacity;
    public double latitude;
    public double longitude;
}
