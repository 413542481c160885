/*
 * Runs the control screen for the second-generation eye mask. It offers a heat-level bar, a timer
 * bar and six scene rows. User choices are written into shared Globals fields before
 * ControlService is asked to send them. The nested TimeCount mirrors the device countdown in
 * tv_time. MyBroadcastReceiver parses local Bluetooth broadcasts, moving the level bar, restarting
 * the countdown from the device's remaining seconds and showing battery level; a disconnect resets
 * Globals and closes the screen. onResume queries device state, then battery 500 ms later, and the
 * replies arrive through the receiver registered in onCreate.
 */
package com.admin.eyepatch.ui.main.main3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.UseDeviceUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;

import java.util.Date;

/**
 * 第二代智能眼罩--Activity模式控制
 */
public class ControlActivity2 extends BaseActivity {

    public static final String TAG = "ControlActivity";

    private ImageView iv_battery;
    private TextView tv1_battery;

    private RelativeLayout item_1;//安眠、冥想
    private RelativeLayout item_2;//音乐
    private RelativeLayout item_3;//小睡
    private RelativeLayout item_4;//艾灸、穴位、香薰
    private RelativeLayout item_5;//自定义1
    private RelativeLayout item_6;//自定义2

    /**
     * mHotBar1 runs 0–5 and each step maps to a level code in Globals.s5; mTimeBar2 runs 0–3 for
     * off, 5, 10 and 15 minutes. Each bar has one caption per step, and only the caption for the
     * current step is left visible.
     */
    private SeekBar mHotBar1, mTimeBar2;
    private TextView bar1_tv_0, bar1_tv_1, bar1_tv_2, bar1_tv_3, bar1_tv_4, bar1_tv_5;
    private TextView bar2_tv_0, bar2_tv_1, bar2_tv_2, bar2_tv_3;

    private TextView tv_time;

    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Set once the receiver is registered, so onDestroy unregisters it only when registration
     * happened and only once.
     */
    private boolean isRegister;
    /**
     * Holds at most one live countdown: each place that creates a new TimeCount cancels the
     * previous one first, so two timers never write tv_time at the same time.
     */
    private TimeCount timeCount;

    private LeProxy mLeProxy = LeProxy.getInstance();

