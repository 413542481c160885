/*
 * The server stand-in's community: activities and their pages, works (post, edit, review status,
 * lists, details), comments and replies, likes, and entry verification (the entrant's details,
 * with the country and career lists it picks from).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Serves the community endpoints straight from the shared store. Lists collect matching rows,
 * last-stored first, through list, cut them into pages through page, and shape works through rows
 * and row, which copy each work, drop its likers and add the author. Writes change the stored
 * objects in place: reading a work's details bumps its views, liking toggles the caller in its
 * likers, and posting or editing a work puts it back under review with status 1.
 */
class CommunityApi {

    /**
     * Page size for every paged list here; pages count from 0, so page 1 is rows 5 to 9.
     */
    private static final int PAGE = 5;

    static void register() {
        Server.on("activity/index", call -> {
            String search = call.p.optString("search");
            // contains with an empty search matches every title, so no search lists all
            // activities.
            return Server.ok("", new JSONArray(page(list("activities", a -> a.optString("title").contains(search)), call.p.optInt("page"))));
        });
        Server.on("activity/actDetail", call -> {
            JSONObject act = Server.byId(Server.db.getJSONArray("activities"), call.p.optInt("actid"));
            return act == null ? Server.fail("活动不存在") : Server.ok("", act);
        });
        Server.on("activity/page", call -> {
            JSONObject act = Server.byId(Server.db.getJSONArray("activities"), id(call.path));
            // A missing activity returns null rather than a page; a last path segment that is not
            // a number makes id throw.
            return act == null ? null : "<html><body><h3>" + act.optString("title") + "</h3><p>" + act.optString("desc") + "</p></body></html>";
        });
        // The agreement is sent only once entry details are stored under the caller's uid.
        Server.on("Activity/myEntry", call -> Server.db.getJSONObject("entries").has(call.p.optString("uid"))
                ? Server.ok("", Server.db.getJSONObject("agreement")) : Server.fail("请先填写报名信息"));
        Server.on("activity/worksList", call -> {
            // type 2 sorts by views, 3 by likes, anything else by id.
            String sort = call.p.optInt("type") == 2 ? "viewnum" : call.p.optInt("type") == 3 ? "likenum" : "id";
            List<JSONObject> works = list("works", w -> w.optInt("actid") == call.p.optInt("actid") && w.optInt("status") == 2);
            // seq 1 sorts ascending; any other value negates the key, so ids 3 and 7 become -3 and
            // -7 and work 7 comes first. The sort reorders list's own ArrayList, not the store.
            works.sort(Comparator.comparingInt(w -> (call.p.optInt("seq") == 1 ? 1 : -1) * w.optInt(sort)));
            return Server.ok("", rows(page(works, call.p.optInt("page")), false));
        });
        Server.on("activity/mainWorks", call -> {
            String uid = call.p.optString("uid");
            // likeworks 0 gives the user's own works, 1 those the user liked, any other value the
            // awarded works; review status is not filtered here.
            int flag = call.p.optInt("likeworks");
            return Server.ok("", rows(page(list("works", w -> flag == 0 ? w.optString("uid").equals(uid)
                    : flag == 1 ? at(w.optJSONArray("likers"), uid) >= 0 : w.optInt("award") == 1), call.p.optInt("page")), false));
        });
        Server.on("activity/works", call -> {
            int actid = call.p.optInt("actid");
            // actid 0 means works of every activity; only approved works (status 2) are listed,
            // with the cover as {url}.
            return Server.ok("", rows(page(list("works", w -> w.optInt("status") == 2 && (actid == 0 || w.optInt("actid") == actid)), call.p.optInt("page")), true));
        });
        Server.on("activity/worksDetail", call -> {
            JSONObject work = Server.byId(Server.db.getJSONArray("works"), call.p.optInt("worksid"));
            if (work == null) {
                return Server.fail("作品不存在");
            }
            // The view count is raised before the row is built, so the reply already includes this
            // view.
            work.put("viewnum", work.optInt("viewnum") + 1);
            JSONObject data = row(work, true);
            JSONObject act = Server.byId(Server.db.getJSONArray("activities"), work.optInt("actid"));
            JSONArray images = new JSONArray();
            // Stored image paths are wrapped one by one as {url} objects.
            for (int i = 0; i < work.getJSONArray("image").length(); i++) {
                images.put(new JSONObject().put("url", work.getJSONArray("image").get(i)));
            }
            // like is 1 when the caller's uid is among the likers; imgurl is null without a cover,
            // else the same {url} object row put in coverimage.
            return Server.ok("", data.put("image", images).put("videoimg", new JSONObject().put("url", work.optString("videoimg")))
                    .put("like", at(work.getJSONArray("likers"), call.p.optString("uid")) >= 0 ? 1 : 0)
                    .put("agreement", Server.db.getJSONObject("agreement").toString()).put("link", act == null ? "" : act.optString("link"))
                    .put("desc", work.optString("explain")).put("imgurl", work.optString("coverimage").isEmpty() ? null : data.get("coverimage")));
        });
        Server.on("activity/commentList", call -> Server.ok("", comments(call.p.optInt("worksid"), 0, call.p.optInt("page"))));
        Server.on("activity/replyList", call -> Server.ok("", comments(call.p.optInt("worksid"), call.p.optInt("commentid"), call.p.optInt("page"))));
        Server.on("activity/comments", call -> {
            JSONObject work = Server.byId(Server.db.getJSONArray("works"), call.p.optInt("worksid"));
            // Both the work and the commenter (fromuid) must exist; the work is checked first,
            // which picks the message.
            if (work == null || UserApi.user(new JSONObject().put("uid", call.p.optString("fromuid"))) == null) {
                return Server.fail(work == null ? "作品不存在" : "请先登录");
            }
            if (call.p.optString("content").trim().isEmpty()) {
                return Server.fail("评论内容不能为空");
            }
            JSONArray comments = Server.db.getJSONArray("comments");
            int id = Server.nextId(comments);
            comments.put(new JSONObject().put("id", id).put("worksid", work.getInt("id")).put("topid", call.p.optInt("topid"))
                    .put("fromuid", call.p.optInt("fromuid")).put("touid", call.p.optInt("touid"))
                    .put("content", call.p.optString("content")).put("createtime", now()));
            // Only top-level comments (topid 0) are counted in commentnum; a reply carries its
            // parent comment's id in topid.
            if (call.p.optInt("topid") == 0) {
                work.put("commentnum", work.optInt("commentnum") + 1);
            }
            return Server.ok("评论成功", id);
        });
        Server.on("activity/likenum", call -> {
            JSONObject work = Server.byId(Server.db.getJSONArray("works"), call.p.optInt("worksid"));
            String uid = call.p.optString("fromuid");
            if (work == null || UserApi.user(new JSONObject().put("uid", uid)) == null) {
                return Server.fail(work == null ? "作品不存在" : "请先登录");
            }
            JSONArray likers = work.getJSONArray("likers");
            // likers holds uid strings: finding the caller removes the like, else it is added.
            // likenum is recounted from the list, and the data is 1 after a like and 0 after an
            // unlike.
            int at = at(likers, uid);
            if (at < 0) {
                likers.put(uid);
            } else {
                likers.remove(at);
            }
            work.put("likenum", likers.length());
            return Server.ok(at < 0 ? "点赞成功" : "已取消点赞", at < 0 ? 1 : 0);
        });
        Server.on("activity/addWorks", call -> {
            // A missing activity gets the same message as a missing user.
            if (UserApi.user(call.p) == null || Server.byId(Server.db.getJSONArray("activities"), call.p.optInt("actid")) == null) {
                return Server.fail("请先登录");
            }
            JSONArray works = Server.db.getJSONArray("works");
            // New works start at status 1, waiting for review, with zero counts and empty files
            // until edit fills them.
            JSONObject work = new JSONObject().put("id", Server.nextId(works)).put("uid", call.p.optString("uid"))
                    .put("actid", call.p.optInt("actid")).put("status", 1).put("award", 0).put("viewnum", 0)
                    .put("likenum", 0).put("commentnum", 0).put("likers", new JSONArray()).put("createtime", now())
                    .put("coverimage", "").put("image", new JSONArray()).put("movie", "").put("videoimg", "");
            works.put(edit(work, call));
            return Server.ok("发布成功，请等待审核", new JSONObject().put("id", work.getInt("id")));
        });
        Server.on("activity/updateWorks", call -> {
            JSONObject work = Server.byId(Server.db.getJSONArray("works"), call.p.optInt("worksid"));
            // Approved works (status 2) are locked; editing any other sets status 1 again, sending
            // it back to review.
            if (work == null || work.optInt("status") == 2) {
                return Server.fail(work == null ? "作品不存在" : "审核通过的作品不可编辑");
            }
            edit(work, call).put("status", 1);
            return Server.ok("修改成功，请等待审核", null);
        });
        Server.on("common/getCountry", call -> Server.ok("", Server.db.getJSONArray("countries")));
        Server.on("common/career", call -> Server.ok("", Server.db.getJSONArray("careers")));
        Server.on("User/myEntry", call -> {
            JSONObject entry = Server.db.getJSONObject("entries").optJSONObject(call.p.optString("uid"));
            if (entry == null) {
                return Server.ok("", new JSONObject());
            }
            // code keeps the stored nationality code, and nationality is swapped for the country's
            // name when a country has that code; otherwise the code stays in both.
            JSONObject data = new JSONObject(entry.toString()).put("code", entry.optString("nationality"));
            JSONArray countries = Server.db.getJSONArray("countries");
            for (int i = 0; i < countries.length(); i++) {
                if (countries.getJSONObject(i).optString("code").equals(data.optString("code"))) {
                    data.put("nationality", countries.getJSONObject(i).optString("name"));
                }
            }
            return Server.ok("", data);
        });
        Server.on("User/myEntryPost", call -> {
            if (UserApi.user(call.p) == null) {
                return Server.fail("请先登录");
            }
            JSONObject entry = new JSONObject();
            // The entry is replaced whole; a key not sent is stored as an empty string.
            for (String key : new String[]{"realname", "nationality", "IDnumber", "career", "workplace",
                    "address", "telephone", "birth", "sex", "email"}) {
                entry.put(key, call.p.optString(key));
            }
            Server.db.getJSONObject("entries").put(call.p.optString("uid"), entry);
            return Server.ok("提交成功", null);
        });
    }

