/*
 * Writes data to files: one method copies an input stream to a path, and the other encodes a
 * bitmap as JPEG. Both create any missing parent directories and return null on any failure.
 */
package com.ixvivel.libs.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：流写入文件、Bitmap 存为 jpg
 */
public class FileUtils {

    /** 把输入流写到 path（父目录不存在时创建），失败返回 null */
    public static File Stream2File(InputStream input, String path) {
        File file = new File(path);
        // Creates the parent directory chain first; mkdirs returns false when the chain already
        // exists, and that result is ignored.
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read yields no bytes; the caller keeps ownership of
            // input, which this method does not close.
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 把 bitmap 以 jpg 存到 dir/name，返回文件路径，失败返回 null */
    public static String saveFile(Context context, String dir, String name, Bitmap bitmap) {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(file);
            // JPEG quality 100 is the highest setting, so the file keeps full detail at the cost
            // of a larger size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
