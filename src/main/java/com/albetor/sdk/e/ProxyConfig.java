/*
 * Shares one process-wide Proxy through a static getter, so every caller reads the same field.
 */
package com.albetor.sdk.e;

import java.net.Proxy;

/**
 * The proxy OkHttp3Instrumentation puts into new clients; null (none).
 */
public class ProxyConfig {
    private static Proxy proxy;

    public static Proxy getProxy() {
        return proxy;
    }
}
