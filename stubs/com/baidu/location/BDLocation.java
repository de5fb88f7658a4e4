// Stand-in for the Baidu location SDK's BDLocation: one location fix. Coordinates are set by the
// app; city and address by the run or test that gives the fix (LocationClient.setTestLocation).
package com.baidu.location;

public class BDLocation {
    private double latitude, longitude;
    private String city, addrStr;
    private float direction, speed, radius;
    private int gpsAccuracyStatus;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        city = other.city;
        addrStr = other.addrStr;
        direction = other.direction;
        speed = other.speed;
        radius = other.radius;
        gpsAccuracyStatus = other.gpsAccuracyStatus;
    }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    /**
     * Direction, speed, radius and GPS accuracy have no setters in this stub, so they stay 0
     * unless copied; the real BDLocation has setters and fills them from a fix.
     */
    public float getDirection() { return direction; }
    public float getSpeed() { return speed; }
    public float getRadius() { return radius; }
    public int getGpsAccuracyStatus() { return gpsAccuracyStatus; }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + ", " + longitude + ", " + city + ", " + addrStr + "}";
    }
}
