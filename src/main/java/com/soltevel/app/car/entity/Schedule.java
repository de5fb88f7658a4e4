/*
 * Plain public holder of an hour, minute, weekday, and start and end text.
 */
package com.soltevel.app.car.entity;

public class Schedule {
	public int hour;
	public int minute;
	public String weekday;
	public String startText;
	public String endText;
}
