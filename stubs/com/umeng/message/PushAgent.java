/*
 * Stand-in for Umeng's push SDK (PushAgent): the served one fails Robolectric's bytecode verifier,
 * and push needs Umeng's servers. register() hands the callback a device token made on this
 * device; a notification click reaches the app's handler through click(), as the SDK would call it.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String registrationId;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void register(IUmengRegisterCallback callback) {
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        // The callback runs at once on the caller's thread and never fails; the real SDK answers
        // later, after Umeng's servers reply.
        callback.onSuccess(registrationId);
    }

    public String getRegistrationId() {
        return registrationId == null ? "" : registrationId;
    }

    public void onAppStart() {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    /** A tap on a notification carrying the given custom text, as the SDK delivers it. */
    public void click(String custom) {
        UMessage message = new UMessage();
        message.custom = custom;
        if (clickHandler != null) {
            clickHandler.dealWithCustomAction(context, message);
        }
    }
}
