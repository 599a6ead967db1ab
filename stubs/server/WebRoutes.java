/* Part of the backend stand-in (see BackendServer): the paths of the in-app browser and its pages (image save, image check and upload). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register(BackendServer server) {
        // the image a page saves (image_save) is the stored file files/web_sample.jpg, served at /files/web_sample.jpg

        // nativeUploadImage check_url: file_sign is the md5 of the image; answers its URL when held, else ""
        server.route("/web/image/check", request -> {
            for (Map.Entry<String, byte[]> file : server.stored.entrySet()) {
                if (md5(file.getValue()).equalsIgnoreCase(request.param("file_sign"))) {
                    return urlOf(server, file.getKey());
                }
            }
            return "";
        });

        // nativeUploadImage upload_url: stores the file "img" and answers its URL
        server.route("/web/image/upload", request -> {
            byte[] img = request.files.get("img");
            if (img == null) {
                return BackendServer.error(400, "no img");
            }
            String name = "web_upload_" + md5(img) + ".jpg";
            server.stored.put(name, img);
            return urlOf(server, name);
        });
    }

    private static JSONObject urlOf(BackendServer server, String name) {
        JSONObject data = new JSONObject(true);
        data.put("url", server.fileUrl(name));
        return data;
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
