/*
 * Holds a notice's integer type, title and content text.
 */
package com.soltevel.app.car.entity;

public class Notice {
    public int type;
    public String title;
    public String content;

}
