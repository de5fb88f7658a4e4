/*
 * Holds a route's endpoint names, distance, duration and mode. waypoints starts as an empty
 * ArrayList rather than null.
 */
package com.soltevel.app.car.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划
 **/
public class RoutePlan {
    public String startName;
    public String endName;
    public double distance;
    public double duration;
    public int mode;
    public List<Coordinate> waypoints = new ArrayList<>();
}
