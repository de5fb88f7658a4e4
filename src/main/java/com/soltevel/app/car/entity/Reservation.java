/*
 * Holds one reservation's place, start and end time strings, count, integer status and note.
 */
package com.soltevel.app.car.entity;

public class Reservation {
    public String reservationId;

    public String place;
    public String startTime;
    public String endTime;
    public int count;
    public int status;   //状态
    public String note;  //备注
}
