/*
 * Part of the backend stand-in (see BackendServer): the share callback and the reward order.
 * The share callback is posted, signed, after a share succeeds (id, content_type, uid, type); a wrong or
 * missing sign is refused. The first share of an article by a user earns the red packet of the seed
 * ("ret"), later ones 0. Every accepted callback is kept in state "share_callbacks".
 * The reward order (signed: vid, token, amount, pay_type 1 WeChat / 2 Alipay) answers what the app hands
 * to the payment service: a prepay id and time for WeChat, an order string for Alipay. Nothing is ever
 * paid here; the orders are kept in state "reward_orders".
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ShareRoutes {

    private ShareRoutes() {
    }

    static void register(BackendServer server) throws java.io.IOException {
        JSONObject seed = BackendServer.seed("share");
        List<Map<String, String>> callbacks = new CopyOnWriteArrayList<>();
        server.state.put("share_callbacks", callbacks);

        server.route(seed.getString("callback_path"), request -> {
            if (!sign(request.params, seed.getString("app_secret")).equals(request.param("sign"))) {
                return BackendServer.error(401, "签名错误");
            }
            if (request.param("type").isEmpty()) {
                return BackendServer.error(400, "缺少分享平台");
            }
            boolean first = true;
            for (Map<String, String> done : callbacks) {
                first &= !(done.get("id").equals(request.param("id")) && done.get("uid").equals(request.param("uid")));
            }
            Map<String, String> call = new TreeMap<>();
            for (String key : new String[]{"id", "content_type", "uid", "type"}) {
                call.put(key, request.param(key));
            }
            callbacks.add(call);
            JSONObject data = new JSONObject();
            data.put("ret", first && !request.param("id").isEmpty() ? seed.getString("red_packet") : "0");
            return data;
        });

        List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
        server.state.put("reward_orders", orders);
        server.route(seed.getString("reward_path"), request -> {
            if (!sign(request.params, seed.getString("app_secret")).equals(request.param("sign"))) {
                return BackendServer.error(401, "签名错误");
            }
            if (!request.param("amount").matches("\\d+(\\.\\d+)?") || Double.parseDouble(request.param("amount")) <= 0) {
                return BackendServer.error(400, "打赏金额错误");
            }
            String tradeNo = "R" + System.currentTimeMillis() + orders.size();
            Map<String, String> order = new TreeMap<>();
            order.put("trade_no", tradeNo);
            for (String key : new String[]{"vid", "token", "amount", "pay_type"}) {
                order.put(key, request.param(key));
            }
            orders.add(order);
            JSONObject data = new JSONObject();
            data.put("pay_type", "1".equals(request.param("pay_type")) ? 1 : 2);
            data.put("payInfo", "1".equals(request.param("pay_type")) ? "wx" + tradeNo
                    : "out_trade_no=" + tradeNo + "&total_amount=" + request.param("amount") + "&subject=video_reward_" + request.param("vid"));
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            return data;
        });
    }

    /** The app's sign: MD5 of fkey, then every other non-empty param as name+value by name, then the secret. */
    static String sign(Map<String, String> params, String secret) throws Exception {
        StringBuilder text = new StringBuilder(params.getOrDefault("fkey", ""));
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("fkey") && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append(e.getValue());
            }
        }
        text.append(secret);
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, md5));
    }
}
