/*
 * Encodes a Bitmap as lossless PNG bytes in memory and can recycle the bitmap once it has been
 * encoded. WeChatUtils uses it for share thumbnails.
 */
package com.soltevel.app.car.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils2 {

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Recycling happens only after compress has written the bytes. When recycle is true, the
        // caller must not use the bitmap afterward.
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
