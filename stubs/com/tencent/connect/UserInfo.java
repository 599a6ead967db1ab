/*
 * Stand-in for the QQ open SDK (not served): the user-info call. QQ is an absent app and there is no
 * QQ account here, so the call answers with an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    /**
     * Both arguments are ignored and no request is ever made.
     */
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError("未安装QQ"));
    }
}
