/*
 * Tests for ControlActivity2, run against a simulated Mask. setUp connects it through
 * ControlActivityTest.connected with xFlag 2 and keeps the Mask from BleService. open() builds the
 * screen and advances the main looper 700 ms so its start-up exchange with the mask completes.
 * Slider and tap gestures come from CustomActivityTest.slide and ControlActivityTest.tap.
 * Assertions read the mask's levels, remaining time and battery, the "use_record" preference and
 * the screen's own views.
 */
package com.admin.eyepatch.ui.main.main3;

import static com.admin.eyepatch.ui.main.main3.ControlActivityTest.tap;
import static com.admin.eyepatch.ui.main.main3.CustomActivityTest.slide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.LeProxy;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ControlActivity2Test {
    private String address;
    private Mask mask;

    @Before
    public void setUp() {
        // The random five-digit suffix gives each test a mask name of its own.
        address = ControlActivityTest.connected("LSLR2-" + System.nanoTime() % 100000, 2);
        mask = BleService.mask(address);
    }

    private static ControlActivity2 open() {
        ControlActivity2 control = Robolectric.buildActivity(ControlActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return control;
    }

    @Test
    public void levelAndTimerDriveTheMask() throws Exception {
        ControlActivity2 control = open();
        // On this screen, level 4 of seek_bar_1 sets level2 to 0x50. It also starts a timer with
        // more than 890 seconds left.
        slide(control, R.id.seek_bar_1, 4);
        assertEquals(0x50, mask.level2);
        assertTrue(mask.remaining() > 890);
        // After eleven seconds of main-looper time, a use record holds hot 4 and shock 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        JSONObject record = new JSONArray(Net.pref("use_record")).getJSONObject(0);
        assertEquals("4 0", record.getInt("hot") + " " + record.getInt("shock"));
        // seek_bar_2 step 1 sets about 300 seconds, and step 0 stops the timer.
        slide(control, R.id.seek_bar_2, 1);
        assertTrue(mask.remaining() <= 300 && mask.remaining() > 290);
        slide(control, R.id.seek_bar_2, 0);
        assertEquals(0, mask.remaining());
    }

    @Test
    public void levelTimeAndBatteryAreReadBack() {
        // A frame sent straight to the mask before the screen opens sets the state to read back:
        // slider progress 3 and about ten minutes. The pattern allows 09:5x because time passes
        // while the screen opens.
        LeProxy.getInstance().send(address, DataUtil.hexToByteArray("F0003c02580000"), false);
        mask.battery = 15;
        ControlActivity2 control = open();
        assertEquals(3, ((SeekBar) control.findViewById(R.id.seek_bar_1)).getProgress());
        String time = ((TextView) control.findViewById(R.id.tv_time)).getText().toString();
        assertTrue(time, time.matches("00:(10:00|09:5\\d)"));
        assertEquals("15%", ((TextView) control.findViewById(R.id.tv1_battery)).getText().toString());
    }

    @Test
    public void presetModesRunOnTheMask() {
        ControlActivity2 control = open();
        // item_5 sets both levels and about ten minutes and marks flag_5. item_3 replaces it and
        // moves the visible flag to flag_3.
        tap(control, R.id.item_5);
        assertEquals(0x20, mask.level1);
        assertEquals(0x3c, mask.level2);
        assertTrue(mask.remaining() > 590);
        assertEquals(View.VISIBLE, control.findViewById(R.id.flag_5).getVisibility());
        tap(control, R.id.item_3);
        assertEquals(0x3c, mask.level1);
        assertEquals(0, mask.level2);
        assertTrue(mask.remaining() <= 300);
        assertEquals(View.INVISIBLE, control.findViewById(R.id.flag_5).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.flag_3).getVisibility());
        // item_2 opens the music screen with flag 2, not a mode on the mask.
        tap(control, R.id.item_2);
        Intent music = shadowOf(control).getNextStartedActivity();
        assertEquals(MusicSceneActivity.class.getName() + " 2", music.getComponent().getClassName() + " " + music.getIntExtra("flag", 0));
    }

    @Test
    public void disconnectClosesTheScreen() {
        ControlActivity2 control = open();
        // Disconnecting the mask finishes the screen once the main looper runs.
        LeProxy.getInstance().disconnect(address);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isFinishing());
    }
}
