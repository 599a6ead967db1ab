/*
 * Two-outcome listener that ShareCallbackManager invokes on success or failure.
 */
package com.ixvivel.libs.share.callback;

/**
 * 分享结果回调
 */
public interface ShareCallback {
    void shareSucceed();

    void shareErr();
}
