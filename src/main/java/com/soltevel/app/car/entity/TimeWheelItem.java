/*
 * A wheel picker entry for a point in time. Its label is formatted once in the constructor by
 * FormatUtils.formatDateWithWeekday, so changing timestamp afterwards does not change the label.
 */
package com.soltevel.app.car.entity;

import com.soltevel.app.car.utils.FormatUtils;
import com.soltevel.app.car.view.wheel.WheelItem;

public class TimeWheelItem extends WheelItem {
        public long timestamp;
        public String displayTime;

        public TimeWheelItem(long timestamp) {
            super();
            this.timestamp = timestamp;
            this.displayTime = FormatUtils.formatDateWithWeekday(timestamp);
        }

        @Override
        public String getLabel() {
            return displayTime;
        }
    }
