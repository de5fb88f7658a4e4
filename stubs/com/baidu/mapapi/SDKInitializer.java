// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context, which the map
// stand-ins use to load resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    /**
     * Only the context is kept in this stub; no map engine is started.
     */
    public static void initialize(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
