/*
 * Part of the backend stand-in (see BackendServer): the paths of the video detail screen.
 * Ad info answers the pre-roll ad of a video (seed/detail.json "ads", by video id; its files are served
 * here) or data null when the video has none; ad reads are kept in state "ad_reads". Recommendations
 * are the next videos of the video catalogue (seed/video.json) after the given one, each with a
 * jkyprotocol://newvideo?<JSON> link that opens it in place; the next video is the following one of the
 * same channel, or of the catalogue when cid is a list code (a tab's or the search's) and no channel. The share callback and the reward order are ShareRoutes'.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class DetailRoutes {

    private DetailRoutes() {
    }

    static void register(BackendServer server) throws java.io.IOException {
        JSONObject seed = BackendServer.seed("detail");
        JSONArray videos = BackendServer.seed("video").getJSONArray("videos");
        JSONArray channels = BackendServer.seed("video").getJSONArray("channels");
        List<Map<String, String>> reads = new CopyOnWriteArrayList<>();
        server.state.put("ad_reads", reads);

        server.route("/v1/ad/info", request -> {
            JSONObject ad = seed.getJSONObject("ads").getJSONObject(request.param("id"));
            if (ad == null) {
                return null;
            }
            ad = (JSONObject) ad.clone();
            for (String key : new String[]{"imgUrl", "imgRes1x1", "imgRes4x5", "videoUrl", "linkUrl"}) {
                if (ad.containsKey(key)) {
                    ad.put(key, server.fileUrl(ad.getString(key)));
                }
            }
            return ad;
        });

        server.route("/v1/ad/read", request -> {
            if (request.param("ad_id").isEmpty()) {
                return BackendServer.error(400, "缺少广告");
            }
            reads.add(new TreeMap<>(request.params));
            return null;
        });

        server.route("/v1/video/recommend", request -> {
            JSONArray list = new JSONArray();
            int at = indexOf(videos, request.param("id"));
            for (int i = 1; i <= seed.getIntValue("recommendCount") && i < videos.size(); i++) {
                JSONObject video = videos.getJSONObject((at + i) % videos.size());
                JSONObject open = new JSONObject(true);
                // Every recommended or next video plays the same served clip with the same cover
                // and page here, whereas a real catalogue entry carries its own.
                open.put("videourl", server.fileUrl("detail_video.mp4"));
                open.put("imageurl", server.fileUrl("video_cover.png"));
                open.put("title", video.getString("title"));
                open.put("weburl", server.fileUrl("video_page.html"));
                open.put("id", video.getString("id"));
                open.put("video_duration", video.getIntValue("video_duration"));
                open.put("resolution", video.getString("resolution"));
                JSONObject item = new JSONObject(true);
                item.put("id", video.getString("id"));
                item.put("title", video.getString("title"));
                item.put("read_num", video.getString("read_num"));
                item.put("video_cover", server.fileUrl("video_cover.png"));
                item.put("video_duration", video.getIntValue("video_duration"));
                item.put("link_url", "jkyprotocol://newvideo?" + URLEncoder.encode(open.toJSONString(), "UTF-8"));
                list.add(item);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });

        server.route("/v1/video/next", request -> {
            JSONArray list = new JSONArray();
            int at = indexOf(videos, request.param("id"));
            boolean byChannel = indexOf(channels, request.param("cid")) >= 0;
            for (int i = at + 1; i < videos.size() && at >= 0 && list.isEmpty(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (!byChannel || video.getString("class_id").equals(request.param("cid"))) {
                    JSONObject next = new JSONObject(true);
                    next.put("id", video.getString("id"));
                    next.put("title", video.getString("title"));
                    next.put("video_url", server.fileUrl("detail_video.mp4"));
                    next.put("web_url", server.fileUrl("video_page.html"));
                    next.put("video_cover", server.fileUrl("video_cover.png"));
                    next.put("video_duration", video.getIntValue("video_duration"));
                    list.add(next);
                }
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return data;
        });
    }

    private static int indexOf(JSONArray videos, String id) {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
