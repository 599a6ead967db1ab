/*
 * Static helpers for files on external storage: copying, creating cache files and directories,
 * pruning directories by age or size, and writing bitmaps or streams into a cache directory.
 * Before writing, copyFile, saveBmpToSDCard and saveFileToSDCard compare getFreeSpaceOnSDCard
 * against minFreeSpaceKb, and delCacheFiles uses that floor plus maxCacheSizeKb to decide when to
 * evict. Both thresholds are public mutable statics shared by every caller. Failures come back as
 * return codes, booleans or null, with details logged through LogUtil or printed stack traces.
 */
package com.ixvivel.libs.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * @describe 文件操作工具类
 */
public class FileHelper {
    /**
     * Cache ceiling in KB, 10 * 1024 = 10240 KB by default; delCacheFiles multiplies it by 1024 to
     * compare against a summed byte length.
     */
    public static int maxCacheSizeKb = 10 * 1024; // 缓存允许的最大值
    /**
     * Free-space floor in KB (15360 by default), compared against getFreeSpaceOnSDCard; since that
     * returns -1 for unmounted storage, an unmounted card also counts as below this floor while
     * the floor is positive.
     */
    public static int minFreeSpaceKb = 15 * 1024; // 至少要保留的剩余空间(KB)

    /**
     * Orders files by last-modified time ascending, so after sorting the oldest file sits at index
     * 0, which lets delCacheFiles delete the oldest entries first.
     */
    private static class ModifiedTimeComparator implements Comparator<File>{
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() > rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 复制文件
     * @param sourcePath 要拷贝的文件地址
     * @param newPath 拷贝到的文件夹地址(不存在会自动创建)
     * @param name 文件新的名称
     */
    public static int copyFile(String sourcePath, String newPath, String name) {
        // Returns -1 when free space is under minFreeSpaceKb (including the -1 reported for
        // unmounted storage), -2 when opening or copying fails, and 0 on success.
        if (getFreeSpaceOnSDCard() < minFreeSpaceKb){
            LogUtil.i("FileHelper", "saveFileToSDCard: Low free space on sdcard, do not cache");
            return -1;
        }

        LogUtil.i("FileHelper", "copy file <<" + sourcePath + ">> to <<" + newPath + "/" + name + ">>");

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            File file = new File(newPath);
            if (!file.exists()) { //判断目录文件夹是否存在,不存在创建
                file.mkdirs();
            }

            File newFile = new File(file, name);
            File oldFile = new File(sourcePath);
            // The source is opened first, so a missing source leaves no empty target behind.
            fis = new FileInputStream(oldFile);
            fos = new FileOutputStream(newFile);

            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1, writing only the len bytes
            // actually read so a short final chunk carries no stale buffer data.
            while((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }

            fos.flush();
            fos.close();
            fis.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return -2;
        } catch (IOException e2) {
            e2.printStackTrace();
            return -2;
        } finally {
            // Closes for the exception paths; on success both streams were already closed above,
            // and closing a closed file stream again does nothing.
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 创建缓存文件
     * @param dirPath   路径
     * @param name      名称
     */
    public static File createCacheFile(String dirPath, String name) {
        // Ensures the directory exists and returns a File for dirPath/name without creating the
        // file itself; returns null when external storage is not mounted.
        if (isSDCardAvailable()) {
            // 缓存文件夹
            File patchCache = new File(dirPath);
            if(!patchCache.exists()){   //判断目录文件夹是否存在
                patchCache.mkdirs();    //如果不存在创建
            }

            File cacheFile = null;

            try {
                cacheFile = new File(dirPath, name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return cacheFile;
        } else {
            return null;
        }
    }

    public static void createDirFile(String dirPath) {
        File patchCache = new File(dirPath);
        if(!patchCache.exists()){   //判断目录文件夹是否存在
            patchCache.mkdirs();    //如果不存在创建
        }
    }

    /**
     * 创建文件
     */
    public static File createNewFile(String filePathAndName){
        File file = new File(filePathAndName);
        // Gives back the existing file, the newly created empty file, or null if creation throws
        // IOException, which includes a missing parent directory since none is created here.
        if (!file.exists()){
            try {
                file.createNewFile();
                return file;
            } catch (IOException e) {
                return null;
            }
        } else {
            return file;
        }
    }

    /**
     * 清除缓存文件
     */
    public static boolean delCacheFiles(String dirPath){
        // Returns true only when an eviction ran; false when storage is unmounted, the path cannot
        // be listed, no limit is exceeded, or an exception is caught.
        if (!isSDCardAvailable()){
            return false;
        }

        try {
            File file = new File(dirPath);
            File[] files = file.listFiles();

            if (files == null){
                return false;
            }

            long dirSize = 0;
            for (File tempFile : files) {
                dirSize += tempFile.length();
            }

            // Evicts when the summed bytes exceed maxCacheSizeKb * 1024 (10485760 by default) or
            // free space drops below minFreeSpaceKb.
            if(dirSize > maxCacheSizeKb * 1024 || minFreeSpaceKb > getFreeSpaceOnSDCard()){

                // Deletes about 40 percent of the entries plus one, truncated: 10 files give (int)
                // 5.0 = 5, 3 files give (int) 2.2 = 2, 1 file gives 1.
                int removeFactor = (int) ((0.4 * files.length) + 1);
                // 清除老文件
                Arrays.sort(files, new ModifiedTimeComparator());

                LogUtil.i("FileHelper", "clear cache files.");
                for (int i = 0; i < removeFactor; i++) {
                    LogUtil.i("FileHelper", "delele file: " + files[i].getName());
                    files[i].delete();
                }
                return true;
            }
        } catch(Exception e) {
            LogUtil.i("FileHelper", "delele file fail -->" + e);
        }
        return false;
    }

    /**
     * 删除某个文件夹下所有超时的文件
     */
    public static boolean delExpiredFiles(String dirPath, final long timeout) {
        try{
            File file = new File(dirPath);
            if (!file.exists()){
                LogUtil.i("FileHelper", "delTimeoutFiles fail: " + dirPath + " not exist.");
                return false;
            }
            // Selects entries whose age in milliseconds exceeds timeout, using the clock at the
            // moment each entry is checked.
            File[] files = file.listFiles(new FileFilter(){
                @Override
                public boolean accept(File file) {
                    return System.currentTimeMillis() - file.lastModified() > timeout;
                }
            });
            for (File tempFile : files) {
                LogUtil.i("FileHelper", "del file: " + tempFile.getAbsolutePath());
                // File.delete removes a directory only when it is empty and its result is not
                // checked, so true means the scan ran, not that every match is gone.
                tempFile.delete();
            }
        } catch (Exception e) {
            LogUtil.i("FileHelper", "delTimeoutFiles fail");
            LogUtil.i("FileHelper", e.toString());
            return false;
        }

        return true;
    }

    public static boolean delFile(String dirPath, String name) {
        try{
            File file = new File(dirPath);
            // A missing directory or missing file counts as success, and the delete result is
            // ignored, so true does not confirm removal.
            if (!file.exists()){
                return true;
            }

            File theFile = new File(dirPath, name);
            if (theFile.exists()) {
                theFile.delete();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 删除指定目录下的所有文件
     */
    public static boolean delFiles(String dirPath) {
        return delExpiredFiles(dirPath, 0);
    }

    /**
     * 获取SD卡的可用大小
     * @return KB
     */
    public static float getFreeSpaceOnSDCard() {
        if (isSDCardAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());
            long blockSize = sf.getBlockSize();
            long blocks = sf.getAvailableBlocks();
            // Available bytes divided by 1024 in long arithmetic, then widened to float: 1000
            // blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
            return (blocks * blockSize / 1024);
        }
        return -1;
    }

    public static boolean hasOverlimitedFiles(String dirPath, long limitSize) {
        if (!isSDCardAvailable()){
            return false;
        }

        File file = new File(dirPath);
        File[] files = file.listFiles();

        if (files == null){
            return false;
        }

        long dirSize = 0;
        for (File tempFile : files) {
            dirSize += tempFile.length();
        }

        // limitSize is in KB while dirSize is in bytes, so a limit of 100 means more than 102400
        // bytes.
        if (dirSize > limitSize * 1024) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有sdcard
     */
    public static boolean hasSdcard(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否足够保存更新
     */
    public static boolean isEnoughForDownload(long updateSize){
        // Unlike getFreeSpaceOnSDCard this works in bytes and does not check first whether storage
        // is mounted.
        File sdcardDir = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(sdcardDir.getAbsolutePath());
        long availCount = sf.getAvailableBlocks();
        long blockSize = sf.getBlockSize();
        return (availCount * blockSize>= updateSize);
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExistFile(String strFile) {
        File f = new File(strFile);
        if (!f.exists()) {
            return false;
        }

        return true;
    }

    /**
     * 判断是否有SDCard
     */
    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 将Bitmap 保存在SDCard中
     * @param bitmap    bitmap 对象
     * @param quality   图片大小(值为[0...100])
     */
    public static int saveBmpToSDCard(Bitmap bitmap, int quality, String cachedir, String localFile) {
        // Return codes: -1 storage unmounted, -2 less than minFreeSpaceKb free, -3 output file
        // cannot be opened, -4 write or close fails, 0 success.
        float free_space = getFreeSpaceOnSDCard();
        if (free_space == -1){
            return -1;
        } else if (free_space < minFreeSpaceKb) {
            LogUtil.i("FileHelper", "saveBmpToSDCard: Low free space on sdcard, do not cache");
            return -2;
        }

        try {
            FileOutputStream out = new FileOutputStream(createCacheFile(cachedir, localFile));
            // Always encodes JPEG regardless of the name in localFile; quality is the 0 to 100
            // value Bitmap.compress expects.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            LogUtil.i("FileHelper", "FileNotFoundException: " + cachedir + localFile);
            return -3;
        } catch (IOException e) {
            LogUtil.i("FileHelper", "IOException: " + cachedir + localFile);
            return -4;
        }

        return 0;
    }

    /**
     * 将文件保存在SDCard中
     * @param is    文件输入流
     */
    public static void saveFileToSDCard(InputStream is, String cachedir, String localFile) {
        FileOutputStream fos = null;

        // The method takes over is: it is closed in the finally block on every path that reaches
        // the try, but left open on the low-space early return.
        if (is == null)
            return;

        if (getFreeSpaceOnSDCard() < minFreeSpaceKb){
            LogUtil.i("FileHelper", "saveFileToSDCard: Low free space on sdcard, do not cache");
            return;
        }

        LogUtil.i("FileHelper", "saveFileToSDCard: " + cachedir + localFile);

        try {
            fos = new FileOutputStream(createCacheFile(cachedir, localFile));
            byte[] buffer = new byte[1024];
            int len;
            // Errors inside the copy are only logged, so the caller cannot tell success from
            // failure.
            while((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (FileNotFoundException e) {
            LogUtil.i("FileHelper", "saveFileToSDCard: FileNotFoundException");
            LogUtil.i("FileHelper", cachedir + localFile);
        } catch (IOException e) {
            LogUtil.i("FileHelper", "saveFileToSDCard: IOException");
            LogUtil.i("FileHelper", cachedir + localFile);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
