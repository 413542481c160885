/*
 * Tests for ControlActivity against a simulated Mask. connected(), which the ControlActivity2
 * tests also use, resets the stub server, the login and the static Globals state before connecting
 * a new mask. open() and tap() advance the main looper so that mask commands and the fast-click
 * guard settle between steps. The tests cover the heat and timer sliders, reading the remaining
 * time back, preset rows and the touch path to their buttons, and the music and custom entries.
 * They also cover saved custom modes from "sp_customModel", the power-on default switch and
 * closing on disconnect.
 */
package com.admin.eyepatch.ui.main.main3;

import static com.admin.eyepatch.ui.main.main3.CustomActivityTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.Utils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {
    private String address;
    private Mask mask;

    @Before
    public void setUp() {
        // %05d pads the suffix to five digits, so the name always has the same length.
        address = connected(String.format("LSLRX1-%05d", System.nanoTime() % 100000), 1);
        mask = BleService.mask(address);
    }

    /** A logged-in user, the mask at rest and connected; the screens' shared state reset. */
    static String connected(String name, int xFlag) {
        Net.server();
        Net.loggedIn("1", "13800000000");
        // The Globals fields are static and read by the control screens, so each test starts from
        // mode 0, levels "00" and no time.
        Globals.mode = 0;
        Globals.s4 = "00";
        Globals.s5 = "00";
        Globals.time = 0;
        Globals.isNeedSetTime = true;
        String address = Ble.mask(name);
        // Connects with xFlag 1, while ControlActivity2Test passes 2.
        Ble.connect(address, xFlag);
        Utils.isFastClick(); // the last tap (of an earlier test) lies behind; open() waits past the guard
        return address;
    }

    private static ControlActivity open() {
        ControlActivity control = Robolectric.buildActivity(ControlActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return control;
    }

    /**
     * Waits 1100 ms after the click, so the next tap falls outside the fast-click guard.
     */
    static void tap(android.app.Activity control, int id) {
        control.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String text(ControlActivity control, int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    @Test
    public void heatAndTimerDriveTheMask() {
        ControlActivity control = open();
        // Heat level 4 sets level1 to 0x50 and starts a timer. The timer slider then shows
        // progress 3, and its remaining time is over 890 seconds.
        slide(control, R.id.seek_bar_1, 4);
        assertEquals(0x50, mask.level1);
        assertTrue(mask.remaining() > 890);
        assertEquals(3, ((SeekBar) control.findViewById(R.id.seek_bar_2)).getProgress());
        slide(control, R.id.seek_bar_2, 1);
        assertTrue(mask.remaining() <= 300 && mask.remaining() > 290);
        // Setting the timer to 0 also switches the heat off, so level1 goes to 0.
        slide(control, R.id.seek_bar_2, 0);
        assertEquals(0, mask.remaining());
        assertEquals(0, mask.level1);
    }

    @Test
    public void remainingTimeIsReadBackFromTheMask() {
        // A frame sent to the mask before opening sets the remaining time that the screen reads
        // back as about ten minutes.
        LeProxy.getInstance().send(address, DataUtil.hexToByteArray("AA55F1025800FF"), false);
        ControlActivity control = open();
        assertTrue(text(control, R.id.tv_time), text(control, R.id.tv_time).matches("00:(10:00|09:5\\d)"));
    }

    @Test
    public void sleepAndRestoreModesRunOnTheMask() {
        ControlActivity control = open();
        // item_1 runs a mode with level1 0x3c, level2 0x20 and about ten minutes, and btn_1 reads
        // "关闭".
        tap(control, R.id.item_1);
        assertEquals(0x3c, mask.level1);
        assertEquals(0x20, mask.level2);
        assertTrue(mask.remaining() > 590);
        assertEquals("关闭", text(control, R.id.btn_1));
        // item_2 replaces it with level1 0x50 and moves seek_bar_1 to 4. A second tap on item_2
        // switches it off, with level1 0 and Globals.mode 0.
        tap(control, R.id.item_2);
        assertEquals(0x50, mask.level1);
        assertEquals(4, ((SeekBar) control.findViewById(R.id.seek_bar_1)).getProgress());
        assertEquals("开启", text(control, R.id.btn_1));
        tap(control, R.id.item_2);
        assertEquals(0, mask.level1);
        assertEquals(0, Globals.mode);
    }

    @Test
    public void aFingerOnTheOpenButtonRunsItsRow() {
        ControlActivity control = open();
        View btn = control.findViewById(R.id.btn_1);
        // Sends a real DOWN/UP pair at btn_1's centre, 50 ms apart. It has the same effect as
        // tapping item_1, so the button runs its row's mode.
        int[] at = new int[2];
        btn.getLocationInWindow(at);
        float x = at[0] + btn.getWidth() / 2f, y = at[1] + btn.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        control.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        control.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0x3c, mask.level1);
        assertEquals("关闭", text(control, R.id.btn_1));
    }

    @Test
    public void musicAndCustomEntriesOpenTheirScreens() {
        ControlActivity control = open();
        tap(control, R.id.ll_music);
        assertEquals(MusicSceneActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
        // Opening the custom screen also sets Globals.mode to 2.
        tap(control, R.id.ll_custom);
        assertEquals(CustomActivity.class.getName(), shadowOf(control).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, Globals.mode);
    }

    @Test
    public void savedCustomModesAreListedAppliedAndDeleted() throws Exception {
        // Two saved modes, stored before the screen is built so that its list loads them.
        JSONArray saved = new JSONArray()
                .put(new JSONObject().put("name", "午休").put("s4", "28").put("s5", "20").put("time", 1).put("isOpen", false))
                .put(new JSONObject().put("name", "夜读").put("s4", "63").put("s5", "3c").put("time", 2).put("isOpen", false));
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("sp_customModel", saved.toString()).commit();
        ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity control = controller.get();
        RecyclerView rv = control.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Picking row 1 applies "夜读". Its s4 "63" and s5 "3c" become level1 0x63 and level2 0x3c,
        // and time 2 gives between 590 and 600 seconds.
        Ble.clickRow(rv, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0x63, mask.level1);
        assertEquals(0x3c, mask.level2);
        assertTrue(mask.remaining() > 590 && mask.remaining() <= 600);
        // A long press on row 0, confirmed, deletes "午休" from both the list and the preference.
        // This leaves "夜读" alone.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("夜读", new JSONArray(Net.pref("sp_customModel")).getJSONObject(0).getString("name"));
        // After pause and resume the list is rebuilt, and its only row is marked open because that
        // mode is running.
        controller.pause().resume(); // back from another screen, with the running mode's row moved up
        RecyclerView after = control.findViewById(R.id.rv);
        assertEquals(1, after.getAdapter().getItemCount());
        assertTrue(((CustomModelRecyclerAdapter) after.getAdapter()).getItem(0).isOpen());
    }

    @Test
    public void aLongPressOnACustomModeOnlyAsksToDelete() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("sp_customModel", new JSONArray()
                .put(new JSONObject().put("name", "午休").put("s4", "28").put("s5", "20").put("time", 1)).toString()).commit();
        ControlActivity control = open();
        View row = ((RecyclerView) control.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // The finger is held down for 1000 ms before lifting. The release after a long press must
        // not count as a tap: the delete dialog shows while the mode and level1 stay 0.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        row.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Globals.mode);
        assertEquals(0, mask.level1);
    }

    @Test
    public void powerOnDefaultSwitch() {
        ControlActivity control = open();
        SwitchCompat sw = control.findViewById(R.id.default_switch);
        assertTrue(sw.isChecked());
        // The switch starts checked, so it is turned off first. Otherwise setChecked(true) would
        // not fire a change.
        sw.setChecked(false);
        sw.setChecked(true);
        // Turning the switch on writes the defaults 0x3c, 0x50 and 0x5a to the mask. Turning it
        // off clears defaultTime and stores false under "default_model".
        assertEquals(0x3c, mask.default1);
        assertEquals(0x50, mask.default2);
        assertEquals(0x5a, mask.defaultTime);
        sw.setChecked(false);
        assertEquals(0, mask.defaultTime);
        assertEquals("false", String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getBoolean("default_model", true)));
    }

    @Test
    public void disconnectClosesTheScreen() {
        ControlActivity control = open();
        // The disconnect finishes the screen once the main looper runs, and Globals.s4 reads "00"
        // afterwards.
        LeProxy.getInstance().disconnect(address);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isFinishing());
        assertEquals("00", Globals.s4);
    }
}
