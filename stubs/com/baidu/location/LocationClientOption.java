// Stand-in for the Baidu location SDK's LocationClientOption: the request settings, kept as given.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy exists in this stub; the real enum also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean needAddress, openGps, ignoreKillProcess, needDeviceDirect;
    String coorType = "gcj02";
    int scanSpan;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIgnoreKillProcess(boolean ignore) { this.ignoreKillProcess = ignore; }
    public void setNeedDeviceDirect(boolean need) { this.needDeviceDirect = need; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
}
