/*
 * Robolectric tests for the music scene. songsAndMask serves two songs through a fake media store,
 * registers playable media for their paths, and connects a simulated mask of the chosen
 * generation. Tests play songs, feed waveform data through the visualizer shadow, and send mask
 * notifications through the local broadcast. They check the mask's levels and timer, slider steps,
 * the song title, and that the screen closes on disconnect. HostVisualizer is installed as an
 * extra shadow for the whole class.
 */
package com.admin.eyepatch.ui.main.main3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.HostVisualizer;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Globals;
import com.ble.ble.BleService;
import com.ble.ble.Mask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostVisualizer.class)
public class MusicSceneActivityTest {

    /** The phone's media store, holding two songs (the host's part). */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // query ignores selection and sort and returns the same two rows under whatever
            // projection is passed. MatrixCursor.addRow throws unless that projection has exactly
            // seven columns, in the order of the values below.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "月光", "yueguang.mp3", 200000, "<unknown>", "/sdcard/Music/yueguang.mp3", 3200000L});
            cursor.addRow(new Object[]{2, "海浪", "hailang.mp3", 180000, "声音", "/sdcard/Music/hailang.mp3", 2900000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String songsAndMask(int xFlag) {
        Net.server();
        // Registers Songs under the media store authority, so the screen's content resolver
        // queries reach it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Songs.class));
        for (String song : new String[]{"/sdcard/Music/yueguang.mp3", "/sdcard/Music/hailang.mp3"}) {
            // Robolectric's media player needs info registered for a path before it can be
            // prepared; here each song gets a 200000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        // xFlag 1 gives a first-generation name; any other value gives a second-generation one.
        String address = Ble.mask((xFlag == 1 ? "LSLRX1-M" : "LSLR2-M") + System.nanoTime() % 100000);
        Ble.connect(address, xFlag);
        return address;
    }

    @Test
    public void musicDrivesTheMaskUntilLeaving() {
        String address = songsAndMask(1);
        // The level the screen starts with as level1.
        Globals.s4 = "3c";
        ActivityController<MusicSceneActivity> controller = Robolectric.buildActivity(MusicSceneActivity.class).setup();
        MusicSceneActivity music = controller.get();
        RecyclerView rv = music.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        Mask mask = BleService.mask(address);
        assertTrue(mask.remaining() > 890);

        // Row 1 is the second song from the provider, "海浪".
        Ble.clickRow(rv, 1);
        assertEquals("海浪", ((TextView) music.findViewById(R.id.tvMusicTitle)).getText().toString());
        // Reads the screen's private visualizer, so data can be pushed through its shadow.
        android.media.audiofx.Visualizer visualizer = ReflectionHelpers.getField(music, "mVisualizer");
        ShadowVisualizer shadow = shadowOf(visualizer);
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // Fills every waveform byte with 64. After one capture, level2 becomes 0x46 while
                // level1 keeps the 0x3c set in s4.
                Arrays.fill(waveform, (byte) 64);
                return 0;
            }
        });
        shadow.triggerDataCapture();
        assertEquals(0x3c, mask.level1);
        assertEquals(0x46, mask.level2);
        // After two seconds, the countdown shows fourteen minutes and some seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(((TextView) music.findViewById(R.id.tv_time)).getText().toString().startsWith("00:14:"));

        // Leaving the screen sets both levels on the mask back to zero.
        controller.pause().stop().destroy();
        assertEquals(0, mask.level1 + mask.level2);
    }

    @Test
    public void secondGenerationMaskGetsItsTimerAndReportsItsHeat() {
        String address = songsAndMask(2);
        // The mask already reports level2 0x3c, and s4 is zero. The screen shows that heat as step
        // 3 on seek_bar_1, the same step that sends 0x3c on the custom screen.
        BleService.mask(address).level2 = 0x3c;
        Globals.s4 = "00";
        MusicSceneActivity music = Robolectric.buildActivity(MusicSceneActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(BleService.mask(address).remaining() > 890);
        assertEquals(3, ((android.widget.SeekBar) music.findViewById(R.id.seek_bar_1)).getProgress());
    }

    /** A notification from the mask, as LeProxy hands it on. */
    private static void notify(int... bytes) {
        // The cast keeps only the low eight bits, so values such as 0x2F fit in a byte.
        // sendBroadcastSync delivers the frame before this method returns.
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcastSync(new Intent(".LeProxy.ACTION_DATA_AVAILABLE").putExtra(".LeProxy.EXTRA_DATA", data));
    }

    @Test
    public void timeOffZeroesTheLevelAndPlayReplacesTheMasksTimer() {
        songsAndMask(1);
        Globals.s4 = "3c";
        MusicSceneActivity music = Robolectric.buildActivity(MusicSceneActivity.class).setup().get();
        // Step 0 on the timer slider also zeroes the shared level s4.
        CustomActivityTest.slide(music, R.id.seek_bar_2, 0);
        assertEquals("00", Globals.s4);
        notify(0x2F, 0x01, 0, 0, 0, 0, 0, 0, 0x3C); // the mask reports 60 s left
        music.findViewById(R.id.ibPlayOrPause).performClick();
        // After play and 61 seconds, the timer slider is back at step 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(3, ((SeekBar) music.findViewById(R.id.seek_bar_2)).getProgress());
    }

    @Test
    public void shortFramesAndNoSongsAreHarmless() {
        Net.server();
        Ble.connect(Ble.mask("LSLRX1-M" + System.nanoTime() % 100000), 1);
        MusicSceneActivity music = Robolectric.buildActivity(MusicSceneActivity.class).setup().get();
        // Frames of one and three bytes are shorter than the nine-byte frame above; no songs are
        // registered in this test. Handling the short frames and pressing every transport button
        // must not throw, and the title stays empty.
        notify(0x2F);
        notify(0x2F, 0x01, 0x00);
        for (int id : new int[]{R.id.ibPlayOrPause, R.id.ibPrevious, R.id.btnPlayMode, R.id.ibNext}) {
            music.findViewById(id).performClick();
        }
        assertEquals("", ((TextView) music.findViewById(R.id.tvMusicTitle)).getText().toString());
    }

    @Test
    public void disconnectLeavesTheScene() {
        String address = songsAndMask(1);
        MusicSceneActivity music = Robolectric.buildActivity(MusicSceneActivity.class).setup().get();
        com.admin.eyepatch.util.LeProxy.getInstance().disconnect(address);
        // Waits for the disconnect toast, after which the screen is finishing.
        Net.untilToast("设备断开!");
        assertTrue(music.isFinishing());
    }
}
