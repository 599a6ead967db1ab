/*
 * Wraps OkGo as a process-wide helper. One instance configures the shared client: init,
 * interceptors, logging and common headers. Static methods build GET, POST and download requests.
 * Signed requests pass their parameters through customSignRequestParams, which merges the static
 * commonParams and adds a signature made by SignUtils from the static appKey and appSecret, so
 * setAppkeyandAppsecret and addCommonParams must run before those requests. Responses reach
 * callers through ResponseCallback, which adds the caller's requestCode to each callback. The
 * CustomFixedParams methods skip signing and common parameters and send the parameters exactly as
 * given.
 */
package com.ixvivel.cache;

import android.app.Application;

import okhttp3.Interceptor;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.ixvivel.cache.callback.ResponseCallback;
import com.ixvivel.cache.callback.ResponseListener;
import com.ixvivel.cache.log.LoggingInterceptor;
import com.ixvivel.cache.sign.SignUtils;

/**
 * 封装的okgo
 *
 * 1、提供单例
 * 2、支持配置公共请求头，请求参数
 * 3、对get、post请求封装
 */

public class HttpHelper {
    /**
     * Static, so every request signs with the last values passed to setAppkeyandAppsecret; while
     * unset they are null, and StringBuilder appends them to the signature string as the text
     * "null".
     */
    private static String appKey,appSecret;
    /**
     * Null until addCommonParams first runs; merged only by the signing methods, never by the
     * CustomFixedParams requests.
     */
    private static HttpParams commonParams;
    private OkGo okGo;

    /**
     * Private so the only instance is the one SingletonHolder creates; it keeps OkGo's shared
     * instance for the configuration methods.
     */
    private HttpHelper() {
        okGo = OkGo.getInstance();
    }

    /**
     * 生成签名
     */
    public static HttpParams customSignRequestParams(HttpParams params) {
        // A null argument is replaced by a new HttpParams, so callers may pass null; otherwise the
        // given object is modified in place and returned.
        if (null == params) {
            params = new HttpParams();
        }
        params.put("rstr", System.currentTimeMillis() + "");
        params.put("retype", "2");
        if (commonParams != null) {
            params.put(commonParams);
        }
        // The signature covers everything added so far, including rstr, retype and the common
        // parameters; sign and fkey are added afterwards and are not part of the signed string.
        params.put("sign", SignUtils.getSignatureWithSecret(appKey,appSecret, params));
        params.put("fkey", appKey);
        return params;
    }

    /**
     * The fkey argument selects the scheme: 1 signs with getSignature and stores the result as
     * sign; 2, 3 and 5 sign with getSignatureWithSecret and add an fkey value; any other value
     * returns the parameters merged but unsigned. Unlike the one-argument overload, no rstr or
     * retype is added here.
     */
    public static HttpParams customSignRequestParams(HttpParams params, int fkey) {
        if (null == params) {
            params = new HttpParams();
        }
        if (commonParams != null) {
            params.put(commonParams);
        }
        String sign = "";
        String fkeyStr = "";
        // For mode 1 the parameter name is sign, and the put after the branches stores the
        // signature under it.
        if (fkey == 1) {
            sign = SignUtils.getSignature(appKey,appSecret, params);
            fkeyStr = "sign";
        } else if (fkey == 2) {
            // Mode 2 signs with the configured key and secret but sends a fixed fkey value instead
            // of appKey.
            sign = SignUtils.getSignatureWithSecret(appKey,appSecret, params);
            fkeyStr = "fkey";
            params.put("sign", sign);
            params.put(fkeyStr, "FKEY_PLACEHOLDER");
            return params;
        } else if (fkey == 3) {
            sign = SignUtils.getSignatureWithSecret(appKey,appSecret, params);
            fkeyStr = "fkey";
            params.put("sign", sign);
            params.put(fkeyStr, appKey);
            return params;
        } else if (fkey == 5) {
            // Mode 5 ignores the configured appKey and appSecret, signs with fixed strings and
            // sends the fixed key as fkey.
            sign = SignUtils.getSignatureWithSecret("APP_KEY_PLACEHOLDER","APP_SECRET_PLACEHOLDER", params);
            fkeyStr = "fkey";
            params.put("sign", sign);
            params.put(fkeyStr, "APP_KEY_PLACEHOLDER");
            return params;
        } else {
            // Other modes, e.g. 0 or 4, leave the request unsigned apart from the merged common
            // parameters.
            return params;
        }
        // Reached only by mode 1, since every other branch returns early.
        params.put(fkeyStr, sign);
        return params;
    }

