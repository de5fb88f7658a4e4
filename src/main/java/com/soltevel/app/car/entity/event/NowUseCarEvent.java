package com.soltevel.app.car.entity.event;

/**
 * Signal-only event; with a Void payload, payload can only be null.
 */
public class NowUseCarEvent extends BaseEvent<Void>{
}
