/*
 * The server stand-in's users: regions, SMS codes, register, log in, passwords, phone numbers
 * and WeChat accounts (a WeChat login code stands for the WeChat account that sends it; the
 * nickname is its name, null until one is bound).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

class UserApi {

    private static final SecureRandom random = new SecureRandom();
    /** The code last sent to each number, until a call uses it. */
    private static final Map<String, String> codes = new HashMap<>();

    static void register() {
        Server.on("user/index", call -> Server.ok("", Server.db.getJSONArray("regions")));
        Server.on("user/getVerify", UserApi::getVerify);
        Server.on("user/create", call -> {
            if (byMobile(call.p.optString("mobile")) != null) {
                return Server.fail("该手机号已注册");
            }
            if (!verified(call.p)) {
                return Server.fail("验证码错误");
            }
            JSONArray users = Server.db.getJSONArray("users");
            int id = Server.nextId(users);
            users.put(new JSONObject().put("id", id).put("mobile", call.p.optString("mobile"))
                    .put("passwd", call.p.optString("passwd")).put("username", call.p.optString("mobile"))
                    .put("nickname", JSONObject.NULL).put("avatar", "").put("openid", ""));
            return Server.ok("注册成功", null);
        });
        Server.on("user/changePasswd", call -> {
            JSONObject user = byMobile(call.p.optString("mobile"));
            if (user == null) {
                return Server.fail("该手机号未注册");
            }
            if (!verified(call.p)) {
                return Server.fail("验证码错误");
            }
            user.put("passwd", call.p.optString("passwd"));
            return Server.ok("修改成功", null);
        });
        Server.on("user/login", call -> {
            JSONObject user = byMobile(call.p.optString("mobile"));
            if (user == null || !user.optString("passwd").equals(call.p.optString("passwd"))) {
                return Server.fail("账号或密码错误");
            }
            return Server.ok("登录成功", account(user));
        });
        Server.on("user/updateMobile", call -> {
            JSONObject user = user(call.p);
            String mobile = call.p.optString("mobile");
            JSONObject owner = byMobile(mobile);
            if (user == null || (owner != null && owner != user)) {
                return Server.fail(user == null ? "用户不存在" : "该手机号已被绑定");
            }
            if (!verified(call.p)) {
                return Server.fail("验证码错误");
            }
            user.put("mobile", mobile);
            return Server.ok("绑定成功", null);
        });
        Server.on("wechat/getTokenApp", call -> {
            String openid = call.p.optString("code");
            if (openid.isEmpty()) {
                return Server.fail("微信授权失败");
            }
            JSONObject user = byField("openid", openid);
            if (user == null) {
                JSONArray users = Server.db.getJSONArray("users");
                int id = Server.nextId(users);
                user = new JSONObject().put("id", id).put("mobile", "").put("passwd", "").put("username", "wx" + id)
                        .put("nickname", "微信用户" + id).put("avatar", "").put("openid", openid);
                users.put(user);
            }
            return Server.ok("登录成功", account(user));
        });
        Server.on("wechat/wxBind", call -> {
            JSONObject user = user(call.p);
            String openid = call.p.optString("code");
            JSONObject owner = byField("openid", openid);
            if (user == null || openid.isEmpty() || (owner != null && owner != user)) {
                return Server.fail(user == null ? "用户不存在" : "该微信已绑定其他账号");
            }
            user.put("openid", openid).put("nickname", "微信用户" + user.getInt("id"));
            return Server.ok("绑定成功", new JSONObject().put("nickname", user.optString("nickname")));
        });
        Server.on("mobile/login/registxieyi", call -> "<html><body><h3>用户协议</h3>"
                + "<p>使用本应用即表示您同意遵守本协议及相关法律法规。</p></body></html>");
    }

    /**
     * The SMS goes to the number in its region (phonecode). flag 0 registers a new number, 1 and 3 change the password of a registered one, 2 binds a
     * number to the account. The code goes to the phone only; the call it allows sends it back as verify.
     */
    private static Object getVerify(Server.Call call) throws Exception {
        String mobile = call.p.optString("mobile");
        if (mobile.isEmpty()) {
            return Server.fail("请输入手机号");
        }
        String phonecode = call.p.optString("phonecode");
        if (phonecode.isEmpty()) {
            return Server.fail("请选择地区");
        }
        int flag = call.p.optInt("flag");
        if (flag == 0 && byMobile(mobile) != null) {
            return Server.fail("该手机号已注册");
        }
        if ((flag == 1 || flag == 3) && byMobile(mobile) == null) {
            return Server.fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        Server.sendSms(phonecode, mobile, code);
        return Server.ok("验证码已发送", null);
    }

    /** Whether the call sends as verify the code last sent to its mobile; the code then serves no other call. */
    private static boolean verified(JSONObject p) {
        return codes.remove(p.optString("mobile"), p.optString("verify"));
    }

    static JSONObject account(JSONObject user) throws Exception {
        return new JSONObject().put("uid", String.valueOf(user.getInt("id"))).put("id", user.getInt("id"))
                .put("avatar", user.optString("avatar")).put("username", user.optString("username"))
                .put("mobile", user.optString("mobile")).put("nickname", user.opt("nickname"));
    }

    /** The user named by the call's uid. */
    static JSONObject user(JSONObject p) throws Exception {
        return Server.byId(Server.db.getJSONArray("users"), p.optInt("uid"));
    }

    static JSONObject byMobile(String mobile) throws Exception {
        return mobile.isEmpty() ? null : byField("mobile", mobile);
    }

    private static JSONObject byField(String field, String value) throws Exception {
        JSONArray users = Server.db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString(field).equals(value)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }
}
