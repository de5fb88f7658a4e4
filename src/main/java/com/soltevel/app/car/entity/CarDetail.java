/*
 * Carries the state of the running order and its car as public fields with no logic. Numeric
 * fields stay 0 and text fields stay null until something sets them. Amounts, prices and pick-up
 * or return details come as text or numbers just as they are declared.
 */
package com.soltevel.app.car.entity;

/**
 * The running order and its car, as TourStatusRequest reads them.
 */
public class CarDetail {
    public String orderId;
    public String carId;
    /**
     * 当前行程状态: 1 once the trip has started.
     */
    public int status;
    /**
     * 是否允许开车: 1 or 2 take the photos before opening, 0 or 3 go on to the trip.
     */
    public int orderStage;
    /**
     * Seconds left before billing starts.
     */
    public long countdownSeconds;
    /**
     * 开始收费时间: 0 while billing has not started.
     */
    public long billingType;
    /**
     * amount is a double, while fee and distance are text, so only amount can be used in
     * arithmetic without parsing first.
     */
    public double amount;
    public String fee;
    public String distance;
    public long durationSeconds;

    public String startPointId;
    public String startPointName;
    public String pointAddr;
    public String pointTips;
    public String startAddress;
    public double startLatitude;
    public double startLongitude;
    /**
     * The walking address of the car and its coordinates.
     */
    public String address;
    public double latitude;
    public double longitude;
    public String parkFloor;
    public String parkNum;

    public String plateNumber;
    public String brand;
    public String model;
    public String color;
    public String gear;
    public String level;
    public String imageUrl;

    public int discountType;
    public String discountValue;
    public String pricePerKm;
    public String pricePerMinute;
    public double feeAdjustment;
    public double bjmpPrice;

    public String returnPointId;
    public String returnPointName;
    public String returnAddress;
    public double returnLatitude;
    public double returnLongitude;
    public String returnTips;
    public String returnPromptImage;
    public String returnPromptText;

    public int canChangeCar;
    public int promptChangeCar;
    public int canCall;
    public int carCamera;
    public String panoramaUrl;
    public String instructionsUrl;
    /**
     * Held as a Car.CarActivity object and null unless something sets it.
     */
    public Car.CarActivity activityInfo;
}
