/*
 * Relays OSS progress events by posting queued Runnables to an UploadHandler, so that they run on
 * that handler's looper. The sizes in each event are ignored here.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Upload progress. Subclasses queue work with addCallback; the super onProgress posts it to the
 * handler's thread.
 */
public class ProgressCallback<T> implements OSSProgressCallback<T> {

    private final UploadHandler handler;
    /**
     * Each queued Runnable is posted once, on the next progress event. The list is then cleared,
     * and later events post nothing until more work is added.
     */
    private final List<Runnable> callbacks = new ArrayList<>();

    public ProgressCallback(UploadHandler handler) {
        this.handler = handler;
    }

    public ProgressCallback<T> addCallback(Runnable callback) {
        callbacks.add(callback);
        return this;
    }

    @Override
    public void onProgress(T request, long currentSize, long totalSize) {
        for (Runnable callback : callbacks) {
            handler.post(callback);
        }
        callbacks.clear();
    }
}
