/*
 * Plain public holder of a trip's times, point count, Brand items, summary text and balance.
 */
package com.soltevel.app.car.entity;

import java.util.List;

public class TripSummary {

	public String startTime;

	public String endTime;

	public int pointCount;

	public List<Brand> items;

	public String summaryText;
	
	public double balance;

}
