/*
 * Copies one file's bytes to another.
 */
package com.base.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /** Copies src over dest; false when reading or writing fails. */
    public static boolean copyFile(File src, File dest) {
        // try-with-resources closes both streams, also on failure; dest is created or truncated
        // when opened, so a failed copy can leave it partly written.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file; only the n bytes actually read are written, so a
            // last chunk of 100 bytes writes 100, not 8192.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
