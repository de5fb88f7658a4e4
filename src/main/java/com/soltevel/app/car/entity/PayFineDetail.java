/*
 * Holds a fine's breakdown mostly as display text. proceduresFee is a boxed Double, so unlike the
 * int flag it is null, not 0, when nothing sets it.
 */
package com.soltevel.app.car.entity;

/**
 * A violation fine to pay and its breakdown.
 */
public class PayFineDetail {
    public String happenTime;
    public String happenAddr;
    public String behavior;
    public String score;
    public String scorePrice;
    public String finePrice;
    public String money;
    public String postStr;
    public String payAmount;
    public String creditCardDesc;
    public String alipayDesc;
    public String wxpayDesc;
    /**
     * 1 disables paying by credit card.
     */
    public int creditCardFlag;
    public Double proceduresFee;
}
