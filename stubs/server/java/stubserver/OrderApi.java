/*
 * The server stand-in's order-side calls of the "my" screens: cancel an order, the refund reasons
 * and a refund request (kept on the order), the tracking of a shipped order, and the
 * customer-service bot, which answers from a small question-and-answer table (in the app's chat
 * and on the customer-service page).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class OrderApi {

    static void register() {
        Server.on("order/cancel", call -> {
            JSONObject order = order(call.p);
            if (order == null || order.optInt("status") != 0) {
                return Server.fail("该订单不能取消");
            }
            order.put("status", -1).put("statusname", "已取消").put("closereason", call.p.optString("reason"));
            return Server.ok("订单已取消", null);
        });
        Server.on("order/refundList", call -> Server.ok("", Server.db.getJSONArray("refundReasons")));
        Server.on("order/refunds", OrderApi::refund);
        Server.on("express/index", call -> {
            JSONObject order = order(call.p);
            if (order == null || !order.has("express")) {
                return Server.fail("暂无物流信息");
            }
            return Server.ok("", order.getJSONObject("express"));
        });
        Server.on("chat/index", call -> Server.ok("", new JSONObject().put("Messages", answer(call.p.optString("utterance")))));
        Server.on("chat", OrderApi::chatPage);
    }

    /** The customer-service page: the bot's answer, then a question box. */
    private static String chatPage(Server.Call call) throws Exception {
        String utterance = call.p.optString("utterance");
        JSONObject message = answer(utterance).optJSONObject(0);
        String reply = utterance.isEmpty() ? "" : message == null ? "抱歉,无法回答" : message.has("Knowledge")
                ? message.getJSONObject("Knowledge").optString("Content") : "我猜你可以这样问?";
        JSONArray recommends = message == null || message.has("Knowledge") ? new JSONArray() : message.getJSONArray("Recommends");
        for (int i = 0; i < recommends.length(); i++) {
            reply += "<br>" + recommends.getJSONObject(i).optString("Title");
        }
        return "<html><body><p>" + reply + "</p><form method=\"post\"><input name=\"utterance\"><input type=\"submit\" value=\"发送\"></form></body></html>";
    }

    /** A paid or received order goes to refunding, with the reason picked, the note and the photos. */
    private static Object refund(Server.Call call) throws Exception {
        JSONObject order = order(call.p);
        if (order == null || (order.optInt("status") != 1 && order.optInt("status") != 3)) {
            return Server.fail("该订单不能申请退款");
        }
        JSONObject reason = null;
        JSONArray reasons = Server.db.getJSONArray("refundReasons");
        for (int i = 0; i < reasons.length(); i++) {
            if (reasons.getJSONObject(i).optInt("status") == call.p.optInt("status")) {
                reason = reasons.getJSONObject(i);
            }
        }
        if (reason == null) {
            return Server.fail("请选择原因");
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < call.p.optInt("imgnum"); i++) {
            if (call.files.containsKey("file" + i)) {
                images.put(call.files.get("file" + i));
            }
        }
        order.put("status", 4).put("statusname", "退款中").put("refundstatus", -1)
                .put("refund_excuse", reason.optString("content")).put("excuse", reason.optString("content"))
                .put("refund_reason", call.p.optString("reason")).put("refund_img", images)
                .put("refundtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return Server.ok("申请已提交,请等待审核", null);
    }

    /** The bot: an answer when a question of the table is asked, else the questions that share a keyword. */
    private static JSONArray answer(String utterance) throws Exception {
        JSONArray faq = Server.db.getJSONArray("faq");
        JSONArray recommends = new JSONArray();
        for (int i = 0; i < faq.length(); i++) {
            JSONObject entry = faq.getJSONObject(i);
            if (utterance.equals(entry.optString("title"))) {
                return new JSONArray().put(new JSONObject().put("Type", "Knowledge")
                        .put("Knowledge", new JSONObject().put("Content", entry.optString("content"))));
            }
            JSONArray keys = entry.getJSONArray("keys");
            for (int k = 0; k < keys.length(); k++) {
                if (utterance.contains(keys.getString(k))) {
                    recommends.put(new JSONObject().put("Title", entry.optString("title")));
                    break;
                }
            }
        }
        if (recommends.length() == 0) {
            return new JSONArray();
        }
        return new JSONArray().put(new JSONObject().put("Type", "Recommend").put("Recommends", recommends));
    }

    private static JSONObject order(JSONObject p) throws Exception {
        return Server.byId(Server.db.getJSONArray("orders"), p.optInt("orderid"));
    }
}
