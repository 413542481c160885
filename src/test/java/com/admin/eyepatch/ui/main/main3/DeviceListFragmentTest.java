/*
 * Robolectric tests for the device tab of the main screen. setUp logs in, grants the Bluetooth,
 * storage, audio and location permissions, creates a first-generation and a second-generation
 * simulated mask, and stores both as the saved device list. Each test opens MainActivity through
 * host() and finds a device card in the pager by its shown name. It then clicks the card or its
 * delete button and checks which control screen starts, which masks are connected, the saved list
 * and the empty-list hints. tearDown destroys the controller set by host(), so every test calls
 * host() before it ends.
 */
package com.admin.eyepatch.ui.main.main3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.MainActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.ble.ble.BleService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    private String gen1;
    private String gen2;

    @Before
    public void setUp() throws Exception {
        Net.server();
        Net.loggedIn("1", "13800000000");
        // Grants these permissions before the screen starts, so it finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The LSLRX1 and LSLR2 prefixes give one mask of each generation; the suffix keeps names
        // apart between tests.
        gen1 = Ble.mask("LSLRX1-" + System.nanoTime() % 100000);
        gen2 = Ble.mask("LSLR2-" + System.nanoTime() % 100000);
        Ble.stack();
        // The first entry has a nickname, so its card shows "卧室眼罩". The second has an empty
        // nickname, and its card shows the device name "LSLR2-b", which is the text card()
        // searches for.
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("name", "LSLRX1-a").put("address", gen1).put("rssi", -60).put("nickname", "卧室眼罩"))
                .put(new JSONObject().put("name", "LSLR2-b").put("address", gen2).put("rssi", -60).put("nickname", ""));
        // Committed before host() runs, so the tab reads this list when it is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("devicesList", list.toString()).commit();
    }

    /**
     * Set by host() and destroyed in tearDown; a second host() call replaces it.
     */
    private ActivityController<MainActivity> controller;

    /** Leaves the tab (onDetach unregisters its receivers) as the app closes. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The device tab: the main screen's first (the privacy notice accepted before). */
    private FragmentActivity host() {
        // With isShowHintPop false, the main screen skips the notice and shows the tab directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("isShowHintPop", false).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the fragment posted at start, so the pager has its adapter before cards
        // are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The card of this device in the pager. */
    private View card(FragmentActivity host, String text) {
        ViewPager vc = host.findViewById(R.id.vc);
        // ViewPager creates its page views while it is measured, so it is measured at a fixed
        // 1080×1400 size before its children are walked.
        vc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        for (int i = 0; i < vc.getChildCount(); i++) {
            View child = vc.getChildAt(i);
            // Matches on the card's tv_1 text, which is the nickname or, when that is empty, the
            // device name.
            if (text.equals(((TextView) child.findViewById(R.id.tv_1)).getText().toString())) {
                return child;
            }
        }
        // A missing card fails the test with the text that was searched for.
        throw new AssertionError("no card " + text);
    }

    @Test
    public void cardsConnectAndOpenTheControlScreenOfTheirGeneration() {
        FragmentActivity host = host();
        card(host, "卧室眼罩").findViewById(R.id.item).performClick();
        // Clicking a card shows a waiting dialog while it connects; one second later the dialog is
        // gone and the first-generation control screen has started with X_flag 1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ControlActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Globals.X_flag);
        assertTrue(LeProxy.getInstance().isConnected(gen1));

        // Choosing the second-generation card disconnects the first mask, connects gen2 and starts
        // ControlActivity2 with X_flag 2.
        card(host, "LSLR2-b").findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ControlActivity2.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Globals.X_flag);
        assertFalse(LeProxy.getInstance().isConnected(gen1));
        assertTrue(LeProxy.getInstance().isConnected(gen2));
    }

    @Test
    public void leavingDuringTheConnectionWaitFailsQuietly() {
        // The first mask is out of range, so its connection never succeeds.
        BleService.mask(gen1).inRange = false;
        card(host(), "卧室眼罩").findViewById(R.id.item).performClick();
        // The main screen is destroyed while the tab waits to connect; after seven seconds the
        // failure toast still appears and nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        // The first controller is already destroyed, so host() makes a new one for tearDown to
        // close.
        host(); // the next start, left again at the end
    }

    @Test
    public void deleteAfterConfirmDisconnectsAndLeavesTheAddEntry() throws Exception {
        FragmentActivity host = host();
        // Connects the first mask before deleting, so deleting it must also disconnect it.
        card(host, "卧室眼罩").findViewById(R.id.item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (String text : new String[]{"卧室眼罩", "LSLR2-b"}) {
            card(host, text).findViewById(R.id.delete_decive).performClick();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(LeProxy.getInstance().isConnected(gen1));
        // With both masks deleted, the saved list is an empty JSON array and the add-device hint
        // is shown.
        assertEquals("[]", Net.pref("devicesList"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_device_hint).getVisibility());
        assertEquals("如果您已有LSLR智能眼罩，请在此处添加设备", ((TextView) host.findViewById(R.id.eye_hit)).getText().toString());
    }

    @Test
    public void withNoMasksTheAddEntryAsksForLocationThenOpensTheHelp() {
        // An empty list, with both location providers off and Bluetooth LE reported present, makes
        // the add button ask for location first.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("devicesList", "[]").commit();
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FragmentActivity host = host();
        assertEquals(View.VISIBLE, host.findViewById(R.id.no_device_hint).getVisibility());
        host.findViewById(R.id.add_device_btn).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // GPS is turned on before the settings result comes back, so the tab goes on to open
        // UseHelpActivity.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(host).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(UseHelpActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.use_help).performClick();
        Intent help = shadowOf(host).getNextStartedActivity();
        assertEquals(UseHelpActivity.class.getName(), help.getComponent().getClassName());
        // The default passed here is true, so the check passes only when the help button sends
        // flag false.
        assertFalse(help.getBooleanExtra("flag", true));
    }
}
