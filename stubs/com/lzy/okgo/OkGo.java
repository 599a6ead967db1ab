/*
 * Stand-in for OkGo 2.x's com.lzy.okgo.OkGo (not served): the shared okhttp3 client settings, common
 * headers and cancelling by tag. Requests go out through okhttp3 for real (see request.BaseRequest).
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.HttpHeaders;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
    private final Dispatcher dispatcher = new Dispatcher();
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private Handler delivery;
    private Application context;

    private OkGo() {
        // No timeouts are set, so okhttp3's own defaults apply, where OkGo 2.x sets 60 seconds for
        // connect, read and write.
        okHttpClientBuilder.dispatcher(dispatcher);
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static void init(Application app) {
        INSTANCE.context = app;
    }

    public OkHttpClient.Builder getOkHttpClientBuilder() {
        return okHttpClientBuilder;
    }

    /** A client from the current settings; all share one dispatcher and connection pool. */
    public OkHttpClient getOkHttpClient() {
        return okHttpClientBuilder.build();
    }

    /** Callbacks are delivered on the main thread. */
    public Handler getDelivery() {
        if (delivery == null) delivery = new Handler(Looper.getMainLooper());
        return delivery;
    }

    public OkGo addInterceptor(Interceptor interceptor) {
        okHttpClientBuilder.addInterceptor(interceptor);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public void cancelTag(Object tag) {
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public void cancelAll() {
        dispatcher.cancelAll();
    }
}
