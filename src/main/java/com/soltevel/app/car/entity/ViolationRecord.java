package com.soltevel.app.car.entity;

/**
 * 违章记录
 **/
public class ViolationRecord {
    public String code;
    public String time;
    public String location;
    public String description;
    public int score;
    /**
     * An int, so fractional fine amounts cannot be held here.
     */
    public int fine;
}
