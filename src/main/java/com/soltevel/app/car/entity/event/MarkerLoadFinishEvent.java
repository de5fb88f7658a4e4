package com.soltevel.app.car.entity.event;

/**
 * Signal-only event with no payload; data can only ever be null.
 */
public class MarkerLoadFinishEvent extends BaseEvent<Void>{
}
