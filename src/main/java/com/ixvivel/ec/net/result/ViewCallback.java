package com.ixvivel.ec.net.result;

import android.view.View;

/**
 * Screen-side contract; ResponseHelper.success drives the state and handle methods from a parsed
 * ApiResponse.
 */
public interface ViewCallback {

    void showToast(String message);

    void showToast(int msgId);

    void showToastIcon(String message);

    void doClickAction(int buttonId);

    <T extends View> T find(int id);

    <T extends View> T find(View v, int id);

    void click(int id);

    void click(View v);

    void click(View v, int id);

    void showLoading();

    void dismissLoading();

    /**
     * Called for code 200 right before handleJson, for cached data too.
     */
    void showStateContentView();

    /**
     * Used for codes 5000 and 5001, on fresh data only.
     */
    void showStateHint(String message);

    void showStateEmpty();

    void showStateError();

    void showStateLoading();

    /**
     * 更多状态信息，用于json解析
     * @param json      json 数据
     * @param rid       请求码
     */
    void handleJson(String json, int rid, boolean isCache);

    /**
     * 响应400，用于各个子界面自己处理
     * @param message   错误提示信息
     * @param rid       请求码
     */
    void handleResult400(String message, int rid);

    /**
     * 基类json解析错误处理
     * @param rid   请求码
     */
    void handleBaseJsonException(int rid);
}
