package com.soltevel.app.car.entity.event;

/**
 * Generic event with one payload; the no-argument constructor leaves data null.
 */
public class BaseEvent<T> {

    public BaseEvent() {
    }

    public BaseEvent(T t) {
        this.data = t;
    }

    public T data;
}
