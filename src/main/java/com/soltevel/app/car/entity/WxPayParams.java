/*
 * Plain text holder for the WeChat pay request fields; each is null until something sets it.
 */
package com.soltevel.app.car.entity;

/**
 * The fields of a WeChat pay request.
 */
public class WxPayParams {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timestamp;
    public String sign;
}
