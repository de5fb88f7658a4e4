/*
 * Plain holder of a record id and its int status.
 */
package com.soltevel.app.car.entity;

/**
 * The user's driving licence record and its auth status.
 */
public class FineInfo {
    public String id;
    public int status;
}
