/*
 * Holds a promotion's title, content and url, all as text.
 */
package com.soltevel.app.car.entity;

/**
 * 推广信息
 */
public class PromotionInfo {
    public String title;
    public String content;
    public String url;
}
