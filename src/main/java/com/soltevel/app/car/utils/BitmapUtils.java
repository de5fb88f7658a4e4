package com.soltevel.app.car.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.soltevel.app.car.common.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo handling for uploads: size-limited JPEG compression, down-scaling, and the rotation the
 * camera recorded in the EXIF data. BitmapUtils2 holds the PNG encoding.
 */
public class BitmapUtils {

    /** Longest side, in pixels, a decoded photo is reduced to. */
    private static final int MAX_SIDE = 1280;

    /**
     * Writes the photo at srcPath to destPath as a JPEG of at most maxKb kilobytes, lowering the
     * quality in steps of 10. Returns false when the photo can't be read or written, or stays too
     * big even at the lowest quality.
     */
    public static boolean compressToFile(String srcPath, int maxKb, String destPath) {
        Bitmap bitmap = decodeScaled(srcPath);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.size() <= maxKb * 1024 && write(out.toByteArray(), destPath);
    }

    /** Writes the photo at srcPath, reduced to MAX_SIDE, to destPath as a JPEG of this quality. */
    public static boolean scaleAndSaveImage(String srcPath, int quality, String destPath) {
        Bitmap bitmap = decodeScaled(srcPath);
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return write(out.toByteArray(), destPath);
    }

    /** 0, 90, 180 or 270 from the file's EXIF orientation; 0 when there is none. */
    public static int readRotationDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** A new bitmap turned clockwise by degrees; the same bitmap when degrees is 0. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Options that decode the photo at path at a power-of-two reduced size whose short side still
     * covers the screen width.
     */
    public static BitmapFactory.Options screenSampledOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int targetWidth = AppManager.getInstance().getScreenWidth();
        options.inSampleSize = 1;
        while (targetWidth > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= targetWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return options;
    }

    private static Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean write(byte[] data, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
