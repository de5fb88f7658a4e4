/*
 * Status listener that ignores every update; AppManager passes it to HttpManager.init.
 */
package com.soltevel.app.car.http;

import com.base.sdk.net.http.HttpManager;

public class EmptyNetworkListener implements HttpManager.StatusListener {

    @Override
    public void onStatus(int state, String msg) {
    }

}
