/*
 * The server stand-in's eye masks: a connection password per mask (keyed by the device name the
 * app sends as "code") and the usage records uploaded by each user.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class DeviceApi {

    static void register() {
        Server.on("user/getDevicePasswd", call -> {
            // whether the mask has a password; the password itself is checked here, never sent
            String passwd = Server.db.getJSONObject("device_passwd").optString(call.p.optString("code"), null);
            return Server.ok("", passwd == null ? null : new JSONObject());
        });
        Server.on("user/devicePasswd", call -> {
            String code = call.p.optString("code");
            String passwd = call.p.optString("passwd");
            if (code.isEmpty() || !passwd.matches("\\d{4}")) {
                return Server.fail("请输入4位数字密码");
            }
            String old = Server.db.getJSONObject("device_passwd").optString(code, null);
            if (old != null && !old.equals(call.p.optString("oldpasswd"))) {
                return Server.fail("设备密码错误，忘记请联系客服");
            }
            Server.db.getJSONObject("device_passwd").put(code, passwd);
            return Server.ok("设置成功", null);
        });
        Server.on("device/index", call -> {
            JSONArray record = call.p.optJSONArray("record");
            if (record == null || record.length() == 0) {
                return Server.fail("没有使用记录");
            }
            JSONArray records = Server.db.getJSONArray("device_records");
            for (int i = 0; i < record.length(); i++) {
                JSONObject item = record.getJSONObject(i);
                if (UserApi.user(item) == null) {
                    return Server.fail("用户不存在");
                }
                records.put(item);
            }
            return Server.ok("上传成功", null);
        });
    }
}
