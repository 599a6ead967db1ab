/*
 * Wraps the OSS result of a completed multipart upload and exposes only the ETag and the request
 * id.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

/**
 * What the server answered to a completed multipart upload.
 */
public class UploadResult {

    private final CompleteMultipartUploadResult result;

    public UploadResult(CompleteMultipartUploadResult result) {
        this.result = result;
    }

    public String getETag() {
        return result.getETag();
    }

    public String getRequestId() {
        return result.getRequestId();
    }
}
