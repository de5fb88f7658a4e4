/*
 * Holds one money transaction record. toString prints every field under an m-prefixed label, for
 * example mUid for userId.
 */
package com.soltevel.app.car.entity;

/**
 * 交易记录
 **/

public class Transaction {
    public String transactionId;
    public String userId;
    public int type;
    public String sign;
    public String typeDesc;
    public double money;
    public double remainMoney;
    public long time;
    public String orderId;

    @Override
    public String toString() {
        return "Transaction [mId=" + transactionId + ", mUid=" + userId
                + ", mType=" + type + ", mSign=" + sign + ", mTypeDesc="
                + typeDesc + ", mMoney=" + money + ", mRemainMoney="
                + remainMoney + ", mTime=" + time + ", mOrderId=" + orderId
                + "]";
    }
}
