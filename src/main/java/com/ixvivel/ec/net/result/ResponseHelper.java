/*
 * Turns network results into feedback for the user. error picks a long toast message from the HTTP
 * status when a response exists, and otherwise from the exception type. success parses the body
 * into ApiResponse and sends it to the ViewCallback according to its code. For cached bodies only
 * a 200 result is passed on, so cached data never raises error prompts.
 */
package com.ixvivel.ec.net.result;

import android.content.Context;

import okhttp3.Response;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixvivel.cache.model.ApiResponse;
import com.ixvivel.libs.util.ToastUtil;

import java.net.UnknownHostException;
import java.util.Locale;
import java.net.SocketTimeoutException;

public class ResponseHelper {

    /**
     * 错误处理
     * @param context   上下文
     * @param response  服务器响应
     * @param e         异常
     */
    public static void error(Context context, Response response, Exception e) {
        String message;
        // A response takes priority: when it is non-null the exception is ignored and only the
        // status code counts, so a 500 falls to default and shows "(500)" in the message.
        if (response != null) {
            switch (response.code()) {
                case 404:
                    message = "找不到服务器地址";
                    break;
                case 408:
                    message = "请求链接超时";
                    break;
                case 503:
                    message = "服务器维护,请稍后重试";
                    break;
                case 502:
                    message = "错误网关";
                    break;
                case 504:
                    message = "网关超时";
                    break;
                default:
                    message = String.format(Locale.getDefault(), "服务器异常(%d),请稍后重试", response.code());
                    break;
            }
        } else {
            // Having neither a response nor an exception is treated as having no network at all.
            if (e == null) {
                message = "加载失败，请设置网络";
            } else {
                if (e instanceof UnknownHostException) {
                    message = "网络连接失败";
                } else if (e instanceof SocketTimeoutException) {
                    message = "请求链接超时";
                } else {
                    message = "网络加载较慢";
                }
            }
        }
        ToastUtil.showToastLong(context, message);
    }

    /**
     * 成功处理
     * @param response      服务器数据
     * @param rid           请求码
     * @param callback      ViewCallback
     * @param isCache       是否为缓存数据
     */
    public static ApiResponse success(String response, int rid, ViewCallback callback, boolean isCache) {
        ApiResponse apiResponse;
        try {
            apiResponse = JSONObject.parseObject(response, ApiResponse.class);
        } catch (JSONException e) {//返回json解析异常，请求失败

            // Parse failures call handleBaseJsonException only for live responses; a bad cached
            // body just returns null without telling the callback.
            if (!isCache && callback != null) callback.handleBaseJsonException(rid);
            return null;
        }
        // parseObject can yield null without throwing, and that is handled the same way as a parse
        // failure.
        if (apiResponse == null) {
            if (!isCache && callback != null) callback.handleBaseJsonException(rid);
            return null;
        }
        if (callback != null) {
            int code = apiResponse.getCode();
            switch (code) {
                case 200:
                    callback.showStateContentView();
                    // Only code 200 reaches handleJson, with isCache passed through.
                    callback.handleJson(apiResponse.getData(), rid, isCache);
                    break;
                case 400:
                    if (!isCache)
                        callback.handleResult400(apiResponse.getMsg(), rid);
                    break;
                // Case 5000 has no statements and falls through, so it is handled exactly like
                // 5001.
                case 5000:

                case 5001:
                    if (!isCache) callback.showStateHint(apiResponse.getMsg());
                    break;
                default:
                    if (!isCache) callback.showToast(apiResponse.getMsg());
                    break;
            }
        }
        // The parsed response is returned even when callback is null or the code is not 200, so
        // callers can still check the code themselves.
        return apiResponse;
    }
}
