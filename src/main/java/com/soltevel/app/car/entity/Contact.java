/*
 * Plain holder of one contact's name, phone, email, address and remark.
 */
package com.soltevel.app.car.entity;

public class Contact {
    public String name;
    public String phone;
    public String email;
    public String address;
    public String remark;
}
