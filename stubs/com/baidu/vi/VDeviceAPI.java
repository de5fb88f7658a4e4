// Stand-in for the Baidu SDKs' VDeviceAPI (device hooks of their native engine): there is no engine,
// so there is no network-change callback to unset.
package com.baidu.vi;

public class VDeviceAPI {
    public static void unsetNetworkChangedCallback() {
    }
}
