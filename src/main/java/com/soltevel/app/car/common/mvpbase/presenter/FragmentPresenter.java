/*
 * Base for fragments whose views live in a delegate object that Presenters creates by reflection.
 */
package com.soltevel.app.car.common.mvpbase.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltevel.app.car.common.mvpbase.view.Delegate;

/**
 * Presenter side of a fragment: the view delegate named by getViewDelegateClass is created in
 * onCreate, builds the fragment's view in onCreateView, and initViews runs in onViewCreated. The
 * delegate is dropped in onDestroy.
 */
public abstract class FragmentPresenter<T extends Delegate> extends Fragment {

    protected T viewDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate, not in onCreateView, so the same delegate builds the view again
        // whenever the view is recreated, as when the fragment returns from the back stack.
        viewDelegate = Presenters.newDelegate(getViewDelegateClass());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is handed to the delegate, and the root it returns becomes the fragment's
        // view, which the fragment manager attaches.
        viewDelegate.createView(inflater, container, savedInstanceState);
        return viewDelegate.getRootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /** Runs once the delegate's views exist. */
    protected void initViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewDelegate.onDestroy();
        // Cleared in onDestroy rather than onDestroyView, so the delegate outlives view rebuilds
        // but not the fragment.
        viewDelegate = null;
    }

    /**
     * Needs a public no-argument constructor, since Presenters instantiates it.
     */
    protected abstract Class<T> getViewDelegateClass();
}
