/*
 * Settings screen that mirrors stored preferences into four switches, writes each toggle back to
 * mSharedPreferences, and starts the privacy, language, phone and WeChat binding flows. All four
 * switches share onCheckedChanged; turning voice wake-up on checks permissions first and may hand
 * the outcome to onRequestPermissionsResult, which re-checks and either enables wake-up or
 * unchecks the switch. A local receiver registered in onCreate and released in onDestroy refreshes
 * the WeChat labels when binding succeeds. Logout goes through a confirm dialog that wipes the
 * preferences and broadcasts USER_EXIT.
 */
package com.admin.eyepatch.ui.main.main5;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.admin.eyepatch.MyApplication;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.login.BangDingShouJiActivity;
import com.admin.eyepatch.ui.login.GetVerifyActivity;
import com.admin.eyepatch.ui.login.YanZhengShouJiActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Each switch maps to one preference key in onCheckedChanged: switch_1 to auto_updata,
     * switch_2 to switch_voice, switch_4 to switch_shop_tui, switch_5 to switch_device_tui.
     */
    private SwitchCompat switch_1;
    private SwitchCompat switch_2;
    private SwitchCompat switch_5;
    private SwitchCompat switch_4;

    @Override
    public int setContentView() {
        // Supplying the layout id also sets the inherited title field.
        title = getString(R.string.she_zhi);
        return R.layout.activity_setting;
    }

    @Override
    public void onCreate() {
        // Registered here so the receiver exists for the activity's lifetime; onDestroy undoes it
        // only while isRegister is true.
        registerBroadcast();
    }

    @Override
    public void initView() {
        //隐私政策
        findViewById(R.id.ll_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("flag", 1);
                intent.putExtra("title","服务政策和隐私协议");
                intent.setClass(SettingActivity.this, WebViewActivity.class);
                startActivity(intent);
            }
        });

        switch_1 = findViewById(R.id.switch_1);
        switch_1.setOnCheckedChangeListener(this);

        switch_2 = findViewById(R.id.switch_2);
        switch_2.setOnCheckedChangeListener(this);

        switch_4 = findViewById(R.id.switch_4);
        switch_4.setOnCheckedChangeListener(this);

        switch_5 = findViewById(R.id.switch_5);
        switch_5.setOnCheckedChangeListener(this);

        // The button only opens the confirm dialog; the logout itself runs in the positive
        // callback built in showPop.
        findViewById(R.id.btn).setOnClickListener(view -> showPop(getString(R.string.que_ding_tui_chu)));

        findViewById(R.id.check).setOnClickListener(view -> Utils.checkVersion(SettingActivity.this, true));

        //语言选择功能跳转
        findViewById(R.id.ll_8).setOnClickListener(view -> {
            Intent intent = new Intent(this, LanguageActivity.class);
            this.startActivity(intent);
        });

        findViewById(R.id.ll_9).setOnClickListener(view -> {
            // An absent Phone key yields the default "", which shows a toast instead of opening
            // GetVerifyActivity with flag 3.
            String mobile = mSharedPreferences.getString("Phone", "");
            if (mobile.equals("")) {
                ToastUtil.showMsg("请先绑定手机号");
            } else {
                Intent intent = new Intent();
                intent.putExtra("flag", 3);
                intent.setClass(SettingActivity.this, GetVerifyActivity.class);
                startActivity(intent);
            }
        });

        //修改手机号
        findViewById(R.id.ll_10).setOnClickListener(view -> {
            // No stored phone opens the binding screen, otherwise the verify screen with flag 4,
            // matching the button label set in onResume.
            String mobile = mSharedPreferences.getString("Phone", "");
            if (mobile.equals("")) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, BangDingShouJiActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("flag", 4);//flag=4更改手机号
                intent.setClass(SettingActivity.this, YanZhengShouJiActivity.class);
                startActivity(intent);
            }
        });

        wx_id = findViewById(R.id.wx_id);
        wx_btn = findViewById(R.id.wx_btn);
        String nickname = mSharedPreferences.getString("nickname", "");
        // The test is against the literal text "null" stored under nickname; a missing key returns
        // "" and takes the else branch, showing an empty ID.
        if (nickname.equals("null")) {
            wx_btn.setText("绑定");
            wx_id.setText("没有绑定");
        } else {
            wx_btn.setText("重新绑定");
            wx_id.setText(String.format("ID：%s", nickname));
        }

        //绑定微信
        findViewById(R.id.ll_11).setOnClickListener(this);

        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package to show its installed version name in the
            // versionName label.
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.versionName)).setText(String.format("%s%s", getString(R.string.dang_qian_ban_ben), packageInfo.versionName));

    }

    @Override
    public void initData() {
        // Defaults: voice wake-up and device push start on, auto update and shop push start off.
        // If the listeners from initView are already attached, any call that changes a switch's
        // state re-enters onCheckedChanged and writes the same value back; for switch_2 turning
        // on, that also runs the permission check.
        switch_1.setChecked(mSharedPreferences.getBoolean("auto_updata", false));
        switch_2.setChecked(mSharedPreferences.getBoolean("switch_voice", true));
        switch_4.setChecked(mSharedPreferences.getBoolean("switch_shop_tui", false));
        switch_5.setChecked(mSharedPreferences.getBoolean("switch_device_tui", true));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on every resume, not once in initView, so returning from the bind or change-phone
        // screens shows the new number.
        TextView mobile = findViewById(R.id.mobile);
        btn_phone = findViewById(R.id.btn_phone);
        String tel = mSharedPreferences.getString("Phone", "");
        if (tel.equals("")) {
            mobile.setText("未绑定手机号");
            btn_phone.setText("绑定手机号");
        } else {
            mobile.setText(tel);
            btn_phone.setText("修改");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag prevents unregistering a receiver that was never registered or was already
        // removed.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mBroadcastReceiver);
            isRegister = false;
        }
    }

    private SettingBroadcastReceiver mBroadcastReceiver;
    private boolean isRegister;
    private TextView wx_btn;
    private TextView wx_id;
    private TextView btn_phone;

    private void registerBroadcast() {
        mBroadcastReceiver = new SettingBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The only action handled; it arrives through LocalBroadcastManager, so only broadcasts
        // sent within this process reach the receiver.
        intentFilter.addAction("WX_BANG_DING_SUCCESS");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // One editor per toggle; it is applied at the end unless a permission branch returns
        // early.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        switch (compoundButton.getId()) {
            case R.id.switch_1:
                editor.putBoolean("auto_updata", b);
                break;
            case R.id.switch_2:
                // checkAudioPermissions returns 1 when recording is denied and 2 when storage is
                // denied. On Android M and later the missing group is requested with request code
                // 1 and the outcome is handled in onRequestPermissionsResult; on older versions
                // only a toast is shown. The early return skips editor.apply, so switch_voice
                // keeps its old value while the switch stays checked.
                if (b) {
                    int p = checkAudioPermissions();
                    if (p == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        } else {
                            ToastUtil.showMsg("请打开录音权限");
                        }
                        return;
                    } else if (p == 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else {
                            ToastUtil.showMsg("请打开内存卡权限");
                        }
                        return;
                    }else if (checkAudioPermissions() == 0){
                        editor.putBoolean("switch_voice", true);
                        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
                    }
                } else {
                    // Turning the switch off needs no permission check and always saves false and
                    // broadcasts closeWakeup.
                    editor.putBoolean("switch_voice", false);
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("closeWakeup"));
                }
                break;
            case R.id.switch_4:
                editor.putBoolean("switch_shop_tui", b);
                break;
            case R.id.switch_5:
                editor.putBoolean("switch_device_tui", b);
                // Besides storing the flag, this resumes or stops JPush delivery to match the
                // switch.
                if (b) {
                    JPushInterface.resumePush(this);
                } else {
                    JPushInterface.stopPush(this);
                }
                break;
        }
        editor.apply();
    }

    /**
     * Priority order: recording is checked first, so it wins when several are missing. Example:
     * recording granted, write storage denied, read storage granted returns 2; all three granted
     * returns 0.
     */
    private int checkAudioPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            return 2;
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            return 2;
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the only one this activity uses. The result is judged by re-checking
        // the live permission state rather than grantResults.
        if (requestCode == 1) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (checkAudioPermissions() == 0) {
                editor.putBoolean("switch_voice", true);

                LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
            }else if (checkAudioPermissions()==1){
                // Unchecking re-enters onCheckedChanged with false, which also saves false and
                // broadcasts closeWakeup.
                switch_2.setChecked(false);
                editor.putBoolean("switch_voice", false);

                ToastUtil.showMsg("缺少录音权限");
            }else if (checkAudioPermissions()==2){
                switch_2.setChecked(false);
                editor.putBoolean("switch_voice", false);

                ToastUtil.showMsg("缺少内存卡权限");
            }
            editor.apply();
        }
    }

    private void showPop(String s) {
        // The cancel listener does nothing, so declining just closes the dialog.
        DialogUtil.createConfirmDialog(SettingActivity.this,
                null,
                s,
                getString(R.string.qu_xiao),
                getString(R.string.que_ren),
                (dialog1, which) -> { },
                (dialog1, which) -> {
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    edit.putBoolean("IS_LOGIN", false);
                    // SharedPreferences applies clear before any puts in the same editor, whatever
                    // their call order, so afterwards every key is removed except IS_LOGIN, which
                    // is stored as false.
                    edit.clear();
                    edit.apply();

                    Globals.updata_grxx = true;
                    finish();

                    // finish only schedules destruction, so the activity context is still usable
                    // for this broadcast.
                    LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(new Intent("USER_EXIT"));
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_11:
                // Without the WeChat app installed, a toast is shown and no request is sent.
                if (!MyApplication.mWxApi.isWXAppInstalled()) {
                    ToastUtil.showMsg(getString(R.string.ni_hai_wei_an_zhuang_wei_xin));
                    return;
                }
                String nickname = mSharedPreferences.getString("nickname", "");
                if (nickname == null || nickname.equals("null")) {
                    // Sends an authorization request with scope snsapi_userinfo and state
                    // WX_BANG_DING; this screen updates its labels when the WX_BANG_DING_SUCCESS
                    // local broadcast arrives.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "WX_BANG_DING";
                    MyApplication.mWxApi.sendReq(req);
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "WX_BANG_DING";
                    MyApplication.mWxApi.sendReq(req);
                }
                break;
        }
    }

    /**
     * Equal to the action string broadcast after logout in showPop.
     */
    public static final String USER_EXIT = "USER_EXIT";

    /**
     * Inner, non-static class, so it can read the activity's wx_btn, wx_id and preferences; the ID
     * label shows the nickname stored at the moment the broadcast arrives.
     */
    private class SettingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action != null) {
                switch (action) {
                    case "WX_BANG_DING_SUCCESS":
                        wx_btn.setText("重新解绑");
                        wx_id.setText(String.format("ID：%s", mSharedPreferences.getString("nickname", "")));
                        break;
                }
            }
        }
    }
}
