package com.ixvivel.libs.share.auth;

/**
 * 授权登录回调
 */
public interface AuthCallBackListener {
}