    @Override
    public int setContentView() {
        title = getString(R.string.zhi_neng_yan_zhao);
        return R.layout.activity_control2;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onCreate() {
        // The toolbar help icon opens UseHelpActivity with a boolean "flag" extra of false.
        ImageView iv = mToolBar.findViewById(R.id.toolbar_iv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.ic_help);
        iv.setOnClickListener(v -> {
            mIntent = new Intent();
            mIntent.putExtra("flag", false);
            mIntent.setClass(getApplicationContext(), UseHelpActivity.class);
            startActivity(mIntent);
        });
        // Registering here gives the state and battery replies requested from onResume a receiver
        // to land in.
        registerBroadcast();
        // Restores the scene highlight from the mode already held in Globals, since the screen may
        // open while a mode is running.
        readDeviceMode();

        // 如果语音开关是开，此时进来默认打开语音唤醒
        if (mSharedPreferences.getBoolean("switch_voice", true)) {
            // The preference defaults to true, so with no stored value the wake-up broadcast is
            // sent.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));
        }

        // The fallback is the current time, so a missing record is compared with now instead of
        // failing to parse.
        String useRecordTime = mSharedPreferences.getString("use_record_time", System.currentTimeMillis() + "");
        long differDays = Utils.getDatePoorDay(new Date(Long.valueOf(useRecordTime)), new Date(System.currentTimeMillis()));
        // Uploads the usage record once at least one day has passed since the stored time, e.g. a
        // time stored two days ago gives 2 and triggers upRecord.
        if (differDays >= 1)
            UseDeviceUtil.upRecord(this);
    }

    @Override
    public void initView() {
        tv_time = findViewById(R.id.tv_time);

        bar1_tv_0 = findViewById(R.id.bar1_tv_0);
        bar1_tv_1 = findViewById(R.id.bar1_tv_1);
        bar1_tv_2 = findViewById(R.id.bar1_tv_2);
        bar1_tv_3 = findViewById(R.id.bar1_tv_3);
        bar1_tv_4 = findViewById(R.id.bar1_tv_4);
        bar1_tv_5 = findViewById(R.id.bar1_tv_5);

        bar2_tv_0 = findViewById(R.id.bar2_tv_0);
        bar2_tv_1 = findViewById(R.id.bar2_tv_1);
        bar2_tv_2 = findViewById(R.id.bar2_tv_2);
        bar2_tv_3 = findViewById(R.id.bar2_tv_3);

        iv_battery = findViewById(R.id.iv_battery);
        tv1_battery = findViewById(R.id.tv1_battery);


        mHotBar1 = findViewById(R.id.seek_bar_1);
        // Captions follow every progress change, including setProgress calls from code; device
        // commands are sent only when a drag ends.
        mHotBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Hides all six captions before showing the one for the new step, so exactly one
                // stays visible.
                cleanAllBar1Tv();
                switch (progress) {
                    case 0:
                        bar1_tv_0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bar1_tv_1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bar1_tv_2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bar1_tv_3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        bar1_tv_4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        bar1_tv_5.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // onStopTrackingTouch fires only for user drags, so setProgress calls made by the
                // receiver never echo a command back to the device.
                int progress = seekBar.getProgress();

                // Stores the level code for the chosen step in the shared Globals.s5 before
                // controlDevice2 is called.
                switch (progress) {
                    case 0:
                        Globals.s5 = "00";
                        break;
                    case 1:
                        Globals.s5 = "20";
                        break;
                    case 2:
                        Globals.s5 = "28";
                        break;
                    case 3:
                        Globals.s5 = "3c";
                        break;
                    case 4:
                        Globals.s5 = "50";
                        break;
                    case 5:
                        Globals.s5 = "63";
                        break;
                }

                ControlService.controlDevice2();

                // While no timer has been set, any nonzero level also arms a default timer: 900 *
                // 1000 ms locally and 900 s to the device, i.e. 15 minutes. The time bar is moved
                // to step 3 only for its caption, because setProgress does not run
                // onStopTrackingTouch.
                if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
                    //需要默认设置时间(默认设置为15min)
                    new Handler().postDelayed(() -> {
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(900 * 1000, 1000);
                        timeCount.start();
                        ControlService.controlTime2(900);
                        // Clearing the flag keeps later level changes from restarting the default
                        // timer.
                        Globals.isNeedSetTime = false;
                        mTimeBar2.setProgress(3);
                    }, 500);
                }
            }
        });

        mTimeBar2 = findViewById(R.id.seek_bar_2);
        mTimeBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                cleanAllBar2Tv();
                switch (progress) {
                    case 0:
                        bar2_tv_0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bar2_tv_1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bar2_tv_2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bar2_tv_3.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The running countdown is cancelled for every choice, including zero.
                if (timeCount != null) {
                    timeCount.cancel();
                }
                // Globals.time keeps the bar step (0–3), not a number of seconds.
                Globals.time = progress;
                switch (progress) {
                    case 0://归零
                        // Step 0 clears everything: both bars, level codes s4 and s5, and the
                        // mode. isNeedSetTime goes back to true so the next nonzero level re-arms
                        // the 15-minute default. controlTime2(0) tells the device to stop its
                        // timer.
                        tv_time.setText("00:00:00");
                        mHotBar1.setProgress(0);
                        mTimeBar2.setProgress(0);
                        Globals.isNeedSetTime = true;
                        Globals.s4 = "00";
                        Globals.s5 = "00";
                        Globals.mode = 0;
                        ControlService.controlTime2(0);
                        break;
                    case 1://5分钟
                        // The local timer takes milliseconds while controlTime2 takes seconds: 5 *
                        // 60 * 1000 = 300000 ms pairs with 300 s, and the 10- and 15-minute cases
                        // follow the same pattern.
                        timeCount = new TimeCount(5 * 60 * 1000, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime2(300);
                        break;
                    case 2://10分钟
                        timeCount = new TimeCount(10 * 60 * 1000, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime2(600);
                        break;
                    case 3://15分钟
                        timeCount = new TimeCount(15 * 60 * 1000, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime2(900);
                        break;
                }
            }
        });

        item_1 = findViewById(R.id.item_1);
        // All six scene rows share the activity's onClick, which tells them apart by view id.
        item_1.setOnClickListener(this);

        item_2 = findViewById(R.id.item_2);
        item_2.setOnClickListener(this);

        item_3 = findViewById(R.id.item_3);
        item_3.setOnClickListener(this);

        item_4 = findViewById(R.id.item_4);
        item_4.setOnClickListener(this);

        item_5 = findViewById(R.id.item_5);
        item_5.setOnClickListener(this);

        item_6 = findViewById(R.id.item_6);
        item_6.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        readDeviceState();

        // Device state is requested at once and the battery level 500 ms later, with both replies
        // handled by MyBroadcastReceiver.
        new Handler().postDelayed(this::readDeviceBattery, 500);
    }

    /**
     * 读取电池电量
     */
    private void readDeviceBattery() {
        // With no connected device, get(0) throws; the exception is caught and printed, so the
        // query is simply not sent.
        try {
            String instruction = "F203000000000000000000";
            // Sends the command to the first connected device after converting the hex string to
            // bytes.
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(instruction), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcast() {
        // 注册广播
        IntentFilter mFilter = new IntentFilter();
        // 点击清空计时按钮关闭广播
        mFilter.addAction("close_device");
        // 关闭所有模式广播
        mFilter.addAction("close_mode");
        mFilter.addAction("refresh");
        // Six actions are registered, but the receiver acts only on DATA_AVAILABLE and
        // GATT_DISCONNECTED; the others reach onReceive and fall through the switch.
        mFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        mFilter.addAction(".LeProxy.ACTION_RSSI_AVAILABLE");
        mFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        myBroadcastReceiver = new MyBroadcastReceiver();
        //注册BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, mFilter);
        isRegister = true;
    }

    /**
     * 清空所有强度控制的文字
     */
    private void cleanAllBar1Tv() {
        // INVISIBLE keeps each caption's layout space, so the captions do not shift when another
        // one is shown.
        bar1_tv_0.setVisibility(View.INVISIBLE);
        bar1_tv_1.setVisibility(View.INVISIBLE);
        bar1_tv_2.setVisibility(View.INVISIBLE);
        bar1_tv_3.setVisibility(View.INVISIBLE);
        bar1_tv_4.setVisibility(View.INVISIBLE);
        bar1_tv_5.setVisibility(View.INVISIBLE);
    }

    /**
     * 清空所有时间控制的文字
     */
    private void cleanAllBar2Tv() {
        bar2_tv_0.setVisibility(View.INVISIBLE);
        bar2_tv_1.setVisibility(View.INVISIBLE);
        bar2_tv_2.setVisibility(View.INVISIBLE);
        bar2_tv_3.setVisibility(View.INVISIBLE);
    }

    /**
     * 倒计时类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);     //参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Mirrors the step-0 reset of the time bar and also zeroes Globals.time, but sends no
            // command, since the device's own timer ends by itself.
            Globals.mode = 0;
            tv_time.setText("00:00:00");
            mHotBar1.setProgress(0);
            mTimeBar2.setProgress(0);
            Globals.isNeedSetTime = true;
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.time = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 换算为时、分、秒
            long h = millisUntilFinished / (60 * 60 * 1000);
            long m = (millisUntilFinished - h * 60 * 60 * 1000) / (60 * 1000);
            long s = (millisUntilFinished - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000;
            String sh = "", sm = "", ss = "";
            // Pads each part to two digits; the hours never exceed 00 here because the longest
            // countdown started in this file is 15 minutes.
            if (h < 10) sh += "0";
            sh += h;
            if (m < 10) sm += "0";
            sm += m;
            if (s < 10) ss += "0";
            ss += s;
            tv_time.setText(String.format("%s:%s:%s", sh, sm, ss));
        }
    }

    /**
     * 读取设备状态
     */
    private void readDeviceState() {
        try {
            String instruction = "F201000000000000000000";
            // The reply starts with 2F01 and is parsed in MyBroadcastReceiver to set the level bar
            // and the countdown.
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(instruction), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动页面的时候需要读取设备当前模式，给此模式条目设置选中状态
     */
    private void readDeviceMode() {
        // Mode 3 lights row 1, mode 4 lights row 3 and mode 6 lights row 4, while mode 0 clears
        // all rows. Any other value, such as 1 for music, leaves the flags as they already are.
        switch (Globals.mode) {
            case 3:
                setScenesItem(1);
                break;
            case 4:
                setScenesItem(3);
                break;
            case 6:
                setScenesItem(4);
                break;
            case 0:
                clearAllScences();
                break;
            default:
                break;
        }
    }

    private void setScenesItem(int position) {
        // Clearing first keeps at most one flag visible; a position outside 1–6 leaves all six
        // hidden.
        clearAllScences();
        switch (position) {
            case 1:
                findViewById(R.id.flag_1).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.flag_2).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.flag_3).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.flag_4).setVisibility(View.VISIBLE);
                break;
            case 5:
                findViewById(R.id.flag_5).setVisibility(View.VISIBLE);
                break;
            case 6:
                findViewById(R.id.flag_6).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 清空所有模式选中标志状态
     */
    private void clearAllScences() {
        findViewById(R.id.flag_1).setVisibility(View.INVISIBLE);
        findViewById(R.id.flag_2).setVisibility(View.INVISIBLE);
        findViewById(R.id.flag_3).setVisibility(View.INVISIBLE);
        findViewById(R.id.flag_4).setVisibility(View.INVISIBLE);
        findViewById(R.id.flag_5).setVisibility(View.INVISIBLE);
        findViewById(R.id.flag_6).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // 快捷点击弹出提示并且不让点击
        if (Utils.isFastClick()) {
            // A tap that Utils.isFastClick reports as too soon after the last one only shows a
            // toast and changes nothing.
            ToastUtil.showMsgShort("正在切换模式，请稍等~");
            return;
        }
        switch (v.getId()) {
            case R.id.item_1://安眠、冥想
                // A second tap on the active scene turns it off: the mode is cleared, the level
                // bar goes to 0 and the device mode is closed.
                if (Globals.mode == 3) {//再次点击的情况
                    Globals.mode = 0;
                    clearAllScences();
                    mHotBar1.setProgress(0);
                    ControlService.closeMode2();
                } else {
                    // Starting a scene closes the current mode, starts a 10-minute countdown and
                    // sets the bars to level step 3 and time step 2. The new mode is sent 500 ms
                    // after the close command. The bar changes only update captions, because
                    // setProgress does not run onStopTrackingTouch.
                    ControlService.closeMode2();
                    Globals.mode = 3;
                    if (timeCount != null) {
                        timeCount.cancel();
                    }
                    timeCount = new TimeCount(10 * 60 * 1000, 1000);
                    timeCount.start();
                    Globals.isNeedSetTime = false;
                    setScenesItem(1);
                    mHotBar1.setProgress(3);
                    mTimeBar2.setProgress(2);
                    new Handler().postDelayed(() -> {
                        ControlService.controlMode2(3);
                    }, 500);
                }
                break;
            case R.id.item_2://音乐
                // The music row has no toggle: it always closes the current mode, sets mode 1 and
                // opens MusicSceneActivity with an int "flag" of 2.
                clearAllScences();
                ControlService.closeMode2();
                Globals.mode = 1;
                mIntent = new Intent();
                mIntent.putExtra("flag", 2);
                mIntent.setClass(this, MusicSceneActivity.class);
                startActivity(mIntent);
                break;
            case R.id.item_3://小睡
                // Same toggle as row 1, but with mode 4, a 5-minute countdown and time step 1.
                if (Globals.mode == 4) {//再次点击的情况
                    Globals.mode = 0;
                    clearAllScences();
                    mHotBar1.setProgress(0);
                    ControlService.closeMode2();
                } else {
                    ControlService.closeMode2();
                    Globals.mode = 4;
                    if (timeCount != null) {
                        timeCount.cancel();
                    }
                    timeCount = new TimeCount(5 * 60 * 1000, 1000);
                    timeCount.start();
                    Globals.isNeedSetTime = false;
                    setScenesItem(3);
                    mHotBar1.setProgress(3);
                    mTimeBar2.setProgress(1);
                    new Handler().postDelayed(() -> {
                        ControlService.controlMode2(4);
                    }, 500);
                }
                break;
            case R.id.item_4://艾灸
                // Same toggle as row 1 with mode 6 and a 10-minute countdown.
                if (Globals.mode == 6) {//再次点击的情况
                    Globals.mode = 0;
                    clearAllScences();
                    mHotBar1.setProgress(0);
                    ControlService.closeMode2();
                } else {
                    ControlService.closeMode2();
                    Globals.mode = 6;
                    if (timeCount != null) {
                        timeCount.cancel();
                    }
                    timeCount = new TimeCount(10 * 60 * 1000, 1000);
                    timeCount.start();
                    Globals.isNeedSetTime = false;
                    setScenesItem(4);
                    mHotBar1.setProgress(3);
                    mTimeBar2.setProgress(2);
                    new Handler().postDelayed(() -> {
                        ControlService.controlMode2(6);
                    }, 500);
                }
                break;
            case R.id.item_5://自定义1
                // Both custom rows mark their own flag and send mode 3, so readDeviceMode will
                // later highlight row 1 instead.
                setScenesItem(5);
                // 关闭当前模式，切换为模式3
                ControlService.closeMode2();
                Globals.mode = 3;
                // Unlike rows 1, 3 and 4, the mode is sent straight after closeMode2 with no
                // delay, and no countdown or bar change is made.
                ControlService.controlMode2(Globals.mode);
                break;
            case R.id.item_6://自定义2
                setScenesItem(6);
                // 关闭当前模式，切换为模式3
                ControlService.closeMode2();
                Globals.mode = 3;
                ControlService.controlMode2(Globals.mode);
                break;
        }
    }


    /**
     * 广播接收器
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null)
                return;

            switch (action) {
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    // The payload is turned into a hex string; a null result ends handling for
                    // this broadcast.
                    String data = Utils.bytesToHexString(intent.getByteArrayExtra(".LeProxy.EXTRA_DATA"));
                    Log.e(TAG, "onReceive: 接收到蓝牙返回值>" + data);
                    if (data == null)
                        return;

                    // A 2F01 reply needs at least 18 hex characters, enough to read characters
                    // 12–17 below.
                    if (data.startsWith("2F01") && data.length() >= 18) {//设备上传状态信息或者获取状态信息返回
                        Log.e(TAG, "2F01: " + data);

                        // Characters 12–13 hold the level code, which is mapped back to a bar
                        // step; an unmatched code leaves the bar unchanged. setProgress here only
                        // updates captions.
                        switch (data.substring(12, 14)) {
                            case "00":
                                mHotBar1.setProgress(0);
                                break;
                            case "20":
                                mHotBar1.setProgress(1);
                                break;
                            case "28":
                                mHotBar1.setProgress(2);
                                break;
                            case "3C":
                                mHotBar1.setProgress(3);
                                break;
                            case "50":
                                mHotBar1.setProgress(4);
                                break;
                            case "63":
                                mHotBar1.setProgress(5);
                                break;
                        }
                        //{timerH:H}{timerL:H} 倒计时时间(秒)
                        int time = Integer.valueOf(data.substring(14, 18), 16);

                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        // The local countdown is restarted from the device's remaining time so the
                        // two stay in step. A value of 0 gives a timer that finishes at once and
                        // resets the controls (and asks for a new timer on the next level change).
                        timeCount = new TimeCount(time * 1000, 1000);
                        Globals.isNeedSetTime = false;
                        timeCount.start();
                    } else if (data.startsWith("2F03")) {//获取电池电量
                        Log.e(TAG, "2F03: " + data);
                        // Characters 4–5 give the battery percentage, e.g. "2F0346" gives 0x46 =
                        // 70 and the battery80 icon.
                        Integer battery_power = Integer.valueOf(data.substring(4, 6), 16);
                        // A reading of 0 leaves the icon unchanged but still shows "0%"; readings
                        // of 80 or more all use battery100.
                        if (battery_power > 0 && battery_power < 20) {
                            iv_battery.setImageResource(R.mipmap.battery20);
                        } else if (battery_power >= 20 && battery_power < 40) {
                            iv_battery.setImageResource(R.mipmap.battery40);
                        } else if (battery_power >= 40 && battery_power < 60) {
                            iv_battery.setImageResource(R.mipmap.battery60);
                        } else if (battery_power >= 60 && battery_power < 80) {
                            iv_battery.setImageResource(R.mipmap.battery80);
                        } else if (battery_power >= 80) {
                            iv_battery.setImageResource(R.mipmap.battery100);
                        }
                        tv1_battery.setText(battery_power + "%");
                    }
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // On disconnect the shared mode and level codes are reset before the screen
                    // closes, so the next screen does not show a mode that is no longer running.
                    Globals.mode = 0;
                    Globals.s4 = "00";
                    Globals.s5 = "00";
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }

        // Cancelling stops onTick and onFinish from writing to views after the activity is gone.
        if (timeCount != null)
            timeCount.cancel();
    }
}
