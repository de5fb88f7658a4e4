// Stand-in for the Baidu search SDK's RouteLine: a planned route, its length in metres, its time in
// seconds and its steps. A run or test builds one and gives it to RoutePlanSearch.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

public class RouteLine<T extends RouteStep> {
    private int distance, duration;
    private List<T> steps = new ArrayList<>();

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<T> getAllStep() {
        return steps;
    }

    /** Run/test hook. */
    public void setDistance(int distance) {
        this.distance = distance;
    }

    /** Run/test hook. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Run/test hook. */
    public void setSteps(List<T> steps) {
        this.steps = steps;
    }
}
