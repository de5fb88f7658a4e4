/*
 * Holds violation data entirely as text, including points and fine. status is a String, so it is
 * compared with equals, not as a number.
 */
package com.soltevel.app.car.entity;

/**
 * A traffic violation during a trip. Times are unix seconds as text.
 */
public class ViolationRecord2 {
    public String illegalId;
    public String tourId;
    public String happenTime;
    public String notifyTime;
    public String happenAddress;
    public String happenAction;
    public String points;
    public String fine;
    /**
     * "1" untreated, "2" paid from the deposit.
     */
    public String status;
    public String plateNumber;
    public String engineNumber;
}
