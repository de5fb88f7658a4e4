/*
 * Picks a cache directory for a named subfolder.
 */
package com.base.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** uniqueName under the external cache dir when storage is mounted, else the internal one. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        // getExternalCacheDir may still return null, so the internal cache is the fallback in that
        // case as well.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // Only the File path is built; the subfolder is not created here.
        return new File(cacheDir, uniqueName);
    }
}
