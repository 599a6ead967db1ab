/* Part of the backend stand-in (see BackendServer): the paths of the app's start and home screens and the phone login. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(BackendServer server) throws java.io.IOException {
        JSONObject seed = BackendServer.seed("core");
        // the sent code of each phone, and each phone's user id
        Map<String, String> codes = new ConcurrentHashMap<>();
        Map<String, String> uids = new ConcurrentHashMap<>();
        server.state.put("core.codes", codes);
        server.state.put("core.menu", seed.getJSONArray("menu"));

        server.route("/common/config/menu", request -> server.state.get("core.menu"));
        server.route("/common/config/setting", request -> seed.getJSONObject("setting"));
        server.route("/v1/ad/startup", request -> {
            JSONObject ad = (JSONObject) seed.getJSONObject("startup").clone();
            ad.put("pic", server.fileUrl(ad.getString("pic")));
            return ad;
        });
        server.route("/v1/Login/sendcode", request -> {
            String mobile = request.param("mobile");
            String code = String.format("%06d", new Random().nextInt(1000000));
            codes.put(mobile, code);
            // The code is printed here instead of being sent by SMS, so a tester reads it from the
            // server's output.
            System.out.println("[server] SMS code for " + mobile + ": " + code);
            return "";
        });
        server.route("/v1/Login/mobile", request -> {
            String mobile = request.param("mobile");
            String code = codes.get(mobile);
            if (code == null || !code.equals(request.param("code"))) {
                return BackendServer.error(400, "验证码错误");
            }
            codes.remove(mobile);
            // Accounts live only in this map here, numbered from 10001 in order of first login, so
            // unlike a real account store they start over with each server run.
            String uid = uids.computeIfAbsent(mobile, m -> String.valueOf(10001 + uids.size()));
            JSONObject user = new JSONObject(true);
            user.put("uid", uid);
            user.put("token", "token_" + uid);
            user.put("nickname", "用户" + mobile.substring(mobile.length() - 4));
            user.put("headimgurl", server.fileUrl("core_head.png"));
            user.put("xn", new JSONObject().fluentPut("uid", uid));
            user.put("cookies", new JSONObject().fluentPut("uid", uid).fluentPut("openid", "openid_" + uid).fluentPut("wechat_id", ""));
            return user;
        });
    }
}
