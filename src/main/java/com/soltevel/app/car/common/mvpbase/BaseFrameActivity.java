/*
 * Activity base that routes every content view set by a subclass into a vertical LinearLayout
 * built in onCreate, which becomes the real window content through super.setContentView. Both
 * setContentView overloads only add children to that layout at MATCH_PARENT size, so they need
 * contentLayout to exist first.
 */
package com.soltevel.app.car.common.mvpbase;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltevel.app.car.common.mvpbase.presenter.ActivityPresenter;
import com.soltevel.app.car.common.mvpbase.view.Delegate;

public abstract class BaseFrameActivity<T extends Delegate>
        extends ActivityPresenter<T> {
    protected LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.RED);
        contentLayout.setPadding(50, 50, 50, 50);
        TextView tv = new TextView(this);

        // contentLayout is built before super.onCreate, so a setContentView call made during the
        // superclass's onCreate already finds it; the layout is installed as window content only
        // afterwards.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            // translucent status bar
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (0x4000000 | localLayoutParams.flags);
        }
        super.setContentView(contentLayout);
    }

    @Override
    public void setContentView(int layoutResID) {
        View child = View.inflate(this, layoutResID, null);
        setContentView(child);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
