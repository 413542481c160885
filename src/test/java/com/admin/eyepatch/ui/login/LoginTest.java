/*
 * Drives the login, registration, password and phone screens end to end against the stub server,
 * checking toasts, the screens each one starts and what lands in the "setting" preferences. The
 * Net helpers type and click, and until or untilToast run the main looper while server answers
 * arrive on other threads. Accounts are made through verifyAndSetPassword, which reads the SMS
 * code the server recorded, and logIn then logs into them.
 */
package com.admin.eyepatch.ui.login;

import static com.admin.eyepatch.Net.click;
import static com.admin.eyepatch.Net.next;
import static com.admin.eyepatch.Net.pick;
import static com.admin.eyepatch.Net.pref;
import static com.admin.eyepatch.Net.type;
import static com.admin.eyepatch.Net.until;
import static com.admin.eyepatch.Net.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.admin.eyepatch.Net;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.main.main5.SettingActivity;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.admin.eyepatch.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        // Waits for earlier tests' calls, drops their answers and clears the broadcast bus, so
        // screens of a finished test cannot react to this test's responses.
        Net.server();
    }

    /**
     * Opens a new login screen each time; click idles the main looper once, so a toast from a
     * check on the screen is there at once, while a server answer must be awaited.
     */
    private static void logIn(String mobile, String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
    }

    /** Sends the code for flag from GetVerifyActivity, then sets the password on the next screen. */
    private static void verifyAndSetPassword(int flag, String mobile, String password) {
        GetVerifyActivity verify = Robolectric.buildActivity(GetVerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetVerifyActivity.class).putExtra("flag", flag)).setup().get();
        // The area button gets its click listener only some time after the screen opens, so
        // clicking earlier would do nothing.
        until(() -> verify.findViewById(R.id.diqu).hasOnClickListeners());
        click(verify, R.id.diqu);
        // Confirms the first area of the list dialog, which must put area code 86 on the screen,
        // the same code later passed to Server.sms.
        pick(0);
        assertEquals("86", ((TextView) verify.findViewById(R.id.mobile_qu)).getText().toString());
        type(verify, R.id.mobile, mobile);
        click(verify, R.id.btn);
        AnQuanRenZhengActivity set = next(verify, AnQuanRenZhengActivity.class);
        assertNull(set.getIntent().getStringExtra("verify")); // the code reaches the phone only
        // Server.sms returns the code the server sent to this area and number, as the user would
        // read it from the message.
        type(set, R.id.et_yzm, Server.sms("86", mobile));
        type(set, R.id.et_1, password);
        // The upper-cased repeat differs from the first entry, so the screen refuses it with a
        // mismatch toast before the matching repeat is typed.
        type(set, R.id.et_2, password.toUpperCase());
        click(set, R.id.btn_next);
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_2, password);
        click(set, R.id.btn_next);
        // Waiting for the screen to finish lets the server's answer arrive before the confirmation
        // screen it starts is checked.
        until(set::isFinishing);
        QueRenActivity done = next(set, QueRenActivity.class);
        // Flag 0 expects the registration message; any other flag, 1 and 3 here, expects the
        // changed-password message.
        assertEquals(done.getString(flag == 0 ? R.string.gong_xi_zhu_ce_cheng_gong : R.string.gong_xi_xiu_gai_cheng_gong),
                ((TextView) done.findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void registerThenLogIn() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(hub, R.id.tv_zhuce);
        // The register link must pass flag 0; -1 would mean the extra was missing.
        assertEquals(0, shadowOf(hub).getNextStartedActivity().getIntExtra("flag", -1));
        verifyAndSetPassword(0, "13911112222", "secret1");
        logIn("13911112222", "secret1");
        until(() -> "13911112222".equals(pref("Phone")));
    }

    @Test
    public void logInSavesTheAccountAndClosesTheHub() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn("13800000000", "123456");
        // The hub finishes once the login made on a separate screen succeeds; the seeded account
        // 13800000000 with 123456 has uid 1.
        until(hub::isFinishing);
        assertEquals("1", pref("Userid"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getBoolean("IS_LOGIN", false));
        // A release build logs neither the request nor the answer.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("123456") || log.msg.contains("登录成功")));
    }

    @Test
    public void logInRefusesBadInput() {
        // A wrong password is refused by the server, hence untilToast; an empty account and a
        // five-character password are refused on the screen, so those toasts are checked straight
        // after the click.
        logIn("13800000000", "wrong12");
        untilToast("账号或密码错误");
        logIn("", "123456");
        assertEquals("请输入正确账号", ShadowToast.getTextOfLatestToast());
        logIn("13800000000", "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordIsReplaced() {
        verifyAndSetPassword(0, "13922223333", "first1");
        // Flag 1 replaces the password of a number already registered; afterwards only the new
        // password logs in.
        verifyAndSetPassword(1, "13922223333", "second2");
        logIn("13922223333", "first1");
        untilToast("账号或密码错误");
        logIn("13922223333", "second2");
        until(() -> "13922223333".equals(pref("Phone")));
    }

    @Test
    public void changingThePasswordNeedsTheLoggedInPhone() {
        verifyAndSetPassword(0, "13933334444", "first1");
        // Marks a login with uid 9, so the final wait can tell when the real login writes the
        // server's uid over it.
        Net.loggedIn("9", "13933334444");
        GetVerifyActivity verify = Robolectric.buildActivity(GetVerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GetVerifyActivity.class).putExtra("flag", 3)).setup().get();
        // Flag 3 works only for the logged-in phone, so another number is refused with a toast.
        type(verify, R.id.mobile, "13800000000");
        click(verify, R.id.btn);
        assertEquals("请输入当前登陆的手机号", ShadowToast.getTextOfLatestToast());
        verifyAndSetPassword(3, "13933334444", "changed3");
        logIn("13933334444", "changed3");
        until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).getString("Userid", "").length() > 0
                && !"9".equals(pref("Userid")));
    }

    @Test
    public void bindPhone() {
        verifyAndSetPassword(0, "13944445555", "first1");
        logIn("13944445555", "first1");
        until(() -> "13944445555".equals(pref("Phone")));
        BangDingShouJiActivity bind = Robolectric.buildActivity(BangDingShouJiActivity.class).setup().get();
        until(() -> bind.findViewById(R.id.diqu).hasOnClickListeners());
        type(bind, R.id.mobile, "13944446666");
        click(bind, R.id.tv_hqyzm);
        untilToast("验证码已发送");
        type(bind, R.id.et_yzm, Server.sms("86", "13944446666"));
        click(bind, R.id.btn_next);
        until(bind::isFinishing);
        assertEquals("13944446666", pref("Phone"));
        // Blanking the saved uid and phone makes the next wait depend on the new login writing
        // them again, since Phone already holds the new number.
        Net.loggedIn("", "");
        logIn("13944446666", "first1");
        until(() -> "13944446666".equals(pref("Phone")));
    }

    @Test
    public void changePhone() {
        verifyAndSetPassword(0, "13955556666", "first1");
        logIn("13955556666", "first1");
        until(() -> "13955556666".equals(pref("Phone")));
        YanZhengShouJiActivity change = Robolectric.buildActivity(YanZhengShouJiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YanZhengShouJiActivity.class).putExtra("flag", 4)).setup().get();
        // Flag 4 changes the phone; submitting before a code was requested is refused at once.
        click(change, R.id.btn);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.mobile, "13955557777");
        click(change, R.id.tv_hqyzm);
        untilToast("验证码已发送");
        type(change, R.id.verify_et, Server.sms("86", "13955557777"));
        click(change, R.id.btn);
        until(change::isFinishing);
        assertEquals("13955557777", pref("Phone"));
        Net.loggedIn("", "");
        logIn("13955557777", "first1");
        until(() -> "13955557777".equals(pref("Phone")));
    }

    /**
     * Builds a successful WeChat answer; the state tells WXEntryActivity whether it answers a
     * login (WX_LOGIN) or a binding (WX_BANG_DING), and different codes stand for different WeChat
     * accounts.
     */
    private static SendAuth.Resp weChatAnswer(String state, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.state = state;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatLoginAndBind() {
        LoginActivity hub = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(hub, R.id.btn_wx);
        // No WeChat client is installed on the test host, so the button only toasts; the test then
        // hands answers to onResp directly.
        assertEquals("你还未安装微信", ShadowToast.getTextOfLatestToast());
        WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        login.onResp(weChatAnswer("WX_LOGIN", "wx-new-account"));
        until(login::isFinishing);
        assertTrue(pref("nickname").startsWith("微信用户"));
        logIn("13800000000", "123456");
        until(() -> "1".equals(pref("Userid")));
        // The settings screen stays open, so the same field is read again after binding and must
        // change to user 1's WeChat name.
        TextView weChat = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.wx_id);
        assertEquals("没有绑定", weChat.getText().toString());
        WXEntryActivity bind = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        bind.onResp(weChatAnswer("WX_BANG_DING", "wx-of-user-1"));
        until(() -> "ID：微信用户1".equals(weChat.getText().toString()));
        Net.loggedIn("", "");
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // With the saved account blanked, the code bound to user 1 must log in as uid 1.
        again.onResp(weChatAnswer("WX_LOGIN", "wx-of-user-1"));
        until(() -> "1".equals(pref("Userid")));
    }

    @Test
    public void userAgreementOpensInWebView() {
        GetVerifyActivity verify = Robolectric.buildActivity(GetVerifyActivity.class).setup().get();
        click(verify, R.id.xie_yi);
        // The agreement link must start WebViewActivity loading the registration agreement page.
        WebViewActivity web = next(verify, WebViewActivity.class);
        assertEquals("http://app.example/mobile/login/registxieyi",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
