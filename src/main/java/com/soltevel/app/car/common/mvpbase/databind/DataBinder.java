package com.soltevel.app.car.common.mvpbase.databind;

import com.soltevel.app.car.common.mvpbase.view.Delegate;

/**
 * Binder between a {@link Delegate} and data of type D.
 */

public interface DataBinder<T extends Delegate, D> {

}
