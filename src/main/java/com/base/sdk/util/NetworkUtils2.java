/*
 * Answers two network questions about the device: whether a connected active network exists, and
 * which IPv4 address its interfaces hold.
 */
package com.base.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Either getSystemService or getActiveNetworkInfo may yield null, as when no network is
        // active; both count as no connection.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The first non-loopback IPv4 address of this device, or null when there is none. */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them and the
            // first match wins, so with several interfaces up the result depends on that order;
            // IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException while listing is printed and treated like finding nothing, so null
            // is returned.
            e.printStackTrace();
        }
        return null;
    }
}
