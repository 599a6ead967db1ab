/*
 * Eager singleton holding one ShareCallback. A new setter call replaces it, and the two CallBack
 * methods do nothing while none is set.
 */
package com.ixvivel.libs.share.callback;

/**
 * 保存当前分享的回调，分享平台返回结果时通知它
 */
public class ShareCallbackManager {
    private static ShareCallbackManager instance = new ShareCallbackManager();
    private ShareCallback callback;

    public static ShareCallbackManager getInstance() {
        return instance;
    }

    public void setShareCallBackListener(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the calling thread, and the callback stays registered afterwards.
     */
    public void CallBackSucceed() {
        if (callback != null) {
            callback.shareSucceed();
        }
    }

    public void CallBackErr() {
        if (callback != null) {
            callback.shareErr();
        }
    }
}
