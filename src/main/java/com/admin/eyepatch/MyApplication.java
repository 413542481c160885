/*
 * Sets up process-wide state once per app start: onCreate stores the application context for
 * static access, applies a saved or first-run language to the resources, starts push with the
 * stored user id when logged in, configures the shared OkGo HTTP client, and sets the video
 * recorder's cache folder. The language is saved on first run, so later starts reuse it.
 * Foreground tracking is split across two places: onTrimMemory sets isBackGround and broadcasts
 * "closeWakeup", and the next resumed activity clears the flag and broadcasts "openWakeup", so the
 * two local broadcasts alternate.
 */
package com.admin.eyepatch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.admin.eyepatch.util.DensityHelper;
import com.admin.eyepatch.util.Globals;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpParams;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zero.smallvideorecord.DeviceUtils;
import com.zero.smallvideorecord.JianXiCamera;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    /**
     * Assigned at the start of onCreate, so getContext returns null if called before the
     * Application's onCreate has run.
     */
    private static Context context;
    /**
     * Created and registered in regToWx during onCreate; it is public static so it can be reached
     * without an Application reference.
     */
    public static IWXAPI mWxApi;
    /**
     * Set true only by onTrimMemory on TRIM_MEMORY_UI_HIDDEN and cleared by the next
     * onActivityResumed, so "openWakeup" is sent once per return from the background rather than
     * on every resume.
     */
    private boolean isBackGround;

    public static Context getContext() {
        return context;
    }

    /**
     * Picks the recorder's cache folder under the public DCIM directory, then initializes the
     * recorder. On ZTE devices a missing DCIM path is rewritten to the external card; all other
     * devices use DCIM/zero/.
     */
    public static void initSmallVideo() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // 设置拍摄视频缓存路径
        if (DeviceUtils.isZte()) {
            if (file.exists()) {
                JianXiCamera.setVideoCachePath(file + "/mabeijianxi/");
            } else {
                // Example: a DCIM path of "/sdcard/DCIM" becomes "/sdcard-ext/DCIM/zero/"; a path
                // without "/sdcard/" is left unchanged before "/zero/" is appended.
                JianXiCamera.setVideoCachePath(file.getPath().replace("/sdcard/", "/sdcard-ext/") + "/zero/");
            }
        } else {
            JianXiCamera.setVideoCachePath(file + "/zero/");
        }
        // 初始化拍摄
        JianXiCamera.initialize(false,null);
    }

    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);

        //将应用的appId注册到微信
        mWxApi.registerApp("YOUR_WX_APP_ID");


    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // This is the same "setting" file that BaseActivity exposes as mSharedPreferences, so the
        // IS_LOGIN and Userid values written at login are read here on the next start.
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);

        new DensityHelper(this, 750).activate();
        regToWx();
        String lange = preferences.getString(Globals.Langae, "");
        String country = preferences.getString(Globals.Country, "");
        Configuration config = new Configuration();
        // An empty saved language marks the first run. The device language is used and stored, so
        // later system-locale changes no longer affect the app once a value is saved.
        if (lange.equals("")) {
            String lan = Locale.getDefault().getLanguage();
            lange = lan;

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Globals.Langae, lan);
            editor.apply();
        }

        // Only "zh", "en" and "ja" assign a locale; any other language leaves config.locale as the
        // fresh Configuration has it. The country is only read here, so "TW" applies only if
        // something else stored it.
        switch (lange) {
            case "zh":
                if (country.equals("TW")) {
                    config.locale = Locale.TRADITIONAL_CHINESE;
                } else {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                }
                break;
            case "en":
                config.locale = Locale.ENGLISH;
                break;
            case "ja":
                config.locale = Locale.JAPANESE;
                break;
        }

        Resources resources = getResources();
        // Applies the hand-built configuration to the application's resources, so strings looked
        // up through this context follow the chosen locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // Push starts only when a user is logged in and the "switch_device_tui" preference, which
        // defaults to true, is on. The alias is the stored Userid, or "0" if none was saved, sent
        // with sequence number 1.
        if (preferences.getBoolean("IS_LOGIN", false) && preferences.getBoolean("switch_device_tui", true)) {
            JPushInterface.init(this);
            JPushInterface.setDebugMode(false);
            JPushInterface.setAlias(this, 1, preferences.getString("Userid", "0"));
        }

        // Shared HTTP client: it logs full bodies and uses 60 s read/write and 10 s connect
        // timeouts. Cookies persist through SPCookieStore in SharedPreferences, so sessions
        // survive restarts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);

        builder.addInterceptor(loggingInterceptor);
        //超时时间设置
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);   //全局的连接超时时间

        //自动管理cookie
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(this)));
        //https使用系统默认的证书校验

        HttpParams params = new HttpParams();
        params.put("type", "android");

        // Every OkGo request then carries type=android as a common parameter, skips the cache and
        // is never retried.
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .addCommonParams(params)
                .setCacheMode(CacheMode.NO_CACHE)
                .setRetryCount(0);


        initSmallVideo();

        // Only onActivityResumed does work; it pairs with onTrimMemory to detect a return to the
        // foreground.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (isBackGround) {
                    isBackGround = false;
                    Log.e("LSLR", "APP回到了前台");
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible; it is the only
        // level that marks the app as backgrounded.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackGround = true;
            Log.e("LSLR", "APP遁入后台");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("closeWakeup"));
        }
    }
}
