/* Stand-in for Umeng push's message (see PushAgent): the custom text the sender attached. */
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
