/*
 * Eagerly created singleton holding one authorization listener. Each set replaces the previous
 * listener, and null clears it.
 */
package com.ixvivel.libs.share.auth;

/**
 * 保存当前授权登录的回调
 */
public class AuthCallbackManager {
    private static AuthCallbackManager instance = new AuthCallbackManager();
    private AuthCallBackListener listener;

    public static AuthCallbackManager getInstance() {
        return instance;
    }

    public void setAuthCallBackListener(AuthCallBackListener listener) {
        this.listener = listener;
    }
}
