/*
 * Decodes an image file at reduced size and can re-encode the result as in-memory JPEG.
 * getSizedBitmap first reads only the dimensions, then picks a power-of-two sample size, then
 * decodes again; BitmapToStream builds on it.
 */
package com.ixvivel.libs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放与压缩
 */
public class ImageUtils {

    /** 按 2 的幂缩小解码，缩到再减半就小于 width x height 为止；无法读取或解码时返回 null */
    public static Bitmap getSizedBitmap(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000x3000 file with a 1000x750 target doubles sample to 2, then to 4
        // (1000x750 still meets the target). It stops before 8 because 500 < 1000, so the decode
        // comes out at 1000x750.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        // Each call opens a fresh stream, so the bounds pass and the full decode both read the
        // file from its start.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** 缩小后的图片压成 jpg 流；无法解码时返回 null */
    public static InputStream BitmapToStream(int width, int height, String path) {
        Bitmap bitmap = getSizedBitmap(width, height, path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The pixels are already encoded into out, so the bitmap is recycled before the
        // byte-backed stream is returned.
        bitmap.recycle();
        return new ByteArrayInputStream(out.toByteArray());
    }
}
