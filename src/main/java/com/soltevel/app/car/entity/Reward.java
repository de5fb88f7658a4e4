/*
 * Holds one reward's name, source, amount, timestamp and remark.
 */
package com.soltevel.app.car.entity;

/**
 * 奖励
 **/
public class Reward {
    public String rewardName;
    public String source;
    public double amount;
    public long timestamp;
    public String remark;
}