    /** The work's fields as sent, and its files where new ones came. */
    private static JSONObject edit(JSONObject work, Server.Call call) throws Exception {
        // Text fields are always overwritten, so a key not sent becomes empty and a missing type
        // becomes 0; files change only when a new one came.
        work.put("type", call.p.optInt("type"));
        for (String key : new String[]{"title", "explain", "tutor", "isgetcode"}) {
            work.put(key, call.p.optString(key));
        }
        for (String key : new String[]{"coverimage", "videoimg"}) {
            if (call.files.containsKey(key)) {
                work.put(key, call.files.get(key));
            }
        }
        if (call.files.containsKey("video")) {
            work.put("movie", call.files.get("video"));
        }
        if (call.files.containsKey("image0")) {
            JSONArray images = new JSONArray();
            // Images are read as image0, image1 and on until the first gap, so sending image0,
            // image1 and image3 keeps two; without image0 the old list stays.
            for (int i = 0; call.files.containsKey("image" + i); i++) {
                images.put(call.files.get("image" + i));
            }
            work.put("image", images);
        }
        return work;
    }

    private static List<JSONObject> list(String key, Predicate<JSONObject> keep) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = Server.db.getJSONArray(key);
        // Walks the store backwards, so the last-stored rows come first.
        for (int i = all.length() - 1; i >= 0; i--) {
            if (keep.test(all.getJSONObject(i))) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> rows, int page) {
        // Both ends are clamped to the size, so 12 rows at page 2 give rows 10 and 11 and a page
        // past the end is empty; a negative page throws. The result is a view of rows.
        return rows.subList(Math.min(rows.size(), page * PAGE), Math.min(rows.size(), (page + 1) * PAGE));
    }

