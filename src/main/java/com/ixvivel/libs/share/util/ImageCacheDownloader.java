/*
 * Downloads images into the share cache directory named by ShareConfig and reports through the two
 * callback interfaces. It works either on one icon (single mode) or on a list fetched one at a
 * time in order (multi mode). Each public entry point first sets the shared context, callback,
 * cachePath and mode. A cached file that still decodes is reused; otherwise downloadFile runs on a
 * new thread and posts a message to handler, which finishes the step on the handler's thread. All
 * of this state lives on the one singleton, so a new request replaces the callbacks, mode and
 * paths of any request still in progress. In single mode the downloaded icon is shrunk in place to
 * about 32 KB.
 */
package com.ixvivel.libs.share.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixvivel.libs.share.ShareConfig;
import com.ixvivel.libs.util.LogUtil;
import com.ixvivel.libs.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImageCacheDownloader {

    private static ImageCacheDownloader instance;
    /**
     * onDownload receives the number of images ready so far. finish receives the paths in URL
     * order. onError fires on the first failure, and the remaining URLs are not fetched.
     */
    public interface MultiImageCallback {
        void onDownload(int count);

        void finish(ArrayList<String> Paths);

        void onError();
    }

    public interface IconCallback {

        void finish(String Path);

        void error();
    }


    private MultiImageCallback multiCallback;
    private IconCallback iconCallback;

    private Context context;
    private List<String> imageUrls;
    /**
     * Cleared at the start of each multi request. The same list object is handed to finish, so it
     * changes if another request starts.
     */
    private ArrayList<String> downloadedPaths = new ArrayList<String>();
    private String cachePath;
    private String localPath;
    private String webIconUrl;
    /**
     * The value failed doubles as the message code for a failed download, and 0 is the success
     * code. While mode is idle, handler ignores failures.
     */
    private final int idle = 0;
    private final int failed = -1;
    private final int single = 1;
    private final int multi = 2;
    private int mode = idle;

    /**
     * Used when no web icon URL is given. It writes the app icon to a fixed name derived from the
     * app name, overwrites it on every call, and does not change mode.
     */
    private void saveAppIcon() {
        localPath = cachePath + "icon" + ShareConfig.getInstance(context).getAppName() + ".png";
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), ShareConfig.getInstance(context).getAppIcon());
        File file = new File(localPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                iconCallback.error();
                return;
            }
        }
        FileOutputStream out = null;
        try {
            // Scaled until its JPEG encoding fits within 32 KB, then written as PNG, for which the
            // quality argument 100 is ignored.
            bmp = compressImage(bmp, 32);
            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            iconCallback.finish(localPath);
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            iconCallback.error();
        }
    }

    /**
     * Lazily creates the one shared instance. Its handler binds to the looper of the thread making
     * the first call, and that thread must have a looper.
     */
    public static ImageCacheDownloader getInstance() {
        if (instance == null) {
            synchronized (ImageCacheDownloader.class) {
                if (instance == null) {
                    instance = new ImageCacheDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Requires context to be set, since a null image returns the app icon at full size. Because
     * encoded size grows roughly with pixel area, each side is scaled by sqrt(target/size).
     * Example: kb 32 gives needSize 32768; a 131072-byte JPEG gives a ratio of 0.25 and a scale of
     * 0.5, halving each side. A source smaller than the target gets a scale above 1 and is
     * enlarged.
     */
    public Bitmap compressImage(Bitmap image, int kb) {
        if (image == null){
            return BitmapFactory.decodeResource(context.getResources(), ShareConfig.getInstance(context).getAppIcon());
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        int needSize = kb * 1024;
        float scale = (float) Math.sqrt(needSize / (float) baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap bg = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        baos.reset();
        bg.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        // Each pass scales the sides by 0.9, cutting the area to 81%, until the JPEG fits.
        while (baos.toByteArray().length > needSize) {
            matrix.setScale(0.9f, 0.9f);
            bg = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
            baos.reset();
            bg.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        return bg;
    }

    public void downloadImage(Context context, List<String> imageUrlList, MultiImageCallback callback) {
        mode = multi;
        this.multiCallback = callback;
        this.context = context;
        cachePath = ShareConfig.getInstance(context).getShareCachePath();
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Clears the paths from any earlier multi request before the first index is fetched.
        downloadedPaths.clear();
        imageUrls = imageUrlList;
        File f = new File(cachePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        // A null or empty list fails at once with onError and starts no download.
        if (imageUrlList == null || imageUrlList.size() <= 0) {
            ToastUtil.showToastLong(context, "图片下载失败");
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        downloadAt(0);

    }

    /**
     * An empty URL writes the app icon instead of downloading. Otherwise startSingleDownload
     * switches to single mode.
     */
    public void downloadWebIcon(Context dContext, String webUrl, IconCallback callback) {
        this.context = dContext;
        this.iconCallback = callback;
        this.webIconUrl = webUrl;
        cachePath = ShareConfig.getInstance(dContext).getShareCachePath();
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (TextUtils.isEmpty(webIconUrl)) {
            saveAppIcon();
        } else {
            startSingleDownload();
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Deletes the partly written file so that a later isValidImage check cannot find
                // it, then reports through the callback that matches the current mode.
                case failed:
                    if (mode == single) {
                        File file = new File((String) msg.obj);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (iconCallback != null) {
                            iconCallback.error();
                        }
                    } else if (mode == multi) {
                        File file = new File((String) msg.obj);
                        if (file.exists()) {
                            file.delete();
                        }
                        if (ImageCacheDownloader.this.multiCallback != null) {
                            ImageCacheDownloader.this.multiCallback.onError();
                        }
                    }
                    break;
                case 0:
                    if (mode == single) {
                        FileOutputStream out = null;
                        try {
                            // decodeFile returns null for an unreadable file. compressImage then
                            // returns the app icon, which is written over the downloaded file.
                            Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);
                            bitmap = compressImage(bitmap, 32);
                            out = new FileOutputStream(new File((String) msg.obj));
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();
                            iconCallback.finish((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }
                            iconCallback.error();
                        }
                    } else if (mode == multi) {
                        // 添加到下载记录中
                        downloadedPaths.add((String) msg.obj);

                        // Asks the media scanner to index the newly saved file.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.parse("file://" + msg.obj);
                        intent.setData(uri);
                        ImageCacheDownloader.this.context.sendBroadcast(intent);


                        if (multiCallback != null) {
                            multiCallback.onDownload(downloadedPaths.size());
                        }
                        // 比较数量
                        if (downloadedPaths.size() == imageUrls.size()) {
                            if (multiCallback != null) {
                                multiCallback.finish(downloadedPaths);
                            }
                        } else {
                            // Every earlier index already has a path, so the count equals the next
                            // index. Example: after 2 of 3 are done, downloadAt(2) is called.
                            downloadAt(downloadedPaths.size());
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * An index at or past the list size does nothing, which ends the recursion after the last
     * cached item.
     */
    private void downloadAt(final int index) {
        if (index < imageUrls.size()) {
            final String path = cachePath + getFileName(imageUrls.get(index));
            // A cached file is recorded synchronously and the method moves straight to the next
            // index. finish fires as soon as the count reaches the list size.
            if (isValidImage(path)) {
                // 添加文件到集合中
                downloadedPaths.add(path);
                // 回调下载进度
                if (multiCallback != null) {
                    multiCallback.onDownload(downloadedPaths.size());
                }
                // 比较数量
                if (downloadedPaths.size() == imageUrls.size()) {
                    // 回调完成下载
                    if (multiCallback != null) {
                        multiCallback.finish(downloadedPaths);
                    }
                }
                // 开始下载下一个
                downloadAt(index + 1);
            } else {
                // A URL with no scheme stops the whole batch with onError. Later URLs are not
                // attempted.
                if (!imageUrls.get(index).contains("http://") && !imageUrls.get(index).contains("https://")) {
                    ToastUtil.showToastShort(context, "图片链接格式错误");
                    if (ImageCacheDownloader.this.multiCallback != null) {
                        ImageCacheDownloader.this.multiCallback.onError();
                    }
                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            downloadFile(imageUrls.get(index), path);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Runs on a worker thread and reports only through handler messages that carry saveFilePath.
     * Connect times out after 30 s and read after 180 s.
     */
    private void downloadFile(String url, String saveFilePath) {
        InputStream connInputStream = null;
        FileOutputStream fos = null;
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(180 * 1000);
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            // Any status other than 200 is treated as a failure, and nothing is written to the
            // file.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                connInputStream = connection.getInputStream();
                File saveFile = new File(saveFilePath);
                fos = new FileOutputStream(saveFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = connInputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = saveFilePath;
                // Posted with a 100 ms delay, while the streams are closed in the finally block
                // after this call.
                handler.sendMessageDelayed(msg, 100);
            } else {
                LogUtil.e("dow err " + connection.getResponseCode());
                Message msg = new Message();
                msg.what = failed;
                msg.obj = saveFilePath;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = failed;
            msg.obj = saveFilePath;
            handler.sendMessage(msg);
            e.printStackTrace();
        } finally {
            try {
                if (connInputStream != null)
                    connInputStream.close();
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = failed;
                msg.obj = saveFilePath;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes only the bounds. An outWidth or outHeight of -1 means the file did not decode, so it
     * is deleted and will be fetched again. A missing file or any exception gives false.
     */
    private boolean isValidImage(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, opts);
                if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
                    file.delete();
                    LogUtil.e("图片损坏");
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private String buildIconFileName(String url) {
        return "icon" + url.substring(url.lastIndexOf("/") + 1);
    }

    private String getFileName(String url) {
        // With no '/', lastIndexOf returns -1, so the whole string is used. Any query string stays
        // in the name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * A valid cached icon is returned at once on the caller's thread, without being compressed
     * again.
     */
    private void startSingleDownload() {
        mode = single;
        localPath = cachePath + buildIconFileName(webIconUrl);
        if (isValidImage(localPath)) {
            iconCallback.finish(localPath);
            return;
        }
        if (!webIconUrl.contains("http://") && !webIconUrl.contains("https://")) {
            ToastUtil.showToastShort(context, "图片链接格式错误");
            iconCallback.error();
        } else {
            new Thread(new Runnable() {
                public void run() {
                    downloadFile(webIconUrl, localPath);
                }
            }).start();
        }
    }
}
