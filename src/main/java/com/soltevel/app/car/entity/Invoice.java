/*
 * Invoice details; amount and tax are boxed Doubles, so they can be null.
 */
package com.soltevel.app.car.entity;

public class Invoice {
    public int type;
    public String title;
    public String taxNo;
    public Double amount;
    public Double tax;
    public long issuedAt;
}
