/*
 * Stand-in for the utility library's DeviceUtils: the Wi-Fi MAC address as the system reports it.
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** The Wi-Fi MAC address; "" when there is none. */
    public static String getMacAddress() {
        WifiManager wifi = (WifiManager) Utils.getApp().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Only WifiInfo is read here, while the library falls back to the network interfaces.
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }
}
