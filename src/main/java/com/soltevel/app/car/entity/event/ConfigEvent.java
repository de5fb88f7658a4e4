package com.soltevel.app.car.entity.event;

/**
 * Signal-only event; the Void payload means payload is always null.
 */
public class ConfigEvent extends BaseEvent<Void>{
}
