/*
 * Supplies HttpManager with client details: the IMEI taken from AppManager, a version string fixed
 * at construction, localized messages for error codes 0 to 4, a constant debug flag and a fixed
 * uid key name.
 */
package com.soltevel.app.car.http;

import android.content.res.Resources;

import com.base.sdk.net.http.HttpManager;
import com.base.sdk.util.PackageUtils;
import com.soltevel.app.car.MainApp;
import com.soltevel.app.car.R;
import com.soltevel.app.car.common.AppManager;

public class HttpConfig implements HttpManager.ClientInfoProvider {

    private String clientVersion; 
    
    public HttpConfig() {
        // Computed once. For version code 17 it is "android_17". MainApp must already exist when
        // AppManager's constructor creates this object.
        clientVersion = "android_" + PackageUtils.getVersionCode(MainApp.getInstance());
    }

    @Override
    public String getImei() {
        // Looked up on every call, so AppManager.init must have finished first.
        return AppManager.getInstance().getImei();
    }

    @Override
    public String getClientVersion() {
        return clientVersion;
    }

    @Override
    public String getErrorMessage(int errorCode) {
        Resources res = MainApp.getInstance().getApplicationContext().getResources();
        String msg = "";
        // Any code outside 0 to 4 returns the empty string.
        switch (errorCode) {
        case 0:
            msg = res.getString(R.string.errcode_network_unavailable);
            break;
        case 1:
            msg = res.getString(R.string.errcode_network_response_timeout);
            break;
        case 2:
            msg = res.getString(R.string.errcode_network_json_exception);
            break;
        case 3:
            msg = res.getString(R.string.errcode_network_response_no_data);
            break;
        case 4:
            msg = res.getString(R.string.errcode_network_cookie_required);
            break;
        }
        return msg;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    @Override
    public String getUidKey() {
        return "UID";
    }

}
