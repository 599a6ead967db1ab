/*
 * Starts multipart uploads of local files through the OSS client and adapts its completion
 * callback to UploadCallback. Each upload returns an UploadTaskHandle whose paused flag suppresses
 * the failure that cancelling produces. The callback address is read when each upload starts, so
 * it must be set before calling asyncMultiPartUpload.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads local files in parts into one bucket. With a callback address set, the storage server
 * calls it once an upload completes.
 */
public class MultiPartUploader {

    private final OSS oss;
    private final String bucket;
    /**
     * A null or empty value means no server callback parameters are attached to the request.
     */
    private String callbackAddress;

    public MultiPartUploader(OSS oss, String bucket) {
        this.oss = oss;
        this.bucket = bucket;
    }

    public void setCallbackAddress(String callbackAddress) {
        this.callbackAddress = callbackAddress;
    }

    public UploadTaskHandle asyncMultiPartUpload(String objectKey, String localFile, final UploadCallback<UploadRequest, UploadResult> callback,
            ProgressCallback<UploadRequest> progressCallback) {
        UploadRequest request = new UploadRequest(bucket, objectKey, localFile);
        request.setProgressCallback(progressCallback);
        if (callbackAddress != null && callbackAddress.length() > 0) {
            Map<String, String> callbackParam = new HashMap<>();
            callbackParam.put("callbackUrl", callbackAddress);
            // The ${bucket}, ${object} and ${size} placeholders are OSS callback variables; the
            // storage server fills them in, not this code.
            callbackParam.put("callbackBody", "bucket=${bucket}&object=${object}&size=${size}");
            request.setCallbackParam(callbackParam);
        }
        // A one-element final array lets the anonymous callback read the handle, which only exists
        // after asyncMultipartUpload returns.
        final UploadTaskHandle[] handle = new UploadTaskHandle[1];
        handle[0] = new UploadTaskHandle(oss.asyncMultipartUpload(request, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                // The cast holds because the request given to the OSS client is always the
                // UploadRequest built above.
                callback.onSuccess((UploadRequest) request, new UploadResult(result));
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                // A cancelled task reports a failure, so that report is dropped once the handle is
                // paused. A failure that arrives before handle[0] has been assigned is always
                // reported.
                if (handle[0] == null || !handle[0].isPaused()) {
                    callback.onFailure((UploadRequest) request, clientException, serviceException);
                }
            }
        }));
        return handle[0];
    }
}