    private static JSONArray rows(List<JSONObject> works, boolean coverObject) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject work : works) {
            out.put(row(work, coverObject));
        }
        return out;
    }

    /** A work as lists show it, with its author; the works and details lists send the cover as {url}. */
    private static JSONObject row(JSONObject work, boolean coverObject) throws Exception {
        // A copy, so dropping likers and swapping the cover leave the stored work alone.
        JSONObject row = new JSONObject(work.toString());
        row.remove("likers");
        JSONObject user = UserApi.user(work);
        // Author name and avatar are empty when UserApi.user gives null.
        row.put("username", user == null ? "" : user.optString("username")).put("avatar", user == null ? "" : user.optString("avatar"));
        return coverObject ? row.put("coverimage", new JSONObject().put("url", work.optString("coverimage"))) : row;
    }

    private static JSONArray comments(int worksid, int topid, int page) throws Exception {
        List<JSONObject> found = list("comments", c -> c.optInt("worksid") == worksid && c.optInt("topid") == topid);
        JSONArray out = new JSONArray();
        for (JSONObject comment : page(found, page)) {
            JSONObject user = UserApi.user(new JSONObject().put("uid", comment.optInt("fromuid")));
            String name = user == null ? "" : user.optString("username");
            String avatar = user == null ? "" : user.optString("avatar");
            // replynum counts every comment whose topid is this comment's id, whatever its
            // worksid.
            int replies = list("comments", c -> c.optInt("topid") == comment.optInt("id")).size();
            out.put(new JSONObject(comment.toString()).put("username", name).put("avatar", avatar)
                    .put("from_username", name).put("from_avatar", avatar).put("replynum", replies));
        }
        return out;
    }

    private static int at(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            // Entries are read with optString, so a numeric entry matches its decimal text.
            if (list.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static int id(String path) {
        // Takes the text after the last slash, so a path ending in page/12 gives 12.
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    private static String now() {
        // Local time of the running process, to the second.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
