/*
 * Holds a payment record with its amounts as doubles and its labels as text. records is a list of
 * NameValuePair rows and is null until set.
 */
package com.soltevel.app.car.entity;

import java.util.List;

/**
 * A self-service payment (fee, fine, insurance) and its record.
 */
public class PayOrderInfo {
    public String id;
    public String tripId;
    public String title;
    public double amount;
    public double payAmount;
    public double refundAmount;
    public String payDesc;
    public String refundDesc;
    public String time;
    public int orderType;
    public String statusText;
    public String wxpayDesc;
    public String alipayDesc;
    public List<NameValuePair> records;
}
