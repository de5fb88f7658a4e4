/*
 * Plain public holder of a record's title, note, code, count and timestamp.
 */
package com.soltevel.app.car.entity;

public class TripRecord {
	public String title;
	public String note;
	public String code;
	public int count;
	public long timestamp;
}
