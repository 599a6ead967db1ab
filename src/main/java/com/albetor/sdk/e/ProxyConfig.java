package com.albetor.sdk.e;

import java.net.Proxy;

/**
 * The proxy OkHttp3Instrumentation puts into new clients; null (none) unless set.
 */
public class ProxyConfig {
    private static Proxy proxy;

    public static Proxy getProxy() {
        return proxy;
    }

    public static void setProxy(Proxy p) {
        proxy = p;
    }
}
