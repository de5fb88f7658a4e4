/*
 * Holds a trip's payment breakdown. Distances, times and charges come as text ready to show, while
 * reserveFee, parkingFee, dynPrice, bjmpPrice and activityMoney are doubles that default to 0.
 */
package com.soltevel.app.car.entity;

/**
 * The fee breakdown of a trip to pay.
 */
public class PayOrderDetail {
    public String postStr;
    public String distance;
    public String totalTime;
    public String chargeDistance;
    public String chargeMin;
    public String chargeTotal;
    public String chargeActual;
    public String shewei;
    public String couponDiscount;
    public String balanceDiscount;
    public String creditCardDesc;
    public String alipayDesc;
    public String wxpayDesc;
    /**
     * 1 disables paying by credit card.
     */
    public int creditCardFlag;
    public double reserveFee;
    public double parkingFee;
    public double dynPrice;
    public double bjmpPrice;
    public String mileageSpeciPriceDes;
    public String timeSpeciPriceDes;
    /**
     * These fields describe one charge activity; activityType and activityMoney stay 0 and the
     * texts null when no activity is set.
     */
    public String activityTitle;
    public double activityMoney;
    public String activityUrl;
    public int activityType;
    public String activityRule;
}
