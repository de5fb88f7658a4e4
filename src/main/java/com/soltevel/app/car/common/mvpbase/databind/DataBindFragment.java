package com.soltevel.app.car.common.mvpbase.databind;

import android.os.Bundle;
import android.view.View;

import com.soltevel.app.car.common.mvpbase.presenter.FragmentPresenter;
import com.soltevel.app.car.common.mvpbase.view.Delegate;

/**
 * A {@link FragmentPresenter} that holds a {@link DataBinder}.
 * <p>
 * The binder is created through {@link #createBinder()} in {@link #onViewCreated(View, Bundle)}.
 */

public abstract class DataBindFragment<T extends Delegate> extends FragmentPresenter<T> {

    protected DataBinder binder;

    /**
     * Provides the binder; called from {@link #onViewCreated(View, Bundle)}.
     *
     * @return the binder of this presenter
     */
    public abstract DataBinder createBinder();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned after super.onViewCreated, so binder is null until the view exists, and
        // createBinder can use what the base class prepared there.
        binder = createBinder();
    }
}
