/*
 * Turns an upload's end into queued Runnables posted to an UploadHandler. There is one queue for
 * success and one for failure, and MultiPartUploader calls onSuccess or onFailure when the OSS
 * task ends.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * The end of an upload. Subclasses queue work with addCallback; the super onSuccess/onFailure post
 * the queued work for that outcome to the handler's thread.
 */
public class UploadCallback<Request, Result> {

    private final UploadHandler handler;
    private final List<Runnable> successCallbacks = new ArrayList<>();
    private final List<Runnable> failureCallbacks = new ArrayList<>();

    public UploadCallback(UploadHandler handler) {
        this.handler = handler;
    }

    /** Runs the callback on either outcome. */
    public UploadCallback<Request, Result> addCallback(Runnable callback) {
        return addCallback(callback, callback);
    }

    /**
     * A null argument is skipped, so passing null for one outcome queues work only for the other.
     */
    public UploadCallback<Request, Result> addCallback(Runnable onSuccess, Runnable onFailure) {
        if (onSuccess != null) {
            successCallbacks.add(onSuccess);
        }
        if (onFailure != null) {
            failureCallbacks.add(onFailure);
        }
        return this;
    }

    /**
     * Ignores the request and result; a subclass that overrides this must call super for the
     * queued success work to run.
     */
    public void onSuccess(Request request, Result result) {
        post(successCallbacks);
    }

    public void onFailure(Request request, ClientException clientException, ServiceException serviceException) {
        post(failureCallbacks);
    }

    /**
     * Only the list for the outcome that happened is cleared, so work queued for the other outcome
     * stays queued.
     */
    private void post(List<Runnable> callbacks) {
        for (Runnable callback : callbacks) {
            handler.post(callback);
        }
        callbacks.clear();
    }
}
