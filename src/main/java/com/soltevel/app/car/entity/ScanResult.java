/*
 * Pairs the scanned carCode with an AroundPoint; point is null unless set.
 */
package com.soltevel.app.car.entity;

/**
 * What a scanned car code names: the car and the point it stands at.
 */
public class ScanResult {
    public String carCode;
    public AroundPoint point;
}
