package com.soltevel.app.car.entity;

import java.util.List;

/**
 * Plain car data holder; all fields are public and nothing is validated.
 */
public class CarDetail2 {
    public String brand;
    public String model;
    public String plateNumber;
    public String color;
    public String vin;
    public List<String> photoUrls;
}
