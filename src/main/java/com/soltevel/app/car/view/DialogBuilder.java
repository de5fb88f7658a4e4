/*
 * Collects the three optional parts of an InfoDialog and hands itself to InfoDialog's constructor,
 * which reads the package-private fields directly. Any part left unset stays null, and InfoDialog
 * then hides the matching view.
 */
package com.soltevel.app.car.view;

import android.content.Context;

/**
 * Builds an InfoDialog from a title, a text and an image address.
 */
public class DialogBuilder {
    final Context context;
    String title;
    String content;
    String url;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public DialogBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public InfoDialog create() {
        return new InfoDialog(this);
    }
}
