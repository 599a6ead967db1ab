/*
 * Handler bound to a given looper; UploadCallback and ProgressCallback post their queued work to
 * it.
 */
package com.ixvivel.ec.support.upload;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the upload callbacks' queued work on its looper.
 */
public class UploadHandler extends Handler {

    public UploadHandler(Looper looper) {
        super(looper);
    }
}
