/*
 * Hosts the navigation SDK's guidance view as the screen's whole content.
 */
package com.soltevel.app.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManager;

/**
 * The built-in navigator's screen: it shows the navigator's guidance view for the route that
 * BaiduNaviManager.launchNavigator planned just before starting it. Without a planned route it
 * closes at once.
 */
public class BNavigatorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View naviView = BaiduNaviManager.getInstance().createNaviView(this);
        // A null view closes the screen; the return keeps setContentView from running on a
        // finishing activity.
        if (naviView == null) {
            finish();
            return;
        }
        setContentView(naviView);
    }
}
