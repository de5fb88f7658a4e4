package com.soltevel.app.car.entity;

/**
 * A credit card bound by the user.
 **/
public class ViolationRecord {
    public String cardId;
    public String expireDate;
    public String bankName;
    public String cardNumber;
    public int valid;
    /**
     * An int flag, as the server sends expire_valid.
     */
    public int expireValid;
}
