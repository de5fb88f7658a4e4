/*
 * Holds trip details as public fields. Most amounts, counts and times are text as received. The
 * dynamic, parking and bjmpPrice charges are doubles, and activityPrice is a nested object that is
 * null when unset.
 */
package com.soltevel.app.car.entity;

/**
 * A finished or running trip as TourDetailRequest reads it. Times are unix seconds as text.
 */
public class TourDetail {
    public int useCarImageFlag;
    public String violationCount;
    public String address;
    public String brand;
    public String model;
    public String plate;
    public String imageUrl;
    public String status;

    public String distance;
    public String duration;
    public String payable;
    public String reserveFee;
    public String extraKmPrice;
    public String extraTimePrice;
    public String actualPay;
    public String discount;
    public String balance;
    public int discountType;
    public String discountValue;
    public String pricePerKm;
    public String pricePerMinute;
    public double dynamicPrice;
    public double parkingPrice;
    public double bjmpPrice;
    public ActivityPrice activityPrice;

    /**
     * These times are text, so comparing or formatting them needs parsing to a number first.
     */
    public String reservationTime;
    public String takeCarTime;
    public String yetCarTime;
    public String payTime;
    public String cancelTime;
    public String cancelReason;

    /**
     * The counts are text too, and redBagFlag is the only int in this group.
     */
    public String evaluationNum;
    public String faultNum;
    public String accidentNum;
    public String feedbackNum;
    public int redBagFlag;
    public String pointAddress;

    /**
     * The charge activity of the trip; type 2 shows the km and minute prices beside it.
     */
    public static class ActivityPrice {
        public String label;
        public int type;
        public String price;
    }
}
