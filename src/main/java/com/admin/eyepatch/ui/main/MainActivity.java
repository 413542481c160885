/*
 * Hosts five bottom tabs, each backed by a fragment that is shown or hidden in one container. It
 * also starts voice wake-up, a background service, a local broadcast receiver and a startup
 * network fetch. A tab switch runs setSelectTitleBar, which restyles the tab bar and animates it,
 * then setTabSelection, which hides every fragment and shows or creates the chosen one. The field
 * select holds the current tab, and both the click handler and the receiver compare against it.
 * Wake-up starts only after a permission check; onRequestPermissionsResult completes that path,
 * and onDestroy releases the wake-up object and the receiver.
 */
package com.admin.eyepatch.ui.main;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdMgr;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.main.main1.Main1Fragment;
import com.admin.eyepatch.ui.main.main2.ActivityFragment;
import com.admin.eyepatch.ui.main.main3.DeviceListFragment;
import com.admin.eyepatch.ui.main.main3.ShengKongActivity;
import com.admin.eyepatch.ui.main.main4.GwcFragment;
import com.admin.eyepatch.ui.main.main5.MyFragment;
import com.admin.eyepatch.ui.main.main5.WebViewActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One click handler serves both the five tab containers and the buttons inside the privacy dialog,
 * so onClick dispatches on view ids from both layouts.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private LinearLayout ll_4;
    private LinearLayout ll_5;
    private ImageView icon_1;
    private ImageView icon_2;
    private ImageView icon_3;
    private ImageView icon_4;
    private ImageView icon_5;
    private TextView title_1;
    private TextView title_2;
    private TextView title_3;
    private TextView title_4;
    private TextView title_5;
    /**
     * Current tab number. It is 0 until the first setSelectTitleBar call, then always 1 to 5,
     * because only values in that range are ever assigned.
     */
    private int select;
    /**
     * Both animation sets are rebuilt on every setSelectTitleBar call, so they are null before the
     * first tab selection.
     */
    private AnimationSet enlarge;
    private AnimationSet narrow;
    /**
     * Shared by hideFragments and setTabSelection. Each of them begins a new transaction on it, so
     * it only ever holds the most recent one.
     */
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private Main1Fragment main1Fragment;
    private ActivityFragment activityFragment;
    private DeviceListFragment deviceListFragment;
    private GwcFragment gwcFragment;
    private MyFragment myFragment;
    /**
     * Starts at 0, so the first back press always finds more than 2000 ms elapsed and shows the
     * hint instead of closing.
     */
    private long mExitTime;
    private Dialog dialog;
    private SharedPreferences mSharedPreferences;
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Set only after the receiver is registered, so onDestroy unregisters it at most once.
     */
    private boolean isRegister;
    /**
     * May be replaced by the SDK's current singleton in setWakeParam and onDestroy, so it does not
     * always hold the instance created in this class.
     */
    private VoiceWakeuper mIvw;
    /**
     * Action names this activity listens for on the local broadcast bus. Other components send
     * them to start or stop wake-up listening.
     */
    public static final String OPEN_WAKEUP = "openWakeup";
    public static final String CLOSE_WAKEUP = "closeWakeup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The "setting" preferences hold switch_voice, IS_LOGIN and isShowHintPop, which this
        // class reads and writes.
        mSharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);

        fragmentManager = getSupportFragmentManager();

        // After recreation the fragment manager restores the fragments under tags "1" to "5".
        // Re-binding the fields here makes setTabSelection show the restored fragments rather than
        // add duplicates.
        if (savedInstanceState != null) {
            main1Fragment = (Main1Fragment) fragmentManager.findFragmentByTag("1");
            activityFragment = (ActivityFragment) fragmentManager.findFragmentByTag("2");
            deviceListFragment = (DeviceListFragment) fragmentManager.findFragmentByTag("3");
            gwcFragment = (GwcFragment) fragmentManager.findFragmentByTag("4");
            myFragment = (MyFragment) fragmentManager.findFragmentByTag("5");
        }

        //科大讯飞SDK初始化
        SpeechUtility.createUtility(MainActivity.this, "appid=YOUR_APP_ID");

        // switch_voice defaults to true. On a first launch it is written back as true and wake-up
        // starts; once it is stored as false, wake-up is skipped on launch.
        if (mSharedPreferences.getBoolean("switch_voice", true)) {

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("switch_voice", true);
            editor.apply();

            creatAudioWaker();
        }

        Intent intent1 = new Intent(this, ControlService.class);
        startService(intent1);

        initView();

        // Opens on tab 3. initView must already have run, because setSelectTitleBar dereferences
        // the icon and title views.
        setTabSelection(3);
        setSelectTitleBar(3);

        registerBroadcast();
        getAnswerData();
        setBarColor(true);

        // The privacy dialog keeps appearing on each launch until the user taps tv_2, which stores
        // false.
        if (mSharedPreferences.getBoolean("isShowHintPop", true)) {
            showYinSiDialog();
        }
    }

    /**
     * The dialog cannot be cancelled by the back key or an outside touch, so it only closes
     * through tv_1 or tv_2. The two link views open WebViewActivity without dismissing it.
     */
    private void showYinSiDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.pop_yin_si);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.tv_1).setOnClickListener(this);
        dialog.findViewById(R.id.tv_2).setOnClickListener(this);

        dialog.findViewById(R.id.tv_xieyi).setOnClickListener(this);
        dialog.findViewById(R.id.tv_yinsi).setOnClickListener(this);

        dialog.show();
    }

    /**
     * Takes effect only above API 23. true adds the light-status-bar flag; false leaves it off.
     * Both branches draw the layout under a transparent status bar.
     */
    private void setBarColor(boolean isChanged) {
        int sdkInt = android.os.Build.VERSION.SDK_INT;
        if (sdkInt > Build.VERSION_CODES.M) {
            if (isChanged) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app's process
        // reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OPEN_WAKEUP);
        intentFilter.addAction(CLOSE_WAKEUP);
        intentFilter.addAction("USER_EXIT");
        myBroadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(myBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    /**
     * Only looks up the views and wires the tab clicks. Selection styling is left to
     * setSelectTitleBar.
     */
    private void initView() {
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        ll_4 = findViewById(R.id.ll_4);
        ll_5 = findViewById(R.id.ll_5);

        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        ll_5.setOnClickListener(this);

        icon_1 = findViewById(R.id.icon_1);
        icon_2 = findViewById(R.id.icon_2);
        icon_3 = findViewById(R.id.icon_3);
        icon_4 = findViewById(R.id.icon_4);
        icon_5 = findViewById(R.id.icon_5);

        title_1 = findViewById(R.id.title_1);
        title_2 = findViewById(R.id.title_2);
        title_3 = findViewById(R.id.title_3);
        title_4 = findViewById(R.id.title_4);
        title_5 = findViewById(R.id.title_5);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_1:
                // Tapping the tab that is already selected does nothing, which avoids replaying
                // the animation and re-running the fragment transactions.
                if (select != 1) {
                    setSelectTitleBar(1);
                    setTabSelection(1);
                    setBarColor(true);
                }
                break;
            case R.id.ll_2:
                if (select != 2) {
                    setSelectTitleBar(2);
                    setTabSelection(2);
                    setBarColor(true);
                }
                break;
            case R.id.ll_3:
                if (select != 3) {
                    setSelectTitleBar(3);
                    setTabSelection(3);
                    setBarColor(true);
                }
                break;
            case R.id.ll_4:
                // Tabs 4 and 5 need IS_LOGIN. Without it the login screen opens and select stays
                // unchanged, so the previous tab remains highlighted.
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (select != 4) {
                    setSelectTitleBar(4);
                    setTabSelection(4);
                    setBarColor(true);
                }
                break;
            case R.id.ll_5:
                if (!mSharedPreferences.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (select != 5) {
                    setSelectTitleBar(5);
                    setTabSelection(5);
                    // Tab 5 is the only tab that turns the light-status-bar flag off.
                    setBarColor(false);
                }
                break;
            // Declining keeps isShowHintPop true, so the dialog returns on the next launch, and
            // the activity is finished.
            case R.id.tv_1:
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("isShowHintPop", true);
                editor.apply();

                dialog.dismiss();

                finish();
                break;
            // Accepting stores false, so onCreate no longer shows the dialog.
            case R.id.tv_2:
                SharedPreferences.Editor editor2 = mSharedPreferences.edit();
                editor2.putBoolean("isShowHintPop", false);
                editor2.apply();

                dialog.dismiss();
                break;
            case R.id.tv_xieyi:

                // The flag extra distinguishes the two documents: 1 for tv_xieyi and 2 for
                // tv_yinsi. Both use the same title.
                Intent intent = new Intent();
                intent.putExtra("flag", 1);
                intent.putExtra("title", "服务政策和隐私协议");
                intent.setClass(this, WebViewActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_yinsi:

                Intent intent1 = new Intent();
                intent1.putExtra("flag", 2);
                intent1.putExtra("title", "服务政策和隐私协议");
                intent1.setClass(this, WebViewActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }


    /**
     * 创建AudioWaker
     */
    private void creatAudioWaker() {

        // Cleared first so that repeated calls do not pile up stale entries in the
        // missing-permission list.
        mPermissionList.clear();

        // 检测所需权限是否已全部授权
        for (String perm : devicePermissions) {
            // Every entry of devicePermissions that is not granted is collected. An empty list
            // means all four are granted.
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(perm);
            }
        }

        if (mPermissionList.isEmpty()) {//已全部授权
            initVoiceWakeuper();
        } else {
            final String[] temp = mPermissionList.toArray(new String[0]);
            // Request code 6 must match the check in onRequestPermissionsResult. Below API 23 no
            // runtime request is made, and the settings dialog is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(temp, 6);
            } else {
                showAudioPermissionDialog();
            }
        }
    }

    /**
     * Built lazily on first use and reused afterwards, so its buttons and message are fixed after
     * the first build.
     */
    private void showAudioPermissionDialog() {
        if (mPermissionDialog == null) {

            String message = "禁止录音权限将无法使用声控功能,请手动授予录音权限";

            mPermissionDialog = new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.qu_kai_qi), (dialog, which) -> {
                        dialog.dismiss();
                        // The positive button opens this app's system details page, where the user
                        // can grant the permissions by hand.
                        Uri packageURI = Uri.parse("package:" + Utils.getAppPackageName(MainActivity.this));
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                    })
                    .setNegativeButton(getString(R.string.qu_xiao), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
        }

        mPermissionDialog.show();
    }

    /**
     * Stays null until showAudioPermissionDialog first needs it.
     */
    private AlertDialog mPermissionDialog;
    /**
     * Bluetooth, Bluetooth admin, audio recording and external storage. creatAudioWaker requires
     * all four before wake-up can start.
     */
    private String[] devicePermissions = {
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private List<String> mPermissionList = new ArrayList<>(); // 缺失权限列表


    public void setSelectTitleBar(int select) {

        // Fresh AnimationSet objects are built for each call before any of them is started.
        enlarge();
        narrow();

        // The colors are read once per call and reused for all five titles.
        int grayColor = getResources().getColor(R.color.text6);
        int primaryColor = getResources().getColor(R.color.colorPrimary);

        icon_1.setImageDrawable(getDrawable(R.mipmap.sc_unselect));
        icon_2.setImageDrawable(getDrawable(R.mipmap.hd_unselect));
        icon_3.setImageDrawable(getDrawable(R.mipmap.sb_unselect));
        icon_4.setImageDrawable(getDrawable(R.mipmap.gwc_unselect));
        icon_5.setImageDrawable(getDrawable(R.mipmap.wd_unselect));

        title_1.setTextColor(grayColor);
        title_2.setTextColor(grayColor);
        title_3.setTextColor(grayColor);
        title_4.setTextColor(grayColor);
        title_5.setTextColor(grayColor);


        if (select == 1) {
            icon_1.setImageDrawable(getDrawable(R.mipmap.sc_select));
            title_1.setTextColor(primaryColor);
            ll_1.startAnimation(enlarge);

            // Must run before this.select is reassigned, because it shrinks the tab that select
            // still names.
            noSeclectAnimation();
            this.select = 1;
        }

        if (select == 2) {
            icon_2.setImageDrawable(getDrawable(R.mipmap.hd_select));
            title_2.setTextColor(primaryColor);
            ll_2.startAnimation(enlarge);

            noSeclectAnimation();
            this.select = 2;
        }

        if (select == 3) {
            icon_3.setImageDrawable(getDrawable(R.mipmap.sb_select));
            title_3.setTextColor(primaryColor);
            ll_3.startAnimation(enlarge);

            noSeclectAnimation();
            this.select = 3;
        }

        if (select == 4) {
            icon_4.setImageDrawable(getDrawable(R.mipmap.gwc_select));
            title_4.setTextColor(primaryColor);
            ll_4.startAnimation(enlarge);

            noSeclectAnimation();
            this.select = 4;
        }

        if (select == 5) {
            icon_5.setImageDrawable(getDrawable(R.mipmap.wd_select));
            title_5.setTextColor(primaryColor);
            ll_5.startAnimation(enlarge);

            noSeclectAnimation();
            this.select = 5;
        }
    }

    /**
     * Reads the field, not a parameter, so it acts on the previously selected tab. With select 0,
     * as on the first call, no tab matches and nothing shrinks.
     */
    private void noSeclectAnimation() {
        if (this.select == 1) {
            ll_1.startAnimation(narrow);
        } else if (this.select == 2) {
            ll_2.startAnimation(narrow);
        } else if (this.select == 3) {
            ll_3.startAnimation(narrow);
        } else if (this.select == 4) {
            ll_4.startAnimation(narrow);
        } else if (this.select == 5) {
            ll_5.startAnimation(narrow);
        }
    }

    /**
     * Works in two steps: hideFragments first commits its hides synchronously, then this separate
     * transaction shows the chosen fragment. Each fragment is created once, on its first
     * selection, and added under its tab number as the tag that onCreate looks up.
     */
    private void setTabSelection(int select) {
        hideFragments();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        switch (select) {
            case 1:
                if (main1Fragment != null) {
                    fragmentTransaction.show(main1Fragment);
                } else {
                    // Tabs 2 to 5 pass the same two placeholder arguments to newInstance, while
                    // tab 1 takes none.
                    main1Fragment = Main1Fragment.newInstance();
                    fragmentTransaction.add(R.id.frame_content, main1Fragment, "1");
                }
                break;
            case 2:
                if (activityFragment != null) {
                    fragmentTransaction.show(activityFragment);
                } else {
                    activityFragment = ActivityFragment.newInstance("param1", "param2");
                    fragmentTransaction.add(R.id.frame_content, activityFragment, "2");
                }
                break;
            case 3:
                if (deviceListFragment != null) {
                    fragmentTransaction.show(deviceListFragment);
                } else {
                    deviceListFragment = DeviceListFragment.newInstance("param1", "param2");
                    fragmentTransaction.add(R.id.frame_content, deviceListFragment, "3");
                }
                break;
            case 4:
                if (gwcFragment != null) {
                    fragmentTransaction.show(gwcFragment);
                } else {
                    gwcFragment = GwcFragment.newInstance("param1", "param2");
                    fragmentTransaction.add(R.id.frame_content, gwcFragment, "4");
                }

                break;
            case 5:
                if (myFragment != null) {
                    fragmentTransaction.show(myFragment);
                } else {
                    myFragment = MyFragment.newInstance("param1", "param2");
                    fragmentTransaction.add(R.id.frame_content, myFragment, "5");
                }
                break;
            default:
                break;
        }
        // Commits with state loss allowed, so a switch that arrives after the state is saved, such
        // as from the broadcast receiver, does not throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides each fragment that exists, whether it is visible or not. Null fields are fragments
     * that have never been created.
     */
    private void hideFragments() {

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        if (main1Fragment != null) {
            fragmentTransaction.hide(main1Fragment);
        }
        if (activityFragment != null) {
            fragmentTransaction.hide(activityFragment);
        }
        if (deviceListFragment != null) {
            fragmentTransaction.hide(deviceListFragment);
        }
        if (myFragment != null) {
            fragmentTransaction.hide(myFragment);
        }
        if (gwcFragment != null) {
            fragmentTransaction.hide(gwcFragment);
        }
        // commitNow applies the hides immediately, before setTabSelection begins its own
        // transaction.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Scales from 1.0 to 1.15 around the view's center over 250 ms. fillAfter keeps the tab
     * enlarged after the animation ends.
     */
    private void enlarge() {
        enlarge = new AnimationSet(true);
        ScaleAnimation scale_1 = new ScaleAnimation(
                1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale_1.setDuration(250);
        enlarge.setFillAfter(true);
        enlarge.addAnimation(scale_1);
    }


    /**
     * The exact reverse of enlarge: 1.15 back to 1.0 in 250 ms, holding the final size.
     */
    private void narrow() {
        narrow = new AnimationSet(true);
        ScaleAnimation scale_1 = new ScaleAnimation(
                1.15f, 1.0f, 1.15f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale_1.setDuration(250);
        narrow.setFillAfter(true);
        narrow.addAnimation(scale_1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

        // A first back press shows a hint. A second one within 2000 ms closes the activity. A
        // full-screen video takes the key first, to leave full screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true;
            }
            // Example: with mExitTime at 10000, a press at 11500 is 1500 ms later, which is within
            // 2000, so the activity finishes. A press at 12500 is 2500 ms later, so the hint shows
            // again and the timer restarts.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, getString(R.string.zai_an_yi_ci_tui_chu), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key is consumed here in every case and super.onKeyDown is not called for
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gives the video player the first chance to leave full screen before the default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        //视频全屏时先退出全屏
        if (Jzvd.backPress()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Looks up the wake-up singleton from the SDK rather than trusting the field, then destroys it
     * if one exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放视频播放
        JzvdMgr.completeAll();

        // 销毁唤醒对象
        mIvw = VoiceWakeuper.getWakeuper();
        if (mIvw != null) {
            mIvw.destroy();
        }

        // Guarded by isRegister so the receiver is unregistered at most once.
        if (isRegister) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }
    }

    // 获取唤醒资源路径
    private String getResource() {
        // Builds an assets path of the form "ivw/" plus the app_id string resource plus ".jet".
        // setWakeParam passes it as ivw_res_path.
        final String resPath = ResourceUtil.generateResourcePath(this, ResourceUtil.RESOURCE_TYPE.assets, "ivw/" + getString(R.string.app_id) + ".jet");
        Log.d(TAG, "resPath: " + resPath);
        return resPath;
    }

    /**
     * 权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The list is cleared because creatAudioWaker rebuilds it on each call.
        mPermissionList.clear();

        //判断所需权限是否已授予
        if (requestCode == 6) {

            // flag becomes true when any requested permission comes back not granted.
            boolean flag = false;
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    // When the system will not show a rationale for a denied permission, the
                    // settings dialog is shown at once. The dialog instance is shared, so it is
                    // built only once.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showAudioPermissionDialog();
                    }

                    flag = true;
                }
            }

            // Any denial leads to the settings dialog; only a full grant starts wake-up. An empty
            // grantResults array leaves flag false, so wake-up is initialized in that case.
            if (flag) {
                showAudioPermissionDialog();
            } else {
                initVoiceWakeuper();
            }
        }
    }

    /**
     * 初始化VoiceWakeuper,即唤醒对象
     */
    private void initVoiceWakeuper() {
        //科大讯飞语音唤醒对象初始化
        mIvw = VoiceWakeuper.createWakeuper(this, code -> Log.e(TAG, "onInit: ------------->" + code));
        // createWakeuper can return null. Parameters are set and listening starts only when an
        // instance exists. The init callback only logs its code.
        if (mIvw != null) {
            setWakeParam();
            mIvw.startListening(wakeuperListener);
        }
    }

    /**
     * 初始化Wake参数
     */
    private void setWakeParam() {

        // 非空判断，防止因空指针使程序崩溃
        mIvw = VoiceWakeuper.getWakeuper();
        // Clears earlier parameters, then sets thresholds in the "id:threshold" format for ids 0,
        // 1 and 2 (1800 each), wakeup mode, continuous listening, network mode 0 and the resource
        // path from getResource. These must be set before startListening, which every caller runs
        // after this method.
        if (mIvw != null) {

            // 清空参数
            mIvw.setParameter("params", null);
            /**
             * 唤醒门限值，按照“id:门限;id:门限”的格式传入
             */
            mIvw.setParameter("ivw_threshold", "0:1800;1:1800;2:1800");
            // 设置唤醒模式
            mIvw.setParameter("sst", "wakeup");
            // 设置持续进行唤醒
            mIvw.setParameter("keep_alive", "1");
            // 设置闭环优化网络模式
            mIvw.setParameter("ivw_net_mode", "0");
            // 设置唤醒资源路径
            mIvw.setParameter("ivw_res_path", getResource());
        }

    }

    /**
     * 设置唤醒监听器
     */
    private WakeuperListener wakeuperListener = new WakeuperListener() {

        // Runs on each successful wake-up. Because keep_alive is set, listening carries on after
        // every result.
        @Override
        public void onResult(WakeuperResult result) {

            //唤醒成功
            Intent intent = new Intent();

            // netState is added to the intent every time, but the intent is only started when the
            // network is connected.
            boolean isNetworkConnected = Utils.isNetworkConnected(MainActivity.this);
            intent.putExtra("netState", isNetworkConnected);

            // 如果有网络，跳转到语音界面
            if (isNetworkConnected) {
                // SINGLE_TOP means a ShengKongActivity already on top receives the new intent
                // instead of being stacked again. The openShengKongActivity broadcast is sent
                // right after startActivity.
                intent.putExtra("wakeup", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClass(MainActivity.this, ShengKongActivity.class);
                startActivity(intent);

                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                localBroadcastManager.sendBroadcast(new Intent("openShengKongActivity"));
            } else {
                ToastUtil.showMsg("没有网络");
            }
        }

        // An error is only logged; this listener does not restart listening.
        @Override
        public void onError(SpeechError speechError) {
            String description = speechError.getPlainDescription(true);
            Log.e(TAG, "onError: "+description );

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, android.os.Bundle obj) {
        }

        @Override
        public void onVolumeChanged(int volume) {

        }
    };


    /**
     * 接收广播
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * The filter admits only OPEN_WAKEUP, CLOSE_WAKEUP and USER_EXIT, so other actions do not
         * reach this switch through this registration.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                case OPEN_WAKEUP:// 开启唤醒

                    // 非空判断，防止因空指针使程序崩溃
                    if (mIvw == null) {
                        // Creates a wake-up object only when none is held, such as when
                        // switch_voice was off at launch or permissions were missing.
                        mIvw = VoiceWakeuper.createWakeuper(MainActivity.this, code -> Log.e(TAG, "onInit: ------------->" + code));
                    }

                    // setWakeParam reassigns mIvw from the SDK singleton, so the null check below
                    // tests that result.
                    setWakeParam();

                    // Starting to listen reuses the same wakeuperListener as the launch path, so
                    // the wake-up behavior is the same either way.
                    if (mIvw != null) {
                        mIvw.startListening(wakeuperListener);
                    }

                    Log.e(TAG, "onReceive: startListening");
                    break;

                case CLOSE_WAKEUP:// 关闭唤醒
                    // 非空判断，防止因空指针使程序崩溃
                    if (mIvw != null) {
                        mIvw.stopListening();
                        Log.e(TAG, "onReceive: stopListening");
                    }
                    break;

                // Returns to tab 3, which needs no login, unlike tabs 4 and 5. The status bar flag
                // is left as it was.
                case "USER_EXIT":// 用户退出
                    if (select != 3) {
                        setSelectTitleBar(3);
                        setTabSelection(3);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts an empty JSON body through AesStringCallBack. On code "1" it fills Globals.Answer from
     * data.success and Globals.NoAnswer from data.field, one string per array element. For
     * example, success ["a","b"] gives an Answer of length 2. Any other code shows the server's
     * message instead.
     */
    private void getAnswerData() {

        String url = "http://service.example/api/answer/index";

        // The "answer" tag identifies this request within OkGo.
        OkGo.<JSONObject>post(url)//
                .tag("answer")
                .execute(new AesStringCallBack(this, new JSONObject()) {

                    @Override
                    public void onSuccess(Response<JSONObject> response) {

                        // The body arrives already parsed as a JSONObject by the callback.
                        JSONObject body = response.body();

                        String code = body.optString("code");

                        // optString returns an empty string when code is absent, so a response
                        // without a code takes the message branch.
                        if (code.equals("1")) {
                            JSONObject data = body.optJSONObject("data");

                            JSONArray success = data.optJSONArray("success");
                            JSONArray field = data.optJSONArray("field");

                            // New arrays are allocated on each success, replacing the earlier
                            // globals rather than merging with them.
                            Globals.Answer = new String[success.length()];
                            Globals.NoAnswer = new String[field.length()];


                            for (int i = 0; i < success.length(); i++) {
                                Globals.Answer[i] = success.optString(i);
                            }

                            for (int i = 0; i < field.length(); i++) {
                                Globals.NoAnswer[i] = field.optString(i);
                            }
                        } else {

                            // A missing message becomes an empty string, which is then passed to
                            // the toast.
                            String message = body.optString("message");

                            ToastUtil.showMsg(message);
                        }

                    }

                    // Runs after both success and failure, once the request is finished.
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // The version check runs only on Wi-Fi. The false argument is passed to
                        // Utils.checkVersion as it stands.
                        if (Utils.isWifi(MainActivity.this)) {
                            Utils.checkVersion(MainActivity.this, false);
                        }
                    }
                });
    }
}
