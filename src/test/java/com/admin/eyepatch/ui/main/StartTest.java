/*
 * Drives the app's main flows end to end. It covers the launch and guide, the privacy notice, the
 * five bottom tabs, the "me" tab entries, settings, language switching, wake-word voice control,
 * opened push notifications and the back key. Before every test, setUp calls Net.server(), grants
 * the Bluetooth, audio and storage permissions, and calls Ble.stack(). Screens come from
 * Robolectric.buildActivity or Net.main(tab). Outcomes are read from started intents, visible
 * fragments, dialogs, toasts and the "setting" shared preferences, which several tests also write
 * directly to set up state.
 */
package com.admin.eyepatch.ui.main;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.admin.eyepatch.Ble;
import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.login.GuideActivity;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.login.WelcomeActivity;
import com.admin.eyepatch.ui.main.main1.Main1Fragment;
import com.admin.eyepatch.ui.main.main2.ActivityFragment;
import com.admin.eyepatch.ui.main.main3.DeviceListFragment;
import com.admin.eyepatch.ui.main.main3.ShengKongActivity;
import com.admin.eyepatch.ui.main.main4.GwcFragment;
import com.admin.eyepatch.ui.main.main5.LanguageActivity;
import com.admin.eyepatch.ui.main.main5.MyFragment;
import com.admin.eyepatch.ui.main.main5.SettingActivity;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.iflytek.cloud.VoiceWakeuper;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;
import cn.jzvd.JzvdStd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Net.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Ble.stack();
    }

    /** Starts the app from its launcher icon and lets the splash run out. */
    private static Activity launch() {
        // The intent is the package manager's launcher intent for this app, so WelcomeActivity
        // runs with what the home screen would send.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // Advances 1600 ms of virtual time on the main looper, so a splash delay up to that long
        // has fired before the caller looks for the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return welcome;
    }

    /**
     * True only when a fragment under the tag exists, has the given class and is visible;
     * isInstance is false for a missing fragment, so the second lookup never runs on null.
     */
    private static boolean shown(FragmentManager fragments, String tag, Class<?> type) {
        return type.isInstance(fragments.findFragmentByTag(tag)) && fragments.findFragmentByTag(tag).isVisible();
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoStraightToMain() {
        // On a first start the splash leads to GuideActivity rather than the main screen.
        GuideActivity guide = next(launch(), GuideActivity.class);
        ((ViewPager) guide.findViewById(R.id.vp)).setCurrentItem(2);
        click(guide, R.id.btn_start);
        next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        // A second launch in the same test skips the guide, so the first pass must have recorded
        // that the guide was seen.
        next(launch(), MainActivity.class);
    }

    @Test
    public void privacyNoticeAcceptStaysDeclineClosesLinksOpenTheTerms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity shows the notice as a dialog during setup; each link inside it is clicked
        // in turn.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_xieyi).performClick();
        // tv_xieyi opens WebViewActivity on the bundled asset page yinsi.html.
        WebViewActivity terms = next(main, WebViewActivity.class);
        assertEquals("file:///android_asset/yinsi.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        notice.findViewById(R.id.tv_yinsi).performClick();
        // tv_yinsi is checked only by the intent it starts, which carries flag 2.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra("flag", 0));
        // tv_2 closes the notice and keeps the main screen running.
        notice.findViewById(R.id.tv_2).performClick();
        assertFalse(notice.isShowing());
        assertFalse(main.isFinishing());
        // isShowHintPop is written straight to the "setting" preferences before a second
        // MainActivity is built; on that one, tv_1 finishes the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putBoolean("isShowHintPop", true).commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_1).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void fiveTabsShowTheirFragmentsCartAndMeAskForLogin() {
        // Fragments are tagged by tab number as strings "1" to "5"; Net.main(3) opens with the tab
        // 3 fragment shown.
        MainActivity main = Net.main(3);
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(shown(fragments, "3", DeviceListFragment.class));
        click(main, R.id.ll_1);
        assertTrue(shown(fragments, "1", Main1Fragment.class));
        // Switching tabs hides the previous fragment rather than removing it: the one tagged "3"
        // is still found, just not visible.
        assertFalse(fragments.findFragmentByTag("3").isVisible());
        click(main, R.id.ll_2);
        assertTrue(shown(fragments, "2", ActivityFragment.class));
        click(main, R.id.ll_4);
        // While logged out, tabs ll_4 and ll_5 start LoginActivity instead of switching.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.ll_5);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Neither refused tab changes the shown fragment, so tab 2 stays on screen.
        assertTrue(shown(fragments, "2", ActivityFragment.class));
        // Once Net.loggedIn is given a user id and phone number, the same two tabs show
        // GwcFragment and MyFragment.
        Net.loggedIn("1", "13800000000");
        click(main, R.id.ll_4);
        assertTrue(shown(fragments, "4", GwcFragment.class));
        click(main, R.id.ll_5);
        assertTrue(shown(fragments, "5", MyFragment.class));
    }

    @Test
    public void myTabShowsTheUserAndOpensEachEntry() throws Exception {
        Net.loggedIn("1", "13800000000");
        // The name shown on the tab comes from the "Name" key of the "setting" preferences, so it
        // is written before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("Name", "小眼").commit();
        MainActivity main = Net.main(5);
        View my = main.getSupportFragmentManager().findFragmentByTag("5").getView();
        assertEquals("小眼", ((TextView) my.findViewById(R.id.name)).getText().toString());
        TextView count = my.findViewById(R.id.msg_num);
        // msg_num turns visible only after setup, so the test waits for that before parsing the
        // count.
        until(() -> count.getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(count.getText().toString()) > 0);
        // entries and screens are parallel arrays: clicking entries[i] must start the activity
        // screens[i] under com.admin.eyepatch.ui.main; for example index 11, R.id.tou, opens
        // PhotoViewActivity. Any new entry goes into both arrays at the same index.
        int[] entries = {R.id.ll_0, R.id.ll_1, R.id.ll_1_5, R.id.ll_2_1, R.id.ll_2_4, R.id.ll_2_5, R.id.ll_3_1,
                R.id.ll_3_2, R.id.ll_3_3, R.id.ll_3_4, R.id.msg_layout, R.id.tou};
        String[] screens = {"main5.GeRenXinXiActivity", "main5.MyOrderActivity", "main5.TuiKuanListActivity",
                "main2.ZuoPinActivity", "main5.RenZhenActivity", "main5.CaoGaoActivity", "main5.OrderAddressActivity",
                "main5.FanKuiActivity", "main5.BangZhuActivity", "main5.SettingActivity", "main5.MsgActivity", "PhotoViewActivity"};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            assertEquals("com.admin.eyepatch.ui.main." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void settingsSaveSwitchesCheckUpdatesAndLogOut() throws Exception {
        Net.loggedIn("1", "13800000000");
        // The main screen is built first so that, after logging out, the test can check which tab
        // it falls back to.
        MainActivity main = Net.main(5);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_1)).setChecked(true);
        ((SwitchCompat) settings.findViewById(R.id.switch_2)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.switch_5)).setChecked(false);
        android.content.SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0);
        assertTrue(setting.getBoolean("auto_updata", false));
        assertFalse(setting.getBoolean("switch_voice", true));
        assertFalse(setting.getBoolean("switch_device_tui", true));
        click(settings, R.id.ll_9);
        // ll_9 and ll_10 open pages told apart only by the flag extra, 3 and 4.
        assertEquals(3, shadowOf(settings).getNextStartedActivity().getIntExtra("flag", 0));
        click(settings, R.id.ll_10);
        assertEquals(4, shadowOf(settings).getNextStartedActivity().getIntExtra("flag", 0));
        click(settings, R.id.check);
        // With the version record as the server starts, the update check ends in a showing
        // AlertDialog, which is dismissed.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // With versionCode 222 the same check answers with the "已是最新版本" toast instead of a dialog.
        Server.db.getJSONObject("version").put("versionCode", 222);
        click(settings, R.id.check);
        untilToast("已是最新版本");
        Server.db.getJSONObject("version").put("versionCode", 223);
        // btn asks for confirmation; pressing the positive button and idling the main looper lets
        // the logout run.
        click(settings, R.id.btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out finishes settings, clears IS_LOGIN and puts the existing main screen back on
        // tab 3.
        assertTrue(settings.isFinishing());
        assertFalse(setting.getBoolean("IS_LOGIN", false));
        assertTrue(shown(main.getSupportFragmentManager(), "3", DeviceListFragment.class));
    }

    @Test
    public void languageRestartsTheUiInTheChosenLanguage() {
        // choices, locales and shop are parallel arrays: clicking choices[i] must set locales[i]
        // on the application resources and make the rebuilt main screen's title_1 read shop[i].
        // Both Chinese choices share the title "商城", so only the locale tells them apart.
        int[] choices = {R.id.ll_2, R.id.ll_3, R.id.ll_1, R.id.ll_0};
        Locale[] locales = {Locale.ENGLISH, Locale.JAPANESE, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE};
        String[] shop = {"Shop", "ショップ", "商城", "商城"};
        for (int i = 0; i < choices.length; i++) {
            LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            click(language, choices[i]);
            Intent restart = shadowOf(language).getNextStartedActivity();
            // The restart intent must carry exactly CLEAR_TASK with NEW_TASK and no other flags.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
            assertEquals(locales[i], RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
            // The main screen is built from the restart intent so that its text is checked in the
            // new locale.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertEquals(shop[i], ((TextView) main.findViewById(R.id.title_1)).getText().toString());
        }
        // The loop ends on ll_0, after which pref("zh") must answer "zh".
        assertEquals("zh", pref("zh"));
    }

    @Test
    public void wakeWordOpensVoiceControlUnlessOffline() {
        MainActivity main = Net.main(3);
        // say must return true for this phrase; idling the main looper then runs what the wake-up
        // posted.
        assertTrue(VoiceWakeuper.say("你好，声控助手"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent voice = shadowOf(main).getNextStartedActivity();
        assertEquals(ShengKongActivity.class.getName(), voice.getComponent().getClassName());
        // The voice screen is opened with wakeup set to true.
        assertTrue(voice.getBooleanExtra("wakeup", false));
        // With the active network cleared, the next wake-up ends in the "没有网络" toast and starts no
        // activity.
        shadowOf((ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VoiceWakeuper.say("声控助手");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void openedPushOpensTheScreenItsTypeNames() {
        // extras and screens are parallel: the type in each JSON extra picks the activity at the
        // same index under com.admin.eyepatch.ui.main. Types 7 and 0 carry no id, and type 0 opens
        // MainActivity.
        String[] extras = {"{\"type\":1,\"goodsid\":3}", "{\"type\":2,\"orderid\":1}", "{\"type\":4,\"feedid\":1}",
                "{\"type\":5,\"url\":\"http://app.example/mobile/login/registxieyi\"}", "{\"type\":6,\"orderid\":1}",
                "{\"type\":7}", "{\"type\":0}"};
        String[] screens = {"main1.CommodityDetailsActivity", "main5.OrderDetailsActivity", "main5.FanKuiXiangQingActivity",
                "main5.WebViewActivity", "main5.TuiKuanDetailsActivity", "main2.ZuoPinActivity", "MainActivity"};
        for (int i = 0; i < extras.length; i++) {
            // The broadcast carries the opened-notification action, the app's category and
            // package, and the JSON under the EXTRA key. The started intent is read from the
            // application, since no activity sends it.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                    .addCategory("com.admin.eyepatch").setPackage("com.admin.eyepatch").putExtra("cn.jpush.android.EXTRA", extras[i]));
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.admin.eyepatch.ui.main." + screens[i], opened.getComponent().getClassName());
            // Only the type 5 extra, index 3, carries a url, which must reach WebViewActivity
            // unchanged as webUrl.
            if (i == 3) {
                assertEquals("http://app.example/mobile/login/registxieyi", opened.getStringExtra("webUrl"));
            }
        }
    }

    @Test
    public void backLeavesFullScreenVideoThenTwiceExits() {
        MainActivity main = Net.main(3);
        JzvdStd video = new JzvdStd(main); // a video in full screen, as the shop's player puts it
        video.setUp("http://shop.example/video.mp4", "", Jzvd.SCREEN_WINDOW_FULLSCREEN);
        // Registering the player as the first floor is what the back press finds and leaves.
        JzvdMgr.setFirstFloor(video);
        // The first back press only leaves full screen: the first floor is cleared and no exit
        // toast appears.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(JzvdMgr.getFirstFloor());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With no video left, the next press shows the "再按一次退出" toast and keeps the activity; a
        // third press, with no time advanced, finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
