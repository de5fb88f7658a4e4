/*
 * Plain public holder of one trip's id, addresses, status, mileage in km and times.
 */
package com.soltevel.app.car.entity;

public class TripDetail {
	public int tripId;
	public String startAddress;
	public String endAddress;
	public int status;
	public double mileageKm;
	public String startTime;
	public String endTime;
}
