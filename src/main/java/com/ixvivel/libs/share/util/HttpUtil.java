/*
 * Blocking GET helper: builds a query string from the map and reads the whole body as UTF-8. Any
 * exception yields null, and it must run off the main thread.
 */
package com.ixvivel.libs.share.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步GET请求，返回响应内容，失败时返回null
 */
public class HttpUtil {

    public static String get(String url, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are URL-encoded. For example, {q: "a b", n: "1"} gives ?q=a+b&n=1,
                // in the map's iteration order. The url must carry no query of its own, because
                // "?" always comes first.
                query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            // getInputStream throws for error statuses, which ends in the null return.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
