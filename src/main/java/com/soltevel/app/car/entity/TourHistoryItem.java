/*
 * Holds one history row entirely as text, the violation counts included, so any numeric check on
 * them needs parsing first.
 */
package com.soltevel.app.car.entity;

/**
 * One row of the trip history.
 */
public class TourHistoryItem {
    public String tourId;
    public String date;
    public String state;
    public String address;
    public String carNumber;
    public String illegalCount;
    public String unreadIllegalCount;
    public String model;
    public String brand;
    public String pickupPoint;
    public String returnPoint;
}
