/*
 * A wheel picker entry for a time of day. Its label is built once in the constructor with no zero
 * padding, so hour 9 and minute 5 give "9点5分".
 */
package com.soltevel.app.car.entity;

import com.soltevel.app.car.view.wheel.WheelItem;

public class HourMinuteWheelItem extends WheelItem{
        public int hour;
        public int minute;
        public String displayTime;

        public HourMinuteWheelItem(int hour, int minute) {
            super();
            this.hour = hour;
            this.minute = minute;
            this.displayTime = hour + "点" + minute + "分";
        }

        @Override
        public String getLabel() {
            return displayTime;
        }
    }
