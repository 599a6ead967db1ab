/*
 * Keeps one shared instance that clears Fresco's image pipeline caches, either whole or for one
 * URL in memory, on disk or both, and stores three int resource values set through chainable
 * setters.
 */
package com.ixvivel.jkyimage.cache;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

public class ImageCacheManager {

    public int loadingRes;
    public int errorRes;
    public int retryRes;

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The instance is built once, when getInstance first loads this holder class, since the JVM
     * initializes a class only once.
     */
    private static class InstanceHolder {
        private static final ImageCacheManager instance = new ImageCacheManager();
    }

    public void clearAllCaches() {

        Fresco.getImagePipeline().clearCaches();
    }

    public void clearAllCaches(String imgUrl) {

        // A null URL is mapped to an empty string so Uri.parse is never handed null.
        imgUrl = imgUrl == null ? "" : imgUrl;
        Fresco.getImagePipeline().evictFromCache(Uri.parse(imgUrl));
    }

    public void clearDiskCaches() {

        Fresco.getImagePipeline().clearDiskCaches();
    }

    public void clearDiskCaches(String imgUrl) {

        imgUrl = imgUrl == null ? "" : imgUrl;
        Fresco.getImagePipeline().evictFromDiskCache(Uri.parse(imgUrl));
    }

    public void clearMemoryCaches() {

        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public void clearMemoryCaches(String imgUrl) {

        imgUrl = imgUrl == null ? "" : imgUrl;
        Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(imgUrl));
    }

    /**
     * Each setter returns this so calls chain, as in
     * getInstance().setLoadingRes(a).setErrorRes(b).
     */
    public ImageCacheManager setErrorRes(int error) {
        this.errorRes = error;
        return this;
    }

    public ImageCacheManager setLoadingRes(int loading) {
        this.loadingRes = loading;
        return this;
    }

    public ImageCacheManager setRetryRes(int retry) {
        this.retryRes = retry;
        return this;
    }
}
