package com.soltevel.app.car.entity;

import java.util.List;

/**
 * A breakdown report of a trip; all fields are public and nothing is validated.
 */
public class CarDetail2 {
    public String id;
    public String orderId;
    public String time;
    public String content;
    /**
     * The broken parts' ids, comma separated, as "3,1,5".
     */
    public String breakUnits;
    public List<String> pics;
}
