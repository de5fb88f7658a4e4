package com.soltevel.app.car.entity.event;

/**
 * Signal-only event with no payload; payload can only ever be null.
 */
public class MarkerLoadFinishEvent extends BaseEvent<Void>{
}
