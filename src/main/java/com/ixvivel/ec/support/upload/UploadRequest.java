/*
 * Multipart upload request carrying a local file path; getLocalFile returns the path passed as
 * localFile.
 */
package com.ixvivel.ec.support.upload;

import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

/**
 * A multipart upload of one local file to bucket/objectKey.
 */
public class UploadRequest extends MultipartUploadRequest<UploadRequest> {

    public UploadRequest(String bucketName, String objectKey, String localFile) {
        super(bucketName, objectKey, localFile);
    }

    public String getLocalFile() {
        return getUploadFilePath();
    }
}
