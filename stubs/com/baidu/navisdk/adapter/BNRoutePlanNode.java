// Stand-in for the Baidu navigator SDK's BNRoutePlanNode: a start or end point for navigation.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    public enum CoordinateType { GCJ02 }

    private final double longitude, latitude;
    private final String name, description;
    private final CoordinateType coordinateType;

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }

    public String getName() {
        return name;
    }
}
