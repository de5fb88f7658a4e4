/*
 * Plain holder of an invoice request: amount is a double, submitTime a long, and the contact and
 * postal details are text left null until set.
 */
package com.soltevel.app.car.entity;

/**
 * An invoice the user applies for, and its record.
 */
public class Invoice2 {
    public String id;
    public String uid;
    public double amount;
    public String company;
    public String content;
    public int type;
    public String userName;
    public String phone;
    public String city;
    public String address;
    /**
     * 0, 1 or 2 as the list shows them.
     */
    public int status;
    public long submitTime;
    public String postCompany;
    public String postCode;
    public String identifyCode;
}
