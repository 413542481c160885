/*
 * Tests for adding a mask via the help screen: its button opens AddDeviceActivity, Ble simulates
 * scan results, and picking a row shows a password dialog. Before each test, setUp resets the stub
 * server, logs in user "1" and counts "addDeviceSuccess" local broadcasts in added. pick() stores
 * the dialog in passwordDialog, and enter() fills and submits it, so enter() must follow pick().
 * Passwords are checked against the server's "device_passwd" table. Success is seen as a toast,
 * the screen finishing and the address saved in "devicesList".
 */
package com.admin.eyepatch.ui.main.main3;

import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * A one-element array, so the anonymous receiver can increment it.
     */
    private final int[] added = {0};

    @Before
    public void setUp() {
        Net.server();
        Net.loggedIn("1", "13800000000");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                added[0]++;
            }
        }, new IntentFilter("addDeviceSuccess"));
    }

    /** UseHelpActivity -> AddDeviceActivity: the scanned mask is listed once and picked. */
    private static AddDeviceActivity pick(String address) {
        UseHelpActivity help = Robolectric.buildActivity(UseHelpActivity.class).setup().get();
        Net.click(help, R.id.btn);
        AddDeviceActivity add = next(help, AddDeviceActivity.class);
        // Two scan results from the same address with different signal strengths must give a
        // single row.
        Ble.scan(address, -60);
        Ble.scan(address, -58);
        RecyclerView rv = add.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        Ble.clickRow(rv, 0);
        // The et_1 check waits specifically for the password dialog, not just any latest dialog.
        Net.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_1) != null);
        passwordDialog = ShadowDialog.getLatestDialog();
        return add;
    }

    /**
     * Static and set by each pick(). enter() reads it, so it always refers to the most recent
     * pick.
     */
    private static Dialog passwordDialog;

    /**
     * The second field is used as a confirmation for a new mask. The tests of a known mask leave
     * it empty.
     */
    private static void enter(String p1, String p2) {
        Dialog dialog = passwordDialog;
        ((TextView) dialog.findViewById(R.id.et_1)).setText(p1);
        ((TextView) dialog.findViewById(R.id.et_2)).setText(p2);
        dialog.findViewById(R.id.btn_2).performClick();
    }

    @Test
    public void newMaskGetsPasswordAndIsSaved() throws Exception {
        // The nanoTime suffix gives a name the server has no password for, so the dialog asks for
        // a new password twice.
        String address = Ble.mask("LSLRX1-" + System.nanoTime() % 100000);
        AddDeviceActivity add = pick(address);
        enter("2468", "1357");
        untilToast("两次输入的密码不一致");
        enter("2468", "2468");
        untilToast("添加成功");
        assertTrue(add.isFinishing());
        // The address is saved locally, one broadcast is counted, and the server stores the
        // password under the saved device name.
        assertTrue(pref("devicesList").contains(address));
        assertEquals(1, added[0]);
        String name = new org.json.JSONArray(pref("devicesList")).getJSONObject(0).getString("name");
        assertEquals("2468", Server.db.getJSONObject("device_passwd").getString(name));
    }

    @Test
    public void knownMaskNeedsItsPassword() {
        // For this mask name, the server rejects "0000" and accepts "1234".
        String address = Ble.mask("LSLRX1-SEED");
        AddDeviceActivity add = pick(address);
        enter("0000", "");
        untilToast("设备密码错误，忘记请联系客服");
        enter("1234", "");
        untilToast("添加成功");
        assertTrue(add.isFinishing() && pref("devicesList").contains(address));
    }

    @Test
    public void passwordChangedFromAnotherPhoneIsTaken() throws Exception {
        String name = "LSLRX1-" + System.nanoTime() % 100000;
        Server.db.getJSONObject("device_passwd").put(name, "1357");
        AddDeviceActivity add = pick(Ble.mask(name));
        // The password changes on the server after the dialog is shown. Entering the new one
        // succeeds, so the check uses the server's value at submit time.
        Server.db.getJSONObject("device_passwd").put(name, "2468");
        enter("2468", "");
        untilToast("添加成功");
        assertTrue(add.isFinishing());
    }

    @Test
    public void bluetoothOffSaysSo() {
        // This test makes no Ble call, so opening the screen reports bluetooth as off.
        Robolectric.buildActivity(AddDeviceActivity.class).setup();
        untilToast("蓝牙未打开");
    }
}
