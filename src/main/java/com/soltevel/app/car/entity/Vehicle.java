/*
 * Holds a vehicle's id, brand and plate number strings.
 */
package com.soltevel.app.car.entity;

public class Vehicle {
    public String vehicleId;
    public String brand;
    public String plateNo;
}
