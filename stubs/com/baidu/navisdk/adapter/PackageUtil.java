// Stand-in for the Baidu navigator SDK's PackageUtil: where the navigator keeps its files.
package com.baidu.navisdk.adapter;

import android.os.Environment;

public class PackageUtil {
    /** The external storage root, or null when it is not mounted. */
    public static String getSdcardDir() {
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }
}
