/*
 * Wraps WebView so callers install only the Ex client subclasses and register JavaScript objects
 * through one method. WebChromeClientEx sends the platform's geolocation prompt to an overridable
 * handleGeolocationPrompt, and falls back to the default handling when that returns false.
 */
package com.soltevel.app.car.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The system WebView with named hooks: a chrome client whose geolocation prompts go to
 * handleGeolocationPrompt, a page client, and a JavaScript bridge.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Because the parameter is the subclass type, a client set here sends geolocation prompts
     * through handleGeolocationPrompt.
     */
    public void setWebChromeClientEx(WebChromeClientEx client) {
        setWebChromeClient(client);
    }

    public void setWebViewClientEx(WebViewClientEx client) {
        setWebViewClient(client);
    }

    /**
     * Exposes the object's @JavascriptInterface methods to the page as window.name.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJsInterface(Object object, String name) {
        // The object becomes visible to page scripts only after the page is next loaded or
        // reloaded.
        addJavascriptInterface(object, name);
    }

    public static class WebChromeClientEx extends WebChromeClient {

        /**
         * Answers a page's location request through callback. Returning false also runs the
         * default handling, which leaves an unanswered request pending.
         */
        public boolean handleGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
            // A subclass that answers the request itself calls callback.invoke and returns true.
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!handleGeolocationPrompt(origin, callback)) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }
    }

    /**
     * Has no overrides; it is the type that setWebViewClientEx accepts.
     */
    public static class WebViewClientEx extends WebViewClient {
    }
}
