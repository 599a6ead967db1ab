/* Part of the backend stand-in (see BackendServer): the paths of version check and the APK. */
package server;

import com.alibaba.fastjson.JSONObject;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(BackendServer server) throws java.io.IOException {
        JSONObject seed = BackendServer.seed("update");

        // the latest version; the APK is one of this server's files
        server.route("/common/config/check_version", request -> {
            JSONObject version = (JSONObject) seed.clone();
            String file = (String) version.remove("file");
            version.put("download_url", server.fileUrl(file));
            version.put("size", server.stored.get(file).length);
            return version;
        });
    }
}
