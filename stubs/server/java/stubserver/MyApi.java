/*
 * The server stand-in's "my" pages: a user's messages (by type, read, delete), feedback with its
 * thread of replies, help topics and their pages, and the profile (read, change, avatar upload).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves the message, feedback, help and profile endpoints from the shared store. Messages are
 * created by notify and read back per user and type by msgNotify, while message finds one by id
 * and owner for the read and delete handlers. Each feedback item carries its own reply list, which
 * userReply appends to, and the list handlers return one page at a time, newest first for messages
 * and feedback.
 */
public class MyApi {

    /** Message types: 0 order, 1 community, 2 system notice, 3 feedback reply. */
    public static final int ORDER = 0, COMMUNITY = 1, SYSTEM = 2;
    /**
     * Page size for messages; the feedback and help lists pass 15 instead.
     */
    private static final int PAGE = 10;

    static void register() {
        Server.on("jpush/msgNotify", MyApi::msgNotify);
        Server.on("jpush/isread", call -> {
            JSONObject msg = message(call.p);
            if (msg == null) {
                return Server.fail("消息不存在");
            }
            msg.put("isread", 1);
            return Server.ok("", null);
        });
        Server.on("jpush/isdelete", call -> {
            JSONObject msg = message(call.p);
            if (msg == null) {
                return Server.fail("消息不存在");
            }
            JSONArray messages = Server.db.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                // Compared by reference, which finds the entry because message returns the stored
                // object itself.
                if (messages.getJSONObject(i) == msg) {
                    messages.remove(i);
                }
            }
            return Server.ok("删除成功", null);
        });
        Server.on("feedback/feedback", MyApi::feedback);
        Server.on("feedback/index", call -> {
            JSONArray mine = new JSONArray();
            JSONArray all = Server.db.getJSONArray("feedback");
            // Walked backwards for newest first; uid is compared as a number.
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).optInt("uid") == call.p.optInt("uid")) {
                    mine.put(all.getJSONObject(i));
                }
            }
            return Server.ok("", page(mine, call.p.optInt("page"), 15));
        });
        Server.on("feedback/detail", call -> {
            JSONObject item = Server.byId(Server.db.getJSONArray("feedback"), call.p.optInt("feedbackid"));
            return item == null ? Server.fail("反馈不存在") : Server.ok("", item);
        });
        Server.on("feedback/userReply", MyApi::userReply);
        Server.on("help/index", call -> Server.ok("", page(Server.db.getJSONArray("help"), call.p.optInt("page"), 15)));
        Server.on("help/detail/id", call -> {
            // Keeps the digits after /id/, so help/detail/id/7 gives 7; a path without that part
            // comes back whole, fails the digit check and gets the not-found page.
            String id = call.path.replaceAll(".*/id/(\\d+).*", "$1");
            JSONObject topic = id.matches("\\d+") ? Server.byId(Server.db.getJSONArray("help"), Integer.parseInt(id)) : null;
            return topic == null ? "<html><body><p>页面不存在</p></body></html>"
                    : "<html><body><h3>" + topic.optString("title") + "</h3><p>" + topic.optString("answer") + "</p></body></html>";
        });
        Server.on("user/resetInfo", call -> {
            JSONObject user = UserApi.user(call.p);
            if (user == null) {
                return Server.fail("用户不存在");
            }
            int count = 0;
            JSONArray messages = Server.db.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                // Counts the user's unread messages, matching each message's uid to the user's id;
                // the count is sent as a string.
                count += m.optInt("uid") == user.optInt("id") && m.optInt("isread") == 0 ? 1 : 0;
            }
            return Server.ok("", new JSONObject().put("username", user.optString("username")).put("sex", user.optInt("sex"))
                    .put("birth", user.optString("birth")).put("avatar", user.optString("avatar")).put("count", String.valueOf(count)));
        });
        Server.on("user/rechange", call -> {
            JSONObject user = UserApi.user(call.p);
            // A blank nickname is refused; sex and birth take whatever is sent, 0 and empty when
            // absent, and the avatar changes only with an uploaded file.
            if (user == null || call.p.optString("username").trim().isEmpty()) {
                return Server.fail(user == null ? "用户不存在" : "请输入昵称");
            }
            user.put("username", call.p.optString("username")).put("sex", call.p.optInt("sex")).put("birth", call.p.optString("birth"));
            if (call.files.containsKey("avatar")) {
                user.put("avatar", call.files.get("avatar"));
            }
            return Server.ok("修改成功", new JSONObject().put("avatar", user.optString("avatar")));
        });
    }

    /**
     * Adds a message for a user, as the shop and community do when an order is created or shipped
     * or a work is commented on. typeid is what a tap opens: the order, work, feedback or activity.
     * The title is shown as the order's state (order) or the commenter's name (community).
     */
    public static synchronized JSONObject notify(int uid, int type, String title, String content, int typeid) throws Exception {
        // synchronized on MyApi, so notify calls run one at a time.
        JSONArray messages = Server.db.getJSONArray("messages");
        // msgtype equals type except for SYSTEM, which becomes 4: notify(5, SYSTEM, ...) stores
        // type 2 and msgtype 4. The title is copied into status and username, the content into
        // feedback.
        JSONObject msg = new JSONObject().put("id", Server.nextId(messages)).put("uid", uid).put("type", type)
                .put("msgtype", type == SYSTEM ? 4 : type).put("typeid", typeid).put("title", title).put("content", content)
                .put("url", "").put("createtime", now()).put("isread", 0).put("status", title)
                .put("username", title).put("feedback", content);
        messages.put(msg);
        return msg;
    }

    /** A user's messages of one type, newest first, a page at a time. */
    private static Object msgNotify(Server.Call call) throws Exception {
        JSONArray mine = new JSONArray();
        JSONArray messages = Server.db.getJSONArray("messages");
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject m = messages.getJSONObject(i);
            // Both uid and type must match; type is the value notify stored, not msgtype.
            if (m.optInt("uid") == call.p.optInt("uid") && m.optInt("type") == call.p.optInt("type")) {
                mine.put(m);
            }
        }
        // The page goes out wrapped under result.
        return Server.ok("", new JSONObject().put("result", page(mine, call.p.optInt("page"), PAGE)));
    }

    private static Object feedback(Server.Call call) throws Exception {
        JSONObject user = UserApi.user(call.p);
        // Needs a known user and non-blank content; the user is checked first, which picks the
        // message.
        if (user == null || call.p.optString("content").trim().isEmpty()) {
            return Server.fail(user == null ? "请先登录" : "请填写反馈内容");
        }
        JSONArray all = Server.db.getJSONArray("feedback");
        int id = Server.nextId(all);
        // Stored under the user's numeric id, with an empty reply thread.
        JSONObject item = new JSONObject().put("id", id).put("uid", user.getInt("id")).put("content", call.p.optString("content"))
                .put("mobile", call.p.optString("mobile")).put("edition", call.p.optString("edition"))
                .put("sendtime", now()).put("reply", new JSONArray());
        all.put(item);
        return Server.ok("提交成功", new JSONObject().put("id", id));
    }

    private static Object userReply(Server.Call call) throws Exception {
        JSONObject user = UserApi.user(call.p);
        if (user == null || call.p.optString("content").trim().isEmpty()) {
            return Server.fail(user == null ? "请先登录" : "请输入内容");
        }
        JSONArray all = Server.db.getJSONArray("feedback");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            JSONArray replies = item.getJSONArray("reply");
            // Only the caller's own feedback qualifies, and pid must name an entry already in its
            // reply list.
            if (item.optInt("uid") == user.getInt("id") && Server.byId(replies, call.p.optInt("pid")) != null) {
                // Reply ids are the feedback id times 1000 plus the new count, so feedback 3 with
                // two replies gives 3003.
                replies.put(new JSONObject().put("id", item.getInt("id") * 1000 + replies.length() + 1).put("username", user.optString("username"))
                        .put("avatar", user.optString("avatar")).put("content", call.p.optString("content")).put("sendtime", now()));
                return Server.ok("回复成功", null);
            }
        }
        return Server.fail("反馈不存在");
    }

    /** The user's message named by msgid. */
    private static JSONObject message(JSONObject p) throws Exception {
        JSONObject msg = Server.byId(Server.db.getJSONArray("messages"), p.optInt("msgid"));
        // Another user's message reads as missing.
        return msg != null && msg.optInt("uid") == p.optInt("uid") ? msg : null;
    }

    private static JSONArray page(JSONArray all, int page, int size) {
        JSONArray out = new JSONArray();
        // Starts at page times size and stops at the end, so page 2 of 25 items at size 10 gives
        // items 20 to 24, and a page past the end is empty.
        for (int i = page * size; i < Math.min(all.length(), (page + 1) * size); i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    private static String now() {
        // Local time to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
