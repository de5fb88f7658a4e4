/*
 * Base for activity screens whose views live in a separate delegate object that Presenters creates
 * by reflection.
 */
package com.soltevel.app.car.common.mvpbase.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.soltevel.app.car.common.mvpbase.view.Delegate;

/**
 * Presenter side of an activity screen: it creates the view delegate named by getDelegateClass,
 * shows the delegate's root view, then calls initView and bindEventListener. The delegate is
 * dropped in onDestroy, so callbacks arriving later find viewDelegate null.
 */
public abstract class ActivityPresenter<T extends Delegate> extends FragmentActivity {

    protected T viewDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate is built with no parent view and its root becomes the whole content view; a
        // subclass can use viewDelegate as soon as its call to super.onCreate returns.
        viewDelegate = Presenters.newDelegate(getDelegateClass());
        viewDelegate.createView(getLayoutInflater(), null, savedInstanceState);
        setContentView(viewDelegate.getRootView());
        initView();
        bindEventListener();
    }

    /** Runs once the delegate's views exist. */
    protected void initView() {
    }

    /** Runs after initView; attach listeners to the delegate here. */
    protected void bindEventListener() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A delegate returning 0 adds no menu items.
        if (viewDelegate.getMenuRes() != 0) {
            getMenuInflater().inflate(viewDelegate.getMenuRes(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is told first and then the field is cleared; any asynchronous callback
        // after this must check for null.
        viewDelegate.onDestroy();
        viewDelegate = null;
    }

    /**
     * The class needs a public no-argument constructor, or creating the screen throws.
     */
    protected abstract Class<T> getDelegateClass();
}
