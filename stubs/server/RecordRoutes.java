/*
 * Part of the backend stand-in (see BackendServer): the paths of video record, check, credentials, part upload and
 * save. The upload credentials name an OSS-style storage endpoint that this class runs on its own loopback port,
 * as http://localhost:PORT: the Aliyun OSS SDK takes a host outside its own domains for the bucket's own domain and
 * sends /KEY to it. It answers initiate, upload part, complete and abort of a multipart upload. A completed object is stored as record_<key with '/' as '_'> and served under /files/.
 */
package server;

import com.alibaba.fastjson.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RecordRoutes {

    private RecordRoutes() {
    }

    static void register(BackendServer server) throws IOException {
        JSONObject seed = BackendServer.seed("record");
        Set<String> submittedMd5 = ConcurrentHashMap.newKeySet();
        Map<String, JSONObject> videos = new ConcurrentHashMap<>();
        AtomicInteger nextId = new AtomicInteger(1000);
        server.state.put("record.videos", videos);
        Storage storage = new Storage(server, seed.getJSONObject("sts").getString("bucket"));

        server.route("/v1/video/checkmd5", request -> {
            String md5 = request.param("video_md5");
            if (md5.isEmpty()) {
                return BackendServer.error(400, "视频校验失败");
            }
            if (submittedMd5.contains(md5)) {
                return BackendServer.error(400, "该视频已经上传过了");
            }
            return "";
        });
        server.route("/v1/video/submit", request -> {
            if (request.param("content").trim().length() < 5 || !request.files.containsKey("img")) {
                return BackendServer.error(400, "请完善视频信息");
            }
            String id = String.valueOf(nextId.incrementAndGet());
            JSONObject video = new JSONObject(true);
            video.put("id", id);
            for (String key : new String[] {"uc_token", "video_duration", "tag", "video_md5", "video_w", "video_h", "content"}) {
                video.put(key, request.param(key));
            }
            server.stored.put("record_cover_" + id + ".jpg", request.files.get("img"));
            videos.put(id, video);
            submittedMd5.add(request.param("video_md5"));
            JSONObject data = new JSONObject(true);
            data.put("id", id);
            return data;
        });
        server.route("/api/ucenter/upvideo_sts", request -> {
            // A fixed copy of the seed credentials with only the host changed, unlike real STS
            // credentials, which are issued per request and expire.
            JSONObject sts = (JSONObject) seed.getJSONObject("sts").clone();
            sts.put("host", storage.url());
            return sts;
        });
        server.route("/api/ucenter/video_save_url", request -> {
            JSONObject video = videos.get(request.param("id"));
            String name = "record_" + request.param("video_url").replace('/', '_');
            if (video == null || !server.stored.containsKey(name)) {
                return BackendServer.error(400, "视频不存在");
            }
            video.put("video_url", server.fileUrl(name));
            JSONObject data = new JSONObject(true);
            data.put("link_url", server.fileUrl(name));
            return data;
        });
    }

    /**
     * The OSS-style endpoint, started when credentials are first asked for. It speaks plain HTTP/1.1 over a socket,
     * a request per connection, since the SDK reads the reply headers Content-Type and ETag in exactly that case.
     */
    private static final class Storage {
        private static final Pattern PART = Pattern.compile("<PartNumber>(\\d+)</PartNumber>");

        private final BackendServer server;
        private final String bucket;
        private final Map<String, Map<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
        private ServerSocket socket;

        Storage(BackendServer server, String bucket) {
            this.server = server;
            this.bucket = bucket;
        }

        synchronized String url() throws IOException {
            if (socket == null) {
                socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                Thread accept = new Thread(() -> {
                    while (true) {
                        try {
                            Socket connection = socket.accept();
                            new Thread(() -> serve(connection)).start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }, "record-storage");
                accept.setDaemon(true);
                accept.start();
            }
            return "http://localhost:" + socket.getLocalPort();
        }

        private void serve(Socket connection) {
            try (Socket c = connection) {
                DataInputStream in = new DataInputStream(c.getInputStream());
                String[] line = readLine(in).split(" ");
                int length = 0;
                // Every header but Content-Length is skipped, Authorization included, so unsigned
                // requests pass here, whereas OSS rejects a request without a valid signature.
                for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = new byte[length];
                in.readFully(body);
                URI uri = URI.create(line[1]);
                handle(c.getOutputStream(), line[0], uri.getPath(), uri.getRawQuery(), body);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void handle(OutputStream out, String method, String path, String raw, byte[] body) throws IOException {
            String key = path.substring(1);
            Map<String, String> query = new TreeMap<>();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            String uploadId = query.get("uploadId");
            if ("POST".equals(method) && query.containsKey("uploads")) {
                uploadId = UUID.randomUUID().toString().replace("-", "");
                uploads.put(uploadId, new ConcurrentHashMap<>());
                reply(out, "200 OK", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                        + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>", null);
            } else if (uploadId == null || !uploads.containsKey(uploadId)) {
                // A plain upload without an uploadId ends here as NoSuchUpload, since only
                // multipart upload is served, whereas OSS stores a PUT to a key as an object.
                reply(out, "404 Not Found", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchUpload</Code><Message>no such upload</Message></Error>", null);
            } else if ("PUT".equals(method)) {
                // Any part size is accepted here, while OSS refuses a part other than the last
                // that is under 100 KB.
                uploads.get(uploadId).put(Integer.valueOf(query.get("partNumber")), body);
                reply(out, "200 OK", "", "\"" + md5(body) + "\"");
            } else if ("POST".equals(method)) {
                Map<Integer, byte[]> parts = uploads.remove(uploadId);
                ByteArrayOutputStream object = new ByteArrayOutputStream();
                // Parts are joined in the order the body lists their numbers, and the listed ETags
                // are never compared with the stored parts, whereas OSS rejects a part whose ETag
                // does not match.
                Matcher part = PART.matcher(new String(body, StandardCharsets.UTF_8));
                while (part.find()) {
                    object.write(parts.get(Integer.valueOf(part.group(1))));
                }
                server.stored.put("record_" + key.replace('/', '_'), object.toByteArray());
                // The ETag here is the MD5 of the whole object, unlike OSS, whose ETag for a
                // multipart object is not that MD5.
                reply(out, "200 OK", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult><Location>" + url() + path + "</Location><Bucket>"
                        + bucket + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(object.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>", null);
            } else if ("DELETE".equals(method)) {
                uploads.remove(uploadId);
                reply(out, "204 No Content", "", null);
            } else {
                reply(out, "405 Method Not Allowed", "", null);
            }
        }

        private static String readLine(DataInputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                if (b != '\r') {
                    line.append((char) b);
                }
            }
            return line.toString();
        }

        private static void reply(OutputStream out, String status, String xml, String etag) throws IOException {
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/xml\r\nx-oss-request-id: " + UUID.randomUUID()
                    + (etag == null ? "" : "\r\nETag: " + etag) + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        }

        private static String md5(byte[] bytes) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                    hex.append(String.format("%02X", b & 0xff));
                }
                return hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
