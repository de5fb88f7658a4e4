/*
 * Plain holder for one car brand: name, id, logo URL and sort key.
 */
package com.soltevel.app.car.entity;

/**
 * 汽车品牌实体类
 **/
public class Brand {
    public int sort;//排序
    public String brandName;
    public String brandId;
    public String logoUrl;
}
