/*
 * One app-wide player built on the application context. play starts a fresh TextToSpeech engine
 * for each warning and speaks once that engine reports it is ready. close shuts the current engine
 * down.
 */
package com.soltevel.app.car.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

/**
 * Speaks the battery warning that the server sends with an order or trip status.
 */
public class VoicePromptPlayer {

    private static VoicePromptPlayer instance;

    private final Context context;
    private TextToSpeech speech;

    public static synchronized VoicePromptPlayer getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton holds no
            // activity.
            instance = new VoicePromptPlayer(context.getApplicationContext());
        }
        return instance;
    }

    private VoicePromptPlayer(Context context) {
        this.context = context;
    }

    /** An empty warning says nothing; a new warning replaces one still being spoken. */
    public void play(final String batteryWarning) {
        if (TextUtils.isEmpty(batteryWarning)) {
            return;
        }
        // The old engine is shut down before a new one is made, so only one warning sounds at a
        // time.
        close();
        speech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit is reported after the constructor has returned, so speech is set by then.
                // The null check drops the warning when close ran before the engine was ready.
                if (status == TextToSpeech.SUCCESS && speech != null) {
                    // QUEUE_FLUSH drops anything still queued on this engine; the last argument is
                    // the utterance id.
                    speech.speak(batteryWarning, TextToSpeech.QUEUE_FLUSH, null, "battery_warning");
                }
            }
        });
    }

    /** Stops speaking and frees the engine. */
    public void close() {
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
    }
}
