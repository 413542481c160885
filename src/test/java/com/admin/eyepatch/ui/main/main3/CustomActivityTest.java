/*
 * Robolectric tests for the custom-level screen and the default-level screen, each run against the
 * stub server with a simulated mask connected in setUp. Tests move sliders through slide(),
 * confirm dialogs, and then read back the simulated mask's fields, saved preferences, toasts and
 * whether the screen closed. setUp clears the shared Globals levels and timer and gives every test
 * its own mask address, so no test starts from another test's state. The slide helper is public to
 * the package and is also used by the music scene tests.
 */
package com.admin.eyepatch.ui.main.main3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.UseDeviceUtil;
import com.ble.api.DataUtil;
import com.ble.ble.BleService;
import com.ble.ble.Mask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class CustomActivityTest {
    /**
     * Address of the mask connected in setUp; tests read its state back with
     * BleService.mask(address).
     */
    private String address;

    @Before
    public void setUp() {
        Net.server();
        Net.loggedIn("1", "13800000000");
        // Starts both shared levels and the timer at zero, so a screen under test never picks up
        // values left by another screen or test.
        Globals.s4 = "00";
        Globals.s5 = "00";
        Globals.time = 0;
        // nanoTime() % 100000 adds a suffix of at most five digits, for example "LSLRX1-C4217", so
        // each test works on a differently named mask.
        address = Ble.mask("LSLRX1-C" + System.nanoTime() % 100000);
        Ble.connect(address, 1);
    }

    /**
     * Passes the "flag" extra the screen reads: 0 is the custom mode and 2 the power-on default.
     * It then idles 200 ms so work the screen posts at start runs before any assertion.
     */
    private static CustomActivity open(int flag) {
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomActivity.class).putExtra("flag", flag)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return custom;
    }

    /** The user drags a slider to this step and lets go. */
    static void slide(android.app.Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress does not call onStopTrackingTouch, so the release is fired by hand; the 600
        // ms idle then lets delayed sends to the mask finish.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void slidersDriveTheMaskAndTheModeIsSaved() throws Exception {
        CustomActivity custom = open(0);
        slide(custom, R.id.seek_bar_1, 3);
        slide(custom, R.id.seek_bar_0, 2);
        Mask mask = BleService.mask(address);
        // Step 3 on seek_bar_1 gives level1 0x3c and step 2 on seek_bar_0 gives level2 0x28; the
        // remaining time together with "00:14:59" shows a timer of about fifteen minutes was
        // started.
        assertEquals(0x3c, mask.level1);
        assertEquals(0x28, mask.level2);
        assertTrue(mask.remaining() > 890);
        assertEquals("00:14:59", ((TextView) custom.findViewById(R.id.tv_time)).getText().toString());
        // Saving opens a naming dialog; its btn_2 confirms the name typed into et.
        custom.findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et)).setText("午休");
        dialog.findViewById(R.id.btn_2).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // sp_customModel holds a JSON array; entry 0 is the mode just saved, with both levels as
        // hex strings and time as the slider step.
        JSONObject saved = new JSONArray(Net.pref("sp_customModel")).getJSONObject(0);
        assertEquals("午休 3c 28 3", saved.getString("name") + " " + saved.getString("s4") + " " + saved.getString("s5") + " " + saved.getInt("time"));
    }

    @Test
    public void powerOnDefaultIsStoredOnTheMask() {
        CustomActivity custom = open(2);
        assertEquals("开机默认档位", ((TextView) custom.findViewById(R.id.titleText)).getText().toString());
        slide(custom, R.id.seek_bar_1, 5);
        slide(custom, R.id.seek_bar_2, 2);
        custom.findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        Mask mask = BleService.mask(address);
        // Step 5 on seek_bar_1 is stored as default1 0x63 and step 2 on seek_bar_2 as defaultTime
        // 0x3c. The same time is kept in the default_time preference, and the screen closes after
        // saving.
        assertEquals(0x63, mask.default1);
        assertEquals(0x3c, mask.defaultTime);
        assertEquals("3c", Net.pref("default_time"));
        assertTrue(custom.isFinishing());
    }

    @Test
    public void defaultScreenStoresItsSliders() {
        // The three lines below leave a level, a running timer and a stored default time behind,
        // so the test shows the saved defaults come from the sliders and the stored time rather
        // than from that leftover state.
        Globals.s4 = "50"; // a level left by the control screen
        LeProxy.getInstance().send(address, DataUtil.hexToByteArray("AA55F1025800FF"), false); // while its timer runs
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("default_time", "3c").commit();
        DefauleModelActivity def = Robolectric.buildActivity(DefauleModelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        slide(def, R.id.seek_bar_1, 5);
        slide(def, R.id.seek_bar_0, 2);
        def.findViewById(R.id.btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        Mask mask = BleService.mask(address);
        // Joined into one string so a failure reports all three values at once.
        assertEquals("63 28 3c", Integer.toHexString(mask.default1) + " " + Integer.toHexString(mask.default2) + " " + Integer.toHexString(mask.defaultTime));
    }

    @Test
    public void defaultScreenTimeOffZeroesTheOtherLevel() {
        DefauleModelActivity def = Robolectric.buildActivity(DefauleModelActivity.class).setup().get();
        slide(def, R.id.seek_bar_0, 2);
        // Step 0 on seek_bar_2 switches the timer off. After that, step 1 on seek_bar_1 sends
        // level1 0x20 with level2 at 0, even though seek_bar_0 was left at 2.
        slide(def, R.id.seek_bar_2, 0);
        slide(def, R.id.seek_bar_1, 1);
        Mask mask = BleService.mask(address);
        assertEquals(0x20, mask.level1);
        assertEquals(0, mask.level2);
    }

    @Test
    public void defaultScreenSlidersWithoutAMask() {
        // Disconnects first, so the sliders are moved with no mask connected; the test only checks
        // that nothing throws and the slider keeps its step.
        LeProxy.getInstance().disconnect(address);
        DefauleModelActivity def = Robolectric.buildActivity(DefauleModelActivity.class).setup().get();
        slide(def, R.id.seek_bar_0, 1);
        slide(def, R.id.seek_bar_1, 1);
        assertEquals(1, ((SeekBar) def.findViewById(R.id.seek_bar_1)).getProgress());
    }

    @Test
    public void usageIsRecordedThenUploaded() throws Exception {
        CustomActivity custom = open(0);
        slide(custom, R.id.seek_bar_1, 4);
        // Eleven seconds of use make the screen write a use_record entry, whose "hot" is the
        // slider step, 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        JSONObject record = new JSONArray(Net.pref("use_record")).getJSONObject(0);
        assertEquals(4, record.getInt("hot"));
        UseDeviceUtil.upRecord(custom);
        // Uploading empties the local list; after that, the server's last device_records entry has
        // the same code.
        Net.until(() -> "[]".equals(Net.pref("use_record")));
        JSONArray records = Server.db.getJSONArray("device_records");
        assertEquals(record.getString("code"), records.getJSONObject(records.length() - 1).getString("code"));
    }

    @Test
    public void disconnectClosesTheScreen() {
        CustomActivity custom = open(0);
        LeProxy.getInstance().disconnect(address);
        // Lets the disconnect notice reach the screen, which then finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(custom.isFinishing());
        // Opening the screen again with no mask connected shows the disconnect toast and finishes
        // it at once.
        CustomActivity again = open(0);
        assertEquals("设备断开，请尝试重新连接设备", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
