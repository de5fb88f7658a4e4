/*
 * Contract for a view layer: build views from an inflater and container, expose the root view,
 * menu resource and toolbar, and receive destroy.
 */
package com.soltevel.app.car.common.mvpbase.view;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Delegate {

    void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    int getMenuRes();

    Toolbar getToolbar();

    View getRootView();

    void onDestroy();
}
