/*
 * Builds OkHttp clients or builders with the proxy from ProxyConfig.getProxy() applied; when it
 * returns null, OkHttp's default proxy handling is left as is.
 */
package com.albetor.sdk.instrumentation;

import okhttp3.OkHttpClient;

import com.albetor.sdk.e.ProxyConfig;

import java.net.Proxy;

public class OkHttp3Instrumentation {
    public static OkHttpClient newOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Proxy proxy = ProxyConfig.getProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder.build();
    }

    /**
     * Returns the builder unbuilt so callers can add settings before build(); a later proxy() call
     * replaces this one.
     */
    public static OkHttpClient.Builder newOkHttpClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Proxy proxy = ProxyConfig.getProxy();
        if (proxy != null) {
            builder.proxy(proxy);
        }
        return builder;
    }
}
