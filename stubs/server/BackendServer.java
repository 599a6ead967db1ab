/*
 * Stand-in for the app's backend (the hosts *.example), which can't be had here: a small HTTP server on
 * loopback (the JDK's com.sun.net.httpserver) that answers the paths the app calls with the
 * {code, msg, data} envelope the app parses, from its own state and the seed data in seed/ beside
 * this file. Each area of the app registers its paths from its own *Routes class. Requests reach it
 * through the OkGo stand-in's "server.url" setting, plain-http fetches through the JVM's http proxy.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    /** One path's answer: the envelope's data, an {@link Reply} for anything else. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A request with its query, form and multipart fields merged into params, and its uploaded files. */
    public static class Request {
        public String method;
        public String path;
        public String host;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** A reply outside the envelope: an error code with its message, or raw bytes. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public static final File HOME = new File(System.getProperty("server.home", "stubs/server"));

    /** Files the server holds (uploads and seed files), by name; served under /files/. */
    public final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    /** Any state a routes class keeps, by name. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer http;

    public BackendServer() throws IOException {
        File files = new File(HOME, "files");
        File[] list = files.listFiles();
        if (list != null) {
            for (File f : list) {
                // Seed files and later uploads are held only in memory here, so uploads are gone
                // when the server stops, unlike a real file store.
                stored.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
        CoreRoutes.register(this);
        WebRoutes.register(this);
        ShareRoutes.register(this);
        MessageRoutes.register(this);
        VideoRoutes.register(this);
        DetailRoutes.register(this);
        RecordRoutes.register(this);
        UpdateRoutes.register(this);
        FrescoRoutes.register(this);
    }

    /** The seed data file seed/NAME.json beside this file. */
    public static JSONObject seed(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "seed/" + name + ".json").toPath()), StandardCharsets.UTF_8));
    }

    public void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    public static Reply error(int code, String msg) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", "");
        return new Reply(200, "application/json; charset=utf-8", envelope.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }

    /** The base URL of this server, e.g. http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A URL under which this server hands out one of its stored files. */
    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            reply = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    Reply dispatch(Request request) throws Exception {
        String path = request.path.toLowerCase();
        if (path.startsWith("/files/")) {
            byte[] bytes = stored.get(request.path.substring("/files/".length()));
            return bytes == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : raw(contentType(request.path), bytes);
        }
        Handler handler = routes.get(path);
        if (handler == null) {
            handler = routes.get(request.host + path);
        }
        if (handler == null) {
            System.out.println("[server] no route " + request.method + " " + request.host + request.path);
            return new Reply(404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
        }
        Object data = handler.handle(request);
        if (data instanceof Reply) {
            return (Reply) data;
        }
        JSONObject envelope = new JSONObject(true);
        envelope.put("code", 200);
        envelope.put("msg", "ok");
        envelope.put("data", data);
        return raw("application/json; charset=utf-8", JSON.toJSONString(envelope, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestURI().getHost();
        request.host = host != null ? host : String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        request.body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(request.body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                request.files.put(name.group(1), bytes);
                request.fileNames.put(name.group(1), file.group(1));
            } else {
                request.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java server.BackendServer [port] */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[server] listening on " + server.url());
    }
}
