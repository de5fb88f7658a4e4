/*
 * Writes info messages under the tag eventData, only while AppConfig.enabled is true.
 */
package yidu.com.datacolapi;

import android.util.Log;

public class Logger2 {

    private static String tag = "eventData";

    public static void log(String msg) {
        if (AppConfig.enabled) {
            Log.i(tag, msg);
        }
    }

}
