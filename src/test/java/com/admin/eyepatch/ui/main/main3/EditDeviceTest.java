/*
 * Robolectric tests for editing a saved mask's nickname and password. open() puts the mask's
 * password in the stub server's device_passwd table and stores a device list holding only that
 * mask. It then starts EditDeviceActivity with the mask's name and waits three seconds of
 * wall-clock time for the screen to load. Tests type into the nickname, old-password and
 * new-password fields, press the button, and check the server's stored password, the saved
 * nickname, toasts and whether the screen finishes.
 */
package com.admin.eyepatch.ui.main.main3;

import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceTest {

    private static EditDeviceActivity open(String name, String passwd) throws Exception {
        Net.server();
        // This is the server-side password that the old-password field is checked against.
        Server.db.getJSONObject("device_passwd").put(name, passwd);
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("devicesList",
                new JSONArray().put(new JSONObject().put("name", name).put("address", "C8:FD:19:00:00:01").put("nickname", "")).toString()).commit();
        EditDeviceActivity edit = Robolectric.buildActivity(EditDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditDeviceActivity.class).putExtra("name", name)).setup().get();
        // Waits on wall-clock time, three seconds from now, and not on any condition the screen
        // exposes.
        long loaded = System.currentTimeMillis() + 3000;
        Net.until(() -> System.currentTimeMillis() > loaded);
        return edit;
    }

    @Test
    public void nicknameAndPasswordChange() throws Exception {
        // A new name in each test keeps each test's password entry separate.
        String name = "LSLRX1-E" + System.nanoTime() % 100000;
        EditDeviceActivity edit = open(name, "1357");
        type(edit, R.id.et_1, "卧室眼罩");
        type(edit, R.id.et_2, "1357");
        type(edit, R.id.et_3, "8642");
        Net.click(edit, R.id.btn);
        Net.until(edit::isFinishing);
        // The new password reaches the server after the screen closes, so the test polls for it.
        Net.until(() -> "8642".equals(Server.db.optJSONObject("device_passwd").optString(name)));
        assertEquals("卧室眼罩", new JSONArray(Net.pref("devicesList")).getJSONObject(0).getString("nickname"));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        String name = "LSLRX1-E" + System.nanoTime() % 100000;
        EditDeviceActivity edit = open(name, "1357");
        type(edit, R.id.et_2, "1111");
        type(edit, R.id.et_3, "8642");
        Net.click(edit, R.id.btn);
        untilToast("设备密码错误，忘记请联系客服");
        // A refused change leaves the screen open and the server's password at "1357".
        assertTrue(!edit.isFinishing() && "1357".equals(Server.db.getJSONObject("device_passwd").optString(name)));
    }

    @Test
    public void oldPasswordSetFromAnotherPhoneIsTaken() throws Exception {
        String name = "LSLRX1-E" + System.nanoTime() % 100000;
        EditDeviceActivity edit = open(name, "1357");
        // The password is changed on the server after the screen has loaded. Saving with that new
        // value still succeeds, so the old password is checked against the server's current value,
        // not one read when the screen opened.
        Server.db.getJSONObject("device_passwd").put(name, "2468");
        type(edit, R.id.et_2, "2468");
        type(edit, R.id.et_3, "8642");
        Net.click(edit, R.id.btn);
        Net.until(edit::isFinishing);
        assertEquals("8642", Server.db.getJSONObject("device_passwd").getString(name));
    }
}
