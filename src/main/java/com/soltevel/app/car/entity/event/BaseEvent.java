package com.soltevel.app.car.entity.event;

/**
 * Generic event with one payload; the no-argument constructor leaves payload null.
 */
public class BaseEvent<T> {

    public BaseEvent() {
    }

    public BaseEvent(T t) {
        this.payload = t;
    }

    public T payload;
}