    /**
     * params must not be null here, because put runs before the overload's null check. Adding rstr
     * and retype first puts them inside the mode 3 signature, which gives the same result as the
     * one-argument overload.
     */
    public static HttpParams customSignRequestParamsEC(HttpParams params) {
        params.put("rstr", System.currentTimeMillis() + "");
        params.put("retype", "2");
        params = customSignRequestParams(params, 3);
        return params;
    }

    /**
     * 下载
     */
    public static void download(String url, HttpParams params, FileCallback callback) {
        ((GetRequest) new GetRequest(url)
                .readTimeOut(2 * 60 * 1000)//设置读取时间
                .params(params)).execute(callback);
    }

    /**
     * Like the overload above, but tagged so that cancelTag with the same object can stop the
     * download. The read timeout is 2 * 60 * 1000 = 120000 ms, and the parameters are sent
     * unsigned.
     */
    public static void download(String url, HttpParams params, FileCallback callback, Object tag) {
        ((GetRequest) new GetRequest(url)
                .readTimeOut(2 * 60 * 1000)//设置读取时间
                .tag(tag)
                .params(params)).execute(callback);
    }

    /**
     * 获取HttpHelper的单例（静态内部类单例模式）
     */
    public static HttpHelper getInstance() {
        // The holder class is loaded, and the instance is created, only on the first call here.
        return SingletonHolder.instance;
    }

    /**
     * get请求
     */
    public static GetRequest get(String url) {
        // Builds a bare request with no signing and no common parameters; the typed overloads
        // below sign first.
        return new GetRequest(url);
    }

    /**
     * All three GET overloads sign with mode 1, so no rstr or retype is sent; only this overload
     * sets a cache mode and key.
     */
    public static void get(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseListener listener) {
        params = customSignRequestParams(params, 1);
        GetRequest getRequest = get(url).params(params).cacheMode(cacheMode).cacheKey(cacheKey);
        getRequest.execute(new ResponseCallback(requestCode, listener));
    }

    public static void get(String url, HttpParams params, int requestCode, ResponseListener listener) {
        params = customSignRequestParams(params, 1);
        GetRequest getRequest = get(url).params(params);
        getRequest.execute(new ResponseCallback(requestCode, listener));
    }

