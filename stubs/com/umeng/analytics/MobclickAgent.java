/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent): the served one fails Robolectric's bytecode
 * verifier and reports to Umeng's servers. This one keeps the events that the app
 * reports, in order, for a run or test to read.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();

    public static void enableEncrypt(boolean encrypt) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        events.add(eventId + ":" + label);
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * Session, page and error reporting bodies are empty here, while the real agent records them
     * for Umeng's reports.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, Throwable error) {
    }

    /** The events reported so far, as "id" or "id:label". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
