/*
 * Plain public-field data holder with no behaviour of its own.
 */
package com.soltevel.app.car.entity;

/**
 * An activity (campaign or advert) from the activity list.
 */
public class ActivityItem {
    public String id;
    /**
     * 0 lays the mask over the campaign row.
     */
    public int type;
    public String title;
    /**
     * The advert dialog's title, as the current activities carry it.
     */
    public String dialogTitle;
    public String content;
    public String h5Url;
    public String imageUrl;
    public String imgSmallUrl;
    /**
     * There are two separate windows, online and act, each given as a start and end value.
     */
    public long onlineStartTime;
    public long onlineEndTime;
    public long actStartTime;
    public long actEndTime;
    public long joinTime;
}