    public static void get(String url, HttpParams params, int requestCode, ResponseListener listener, Object tag) {
        params = customSignRequestParams(params, 1);
        // The tag lets cancelTag abort this request.
        GetRequest getRequest = get(url).params(params).tag(tag);
        getRequest.execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * 取消此任务
     */
    public void cancelTag(Object tag) {
        // Cancels every request that carries this tag, such as those from the tagged get, post and
        // download overloads.
        okGo.cancelTag(tag);
    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        okGo.cancelAll();
    }

    /**
     * post请求
     */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /**
     * Post请求，带自定义回调
     * <br>
     *
     * @param url         请求url
     * @param params      请求参数
     * @param requestCode 请求码
     * @param listener    回调事件
     * @param tag         取消tag
     */
    public static void post(String url, HttpParams params, int requestCode, ResponseListener listener, Object tag) {
        // Signs with mode 1, as the GET overloads do.
        params = customSignRequestParams(params, 1);
        PostRequest postRequest = post(url).params(params).tag(tag);
        postRequest.execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * Post请求，带自定义回调
     * <br>
     *
     * @param url         请求url
     * @param params      请求参数
     * @param requestCode 请求码
     * @param listener    回调事件
     */
    public static void post(String url, HttpParams params, int requestCode, ResponseListener listener) {
        params = customSignRequestParams(params, 1);
        PostRequest postRequest = post(url).params(params);
        postRequest.execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * Post请求，带自定义回调
     * <br>
     *
     * @param url         请求url
     * @param params      请求参数
     * @param requestCode 请求码
     * @param cacheMode   缓存类型
     * @param cacheKey    缓存key
     * @param listener    回调事件
     */
    public static void post(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseListener listener) {
        params = customSignRequestParams(params, 1);
        PostRequest postRequest = post(url).params(params).cacheMode(cacheMode).cacheKey(cacheKey);
        postRequest.execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * 自定义固定参数提交
     */
    public static void getCustomFixedParams(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseListener listener) {
        get(url).params(params).cacheMode(cacheMode).cacheKey(cacheKey).execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * 自定义固定参数提交
     */
    public static void getCustomFixedParams(String url, HttpParams params, int requestCode, ResponseListener listener) {
        get(url).params(params).execute(new ResponseCallback(requestCode, listener));
    }


    /**
     * Post请求，自定义固定的请求参数
     */
    public static void postCustomFixedParams(String url, HttpParams params, int requestCode, CacheMode cacheMode, String cacheKey, ResponseListener listener) {
        // Parameters go out exactly as given: no signature, timestamp or common parameters are
        // added.
        post(url).params(params).cacheMode(cacheMode).cacheKey(cacheKey).execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * Post请求，自定义固定的请求参数
     */
    public static void postCustomFixedParams(String url, HttpParams params, int requestCode, ResponseListener listener) {
        post(url).params(params).execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * Post请求，自定义固定的请求参数
     */
    public static void postCustomFixedParams(String url, HttpParams params, int requestCode, ResponseListener listener, Object tag) {
        post(url).params(params).tag(tag).execute(new ResponseCallback(requestCode, listener));
    }

    /**
     * 添加公共的请求参数
     */
    public HttpHelper addCommonParams(HttpParams params) {
        // Created lazily. Later calls add to the same set, which is static and therefore shared by
        // all signed requests.
        if (commonParams == null) {
            commonParams = new HttpParams();
        }
        commonParams.put(params);
        return this;
    }

    /**
     * 获取OKGO实体类
     */
    public OkGo getOkgo() {
        return okGo;
    }

    /**
     * 持有HttpHelper的单例对象
     */
    private static class SingletonHolder {
        private static HttpHelper instance = new HttpHelper();
    }

    /**
     * 获取公共的请求参数
     */
    public HttpParams getCommonParams() {
        // Null until addCommonParams has been called.
        return commonParams;
    }

    /**
     * 初始化方法
     */
    public HttpHelper init(Application app) {
        // Returns this so configuration calls can be chained, e.g.
        // getInstance().init(app).setAppkeyandAppsecret(k, s).
        OkGo.init(app);
        return this;
    }

    /**
     * Stores the values in the static fields read by every signing method; requests that were
     * already signed keep their old signature.
     */
    public HttpHelper setAppkeyandAppsecret(String key, String secret) {
        appKey=key;
        appSecret = secret;
        return this;
    }

    /**
     * 增加拦截器
     */
    public HttpHelper addInterceptor(Interceptor interceptor) {
        // Added through OkGo.addInterceptor, unlike the logging interceptor in debug, which goes
        // onto the client builder.
        okGo.addInterceptor(interceptor);
        return this;
    }

    /**
     * 开启框架调试模式，isDebugEnabled为true时才开启调试模式
     *
     * @param debugTag       日志的TAG
     * @param isDebugEnabled 是否开启调试模式
     */
    public HttpHelper debug(String debugTag, boolean isDebugEnabled) {
        // When false nothing is added and logging stays off; when true, the body level is used and
        // OkGo's own log is enabled.
        if (isDebugEnabled) {
            debug(debugTag, LoggingInterceptor.Level.BODY, true);
        }
        return this;
    }

    /**
     * 开启框架调试模式，设置日志打印规则
     *
     * @param debugTag          日志的TAG
     * @param level             日志打印级别
     * @param isShowHttpHeaders 是否开启OkGo自身的日志
     */
    public HttpHelper debug(String debugTag, LoggingInterceptor.Level level, boolean isShowHttpHeaders) {
        LoggingInterceptor loggingInterceptor = new LoggingInterceptor(debugTag);
        //log打印级别，决定了log显示的详细程度，共有四个级别：NONE、BASIC、HEADERS、BODY
        loggingInterceptor.setPrintLevel(level);
        // Each call adds another interceptor to the client builder, so calling debug twice logs
        // every request twice.
        okGo.getOkHttpClientBuilder().addInterceptor(loggingInterceptor);
        OkLogger.debug(isShowHttpHeaders);
        return this;
    }

    /**
     * 获取公共请求头
     */
    public HttpHeaders getCommonHeader() {
        return okGo.getCommonHeaders();
    }

    /**
     * 添加公共的请求头
     */
    public HttpHelper addCommonHeader(HttpHeaders headers) {
        // Null headers are ignored instead of being passed to OkGo.
        if (headers != null) {
            okGo.addCommonHeaders(headers);
        }
        return this;
    }
}
