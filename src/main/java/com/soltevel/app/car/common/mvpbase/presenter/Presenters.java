/*
 * Reflection helper that both presenter bases use to make their delegates.
 */
package com.soltevel.app.car.common.mvpbase.presenter;

/**
 * Creates a presenter's view delegate through its public no-argument constructor.
 */
final class Presenters {

    private Presenters() {
    }

    static <T> T newDelegate(Class<T> cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            // Both reflection failures become one unchecked exception naming the class, so a
            // delegate without an accessible no-argument constructor fails when its screen is
            // created.
            throw new RuntimeException("create view delegate " + cls + " failed", e);
        }
    }
}
