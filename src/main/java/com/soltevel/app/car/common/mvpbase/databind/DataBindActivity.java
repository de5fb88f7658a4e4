package com.soltevel.app.car.common.mvpbase.databind;

import android.os.Bundle;

import com.soltevel.app.car.common.mvpbase.presenter.ActivityPresenter;
import com.soltevel.app.car.common.mvpbase.view.Delegate;

/**
 * An {@link ActivityPresenter} that holds a {@link DataBinder}.
 * <p>
 * The binder is created through {@link #createBinder()} in {@link #onCreate(Bundle)}.
 */

public abstract class DataBindActivity<T extends Delegate> extends ActivityPresenter<T> {

    protected DataBinder binder;

    /**
     * Provides the binder; called from {@link #onCreate(Bundle)}.
     *
     * @return the binder of this presenter
     */
    public abstract DataBinder createBinder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so createBinder can use what the base presenter prepared
        // there; binder is null until this line runs.
        binder = createBinder();
    }
}
