/*
 * Wraps the OSS task of one upload so it can be cancelled, and records that the cancel was a pause
 * so MultiPartUploader suppresses the failure callback.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

/**
 * A running upload. A paused upload stops and reports neither success nor failure; starting it
 * again uploads the file anew.
 */
public class UploadTaskHandle {

    private final OSSAsyncTask task;
    /**
     * Volatile because pause runs on the caller's thread while isPaused is read from the OSS
     * callback thread.
     */
    private volatile boolean paused;

    UploadTaskHandle(OSSAsyncTask task) {
        this.task = task;
    }

    public void pause() {
        // The flag is set before cancel so the failure that cancelling triggers already sees it.
        paused = true;
        task.cancel();
    }

    boolean isPaused() {
        return paused;
    }
}
