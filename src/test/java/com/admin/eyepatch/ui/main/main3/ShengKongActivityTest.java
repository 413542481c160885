/*
 * Drives the voice screen under Robolectric. Each test queues spoken phrases with AIUIAgent.speak,
 * builds ShengKongActivity and advances the main looper so the phrases get a reply. It then checks
 * the chat list held by the screen's RecyclerView adapter, and the levels and frames of a mask
 * looked up through BleService. The mask helper registers a mask of generation 1 or 2, and the
 * tests show heat landing in level1 for generation 1 and in level2 for generation 2. Globals is
 * shared static state that the commands write and the tests read, so it is reset before each test.
 */
package com.admin.eyepatch.ui.main.main3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.HostVisualizer;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.ble.ble.BleService;
import com.ble.ble.Mask;
import com.iflytek.aiui.AIUIAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShengKongActivityTest {

    @Before
    public void setUp() {
        // Reset on every run because a command such as sleep mode leaves Globals.mode at 3, and
        // the music test asserts it becomes 1.
        Globals.mode = 0;
        Globals.s4 = "00";
        Globals.s5 = "00";
    }

    /**
     * The nanoTime suffix taken modulo 100000 (0 to 99999) gives each test a different device name
     * under the same generation prefix. The value from Ble.mask is connected with the same flag
     * and returned so the caller can look up its mask.
     */
    private static String mask(int xFlag) {
        String address = Ble.mask((xFlag == 1 ? "LSLRX1-V" : "LSLR2-V") + System.nanoTime() % 100000);
        Ble.connect(address, xFlag);
        return address;
    }

    /** Opens the assistant after the user says these words, and lets the talk and the commands run. */
    private static ShengKongActivity say(String... words) {
        // Phrases are queued before the activity exists. After setup the looper is advanced two
        // seconds so the queued speech, the replies and any commands have run before the caller
        // reads the chat.
        for (String w : words) {
            AIUIAgent.speak(w);
        }
        ShengKongActivity voice = Robolectric.buildActivity(ShengKongActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return voice;
    }

    /**
     * In these tests index 1 is the user's recognized phrase (item type 1) and index 2 is the
     * assistant's reply.
     */
    private static List<Msg> chat(ShengKongActivity voice) {
        return ((ShengKongRecyclerAdapter) ((RecyclerView) voice.findViewById(R.id.rv)).getAdapter()).getData();
    }

    @Test
    public void levelReachesTheMaskAfterTheReply() {
        Mask mask = BleService.mask(mask(1));
        List<Msg> chat = chat(say("加热二档"));
        // The recognized phrase is shown with a full stop appended.
        assertEquals("加热二档。", chat.get(1).getContent());
        assertEquals(1, chat.get(1).getItemType());
        // The reply may be any entry of Globals.Answer, so the test checks membership, not one
        // exact string.
        assertTrue(Arrays.asList(Globals.Answer).contains(chat.get(2).getContent()));
        // 0x28 is 40. On a generation 1 mask the heat level goes to level1.
        assertEquals(0x28, mask.level1);
    }

    @Test
    public void sleepModeThenTimerOnASecondGenerationMask() {
        Mask mask = BleService.mask(mask(2));
        // Sleep mode sets both level bytes, 0x20 (32) and 0x3c (60), and switches Globals.mode to
        // 3.
        assertEquals("好的，设置睡眠模式。", chat(say("睡眠模式")).get(2).getContent());
        assertEquals(0x20, mask.level1);
        assertEquals(0x3c, mask.level2);
        assertEquals(3, Globals.mode);
        say("定时五分钟");
        // Five minutes is 300 seconds. The lower bound of 290 leaves room for time that passes
        // while the looper is idled.
        assertTrue(mask.remaining() <= 300 && mask.remaining() > 290);
        for (byte[] frame : mask.frames) {
            // The byte is masked with 0xFF so 0xAA compares as 170. Without the mask it would be
            // the signed value -86 and never match.
            assertFalse((frame[0] & 0xFF) == 0xAA);
        }
    }

    @Test
    public void aLaterReplyDoesNotResendTheCommand() {
        Mask mask = BleService.mask(mask(1));
        AIUIAgent.speak("加热二档");
        ActivityController<ShengKongActivity> voice = Robolectric.buildActivity(ShengKongActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Frames sent by the first command are counted so that any later frame would show up as a
        // difference.
        int sent = mask.frames.size();
        // newIntent with the wakeup extra delivers a second request to the same activity instance
        // instead of building a new one.
        voice.newIntent(new Intent().putExtra("wakeup", true));
        AIUIAgent.speak("今天吃什么");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        List<Msg> chat = chat(voice.get());
        assertTrue(Arrays.asList(Globals.NoAnswer).contains(chat.get(chat.size() - 1).getContent()));
        // An unrecognized phrase gets a NoAnswer reply and must leave the frame count unchanged.
        assertEquals(sent, mask.frames.size());
    }

    @Test
    public void heatOnASecondGenerationMaskIsItsHeatByte() {
        Mask mask = BleService.mask(mask(2));
        say("加热二档");
        assertEquals(0x28, mask.level2);
        // On a generation 2 mask the same phrase writes level2 and leaves level1 at 0.
        assertEquals(0, mask.level1);
    }

    @Test
    @Config(shadows = HostVisualizer.class)
    public void musicModeOpensTheMusicSceneWithAutoplay() {
        // The songs provider is borrowed from MusicSceneActivityTest. The media info gives the
        // file a 200000 ms duration with no preparation delay so the player can load it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(MusicSceneActivityTest.Songs.class));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/yueguang.mp3"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        mask(1);
        ShengKongActivity voice = say("音乐模式");
        // The music screen started from the voice screen must show the song's title, and the voice
        // screen must finish.
        MusicSceneActivity music = Net.next(voice, MusicSceneActivity.class);
        assertEquals("月光", ((TextView) music.findViewById(R.id.tvMusicTitle)).getText().toString());
        assertEquals(1, Globals.mode);
        assertTrue(voice.isFinishing());
    }

    @Test
    public void noMaskConnectedAsksForOne() {
        // The BLE service comes from Ble.stack with no mask connected, so the last chat line asks
        // the user to connect a device.
        LeProxy.getInstance().setBleService(Ble.stack());
        List<Msg> chat = chat(say("加热二档"));
        assertEquals("请先连接蓝牙设备。", chat.get(chat.size() - 1).getContent());
    }

    @Test
    public void wordsNotUnderstoodGetANoAnswerReply() {
        assertTrue(Arrays.asList(Globals.NoAnswer).contains(chat(say("今天吃什么")).get(2).getContent()));
    }

    @Test
    public void emptySpeechTwiceClosesTheScreen() {
        // Two empty phrases in a row show the toast and close the screen.
        ShengKongActivity voice = say("", "");
        assertEquals("无法识别到语音指令", ShadowToast.getTextOfLatestToast());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void silenceClosesTheScreen() {
        ShengKongActivity voice = say();
        // Another five seconds on top of the two in say, seven in all, with no speech queued
        // before the silence toast is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("未检测到声音", ShadowToast.getTextOfLatestToast());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void helpPageOpens() {
        ShengKongActivity voice = Robolectric.buildActivity(ShengKongActivity.class).setup().get();
        // No speech is queued here; the toolbar icon alone opens the help screen.
        voice.findViewById(R.id.toolbar_iv).performClick();
        ShengKongHelpActivity help = Net.next(voice, ShengKongHelpActivity.class);
        assertEquals("声控帮助", ((TextView) help.findViewById(R.id.titleText)).getText().toString());
    }
}
