/* Part of the backend stand-in (see BackendServer): the paths of video discovery, channels, lists and search. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(BackendServer server) throws java.io.IOException {
        JSONObject seed = BackendServer.seed("video");
        int pageSize = seed.getIntValue("pageSize");

        // discovery tabs: a web tab's ext names a page this server holds
        server.route("/v1/video/tabs", request -> {
            JSONArray tabs = (JSONArray) seed.getJSONArray("tabs").clone();
            for (int i = 0; i < tabs.size(); i++) {
                JSONObject tab = (JSONObject) tabs.getJSONObject(i).clone();
                if ("web".equals(tab.getString("type"))) {
                    tab.put("ext", server.fileUrl(tab.getString("ext")));
                }
                tabs.set(i, tab);
            }
            return tabs;
        });

        server.route("/v1/video/channels", request -> {
            JSONArray channels = new JSONArray();
            for (Object o : seed.getJSONArray("channels")) {
                JSONObject channel = (JSONObject) ((JSONObject) o).clone();
                channel.put("img_url", server.fileUrl(channel.getString("img_url")));
                channels.add(channel);
            }
            return list(channels, null);
        });

        // one channel's videos (cid; "0" is every channel, newest first) or an ordering (type=hot: most played first)
        server.route("/v1/video/lists", request -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject video : videos(server, seed)) {
                String cid = request.param("cid");
                if (!request.params.containsKey("cid") || "0".equals(cid) || cid.equals(video.getString("class_id"))) {
                    found.add(video);
                }
            }
            if ("hot".equals(request.param("type"))) {
                found.sort((a, b) -> Integer.compare(b.getIntValue("read_num"), a.getIntValue("read_num")));
            }
            return list(page(found, parse(request.param("page"), 1), pageSize), found.size());
        });

        server.route("/v1/video/search", request -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject video : videos(server, seed)) {
                if (!request.param("kw").isEmpty() && video.getString("title").contains(request.param("kw"))) {
                    found.add(video);
                }
            }
            return list(page(found, parse(request.param("pro"), 1), parse(request.param("limit"), pageSize)), found.size());
        });

        server.route("/v1/video/hotword", request -> list(seed.getJSONArray("hotwords"), null));
    }

    private static List<JSONObject> videos(BackendServer server, JSONObject seed) {
        List<JSONObject> videos = new ArrayList<>();
        for (Object o : seed.getJSONArray("videos")) {
            JSONObject video = (JSONObject) ((JSONObject) o).clone();
            video.put("video_cover", server.fileUrl("video_cover.png"));
            video.put("video_url", server.fileUrl("detail_video.mp4"));
            video.put("web_url", server.fileUrl("video_page.html"));
            videos.add(video);
        }
        return videos;
    }

    /** The 1-based page of the list. */
    private static List<JSONObject> page(List<JSONObject> all, int page, int size) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JSONObject list(List<?> list, Integer count) {
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        if (count != null) {
            data.put("count", count);
        }
        return data;
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
