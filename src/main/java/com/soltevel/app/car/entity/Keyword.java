/*
 * Holds one search keyword string.
 */
package com.soltevel.app.car.entity;

/**
 * 搜索记录实体类
 **/
public class Keyword {
    public String keyword;

}
