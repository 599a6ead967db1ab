/*
 * Stand-in for OkGo 2.x's com.lzy.okgo.model.HttpHeaders (not served): headers added to every request.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is stored as given, where OkGo's class skips it; okhttp3 rejects a
        // null header value when the request is built.
        headersMap.put(key, value);
    }

    public void put(HttpHeaders headers) {
        if (headers != null) headersMap.putAll(headers.headersMap);
    }
}
