/* Part of the backend stand-in (see BackendServer): the paths of push receipts and messages. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static void register(BackendServer server) {
        // receipts of push messages, kept in state "message.receipts"
        JSONArray receipts = new JSONArray();
        server.state.put("message.receipts", receipts);
        server.route("/v1/common/event", request -> {
            if (request.param("type").isEmpty()) {
                return BackendServer.error(400, "type missing");
            }
            JSONObject receipt = new JSONObject(true);
            receipt.put("type", request.param("type"));
            receipt.put("cid", request.param("cid"));
            receipt.put("msg_id", request.param("msg_id"));
            receipts.add(receipt);
            return "";
        });

        // the push client id of the signed-in user
        server.route("/v1/login/resetClientId", request -> {
            if (request.param("client_id").isEmpty()) {
                return BackendServer.error(400, "client_id missing");
            }
            // One value for the whole server here, with no tie to a user or token, whereas a real
            // backend binds the client id to the signed-in account.
            server.state.put("message.clientid", request.param("client_id"));
            return "";
        });
    }
}
