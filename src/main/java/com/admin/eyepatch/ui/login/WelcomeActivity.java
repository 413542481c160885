/*
 * Splash screen that applies the saved or device language to the app resources, then after 1.5
 * seconds opens GuideActivity on first launch or MainActivity otherwise. It fades between the
 * screens and finishes itself. The language and the first-launch flag are kept in the "setting"
 * preferences, and onDestroy drops the pending switch message.
 */
package com.admin.eyepatch.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.main.MainActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.Utils;

import java.util.Locale;

/**
 * 启动页
 */
public class WelcomeActivity extends BaseActivity {

    private SwitchHandler mHandler;

    public WelcomeActivity() {
        // Bound to the main looper, so handleMessage runs on the UI thread where starting
        // activities is allowed.
        mHandler = new SwitchHandler(Looper.getMainLooper());
    }

    @Override
    public int setContentView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        return R.layout.activity_welcome;
    }

    @Override
    public void onCreate() {
        // Queues the switch 1500 ms ahead; handleMessage does not look at the message number.
        mHandler.sendEmptyMessageDelayed(1, 1500);

        Configuration config = new Configuration();  //获取应用本地配置语言
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        Locale locale = Utils.getLocale();
        // A saved language wins, paired with the saved country or "cn"; otherwise the device
        // locale is used and only its language is saved.
        if (sharedPreferences.contains(Globals.Langae)) {
            config.locale = new Locale(sharedPreferences.getString(Globals.Langae, "zh"), sharedPreferences.getString(Globals.Country, "cn"));
        } else {
            config.locale = locale;
            editor.putString(Globals.Langae, locale.getLanguage());
        }
        editor.apply();

        Resources resources = getResources();//获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Applies the chosen locale to this resources object, so later string lookups use that
        // language.
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending switch, so leaving within 1.5 seconds does not start another screen
        // after this one is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    public class SwitchHandler extends Handler {
        private SwitchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences sharedPreferences = getSharedPreferences("setting",Context.MODE_PRIVATE);
            Editor editor = sharedPreferences.edit();
            //判断程序第一次启动，是否需要进入欢迎界面
            if (sharedPreferences.getBoolean("is_First_login",true)) {

                Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                // The flag is cleared before the guide starts, so the guide is shown on only one
                // launch.
                editor.putBoolean("is_First_login",false);
                editor.apply();
                startActivity(intent);
            } else {

                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
            }
            // Set right after startActivity, so the switch fades instead of using the default
            // animation.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出淡入
            finish();
        }
    }
}
