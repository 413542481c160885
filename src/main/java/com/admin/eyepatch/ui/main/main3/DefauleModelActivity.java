/*
 * Lets the user pick the power-on default vibration and heat levels and a timer step for a
 * connected BLE device. onCreate loads the saved defaults from SharedPreferences into the working
 * fields s4, s5 and time. initView wires three seek bars: releasing a level bar sends an AA55F0
 * control frame built from s4, s5 and time, and releasing the time bar starts a local
 * CountDownTimer and passes the seconds to ControlService. The confirm dialog stores the choice
 * and sends an AA55F5 frame, then closes the screen. A local broadcast receiver resyncs the
 * countdown from 55AA3F replies and closes the screen on disconnect, and onDestroy sends a frame
 * with every level and the time at zero.
 */
package com.admin.eyepatch.ui.main.main3;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;
import com.bumptech.glide.Glide;

public class DefauleModelActivity extends BaseActivity {

    /**
     * Action name the receiver listens for; a local broadcast with it finishes this activity.
     */
    public static final String CloseCustomActivity = "CloseCustomActivity";

    /**
     * Every frame this screen sends goes through this one LeProxy instance.
     */
    private LeProxy mLeProxy = LeProxy.getInstance();

    /**
     * mShockBar0 writes s5, mHotBar1 writes s4, and mTimeBar2 has steps 0 to 3.
     */
    private SeekBar mShockBar0, mHotBar1, mTimeBar2;

    /**
     * One label per slider step; the matching clean method hides them all, then the listener shows
     * only the label for the current step.
     */
    private TextView bar0_tv_0, bar0_tv_1, bar0_tv_2, bar0_tv_3, bar0_tv_4, bar0_tv_5;
    private TextView bar1_tv_0, bar1_tv_1, bar1_tv_2, bar1_tv_3, bar1_tv_4, bar1_tv_5;
    private TextView bar2_tv_0, bar2_tv_1, bar2_tv_2, bar2_tv_3;

    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Set by registerBroadcast, so onDestroy unregisters the receiver only when it was registered,
     * and only once.
     */
    private boolean isRegister;

    private ImageView iv_nao_zhong;
    private TextView tv_time;

    private Dialog dialog = null;

    /**
     * Two hex characters per level, concatenated as-is into every frame, so they must stay exactly
     * two valid hex digits.
     */
    private String s4 = "";//加热
    private String s5 = "";//振动

    /**
     * The time byte in AA55F0 frames; only onCreate sets it (from default_time), so moving the
     * time bar does not change it.
     */
    private String time;

    /**
     * Read once in onCreate and used by readDeviceLevel and the AA55F5 frame sent at startup;
     * saving in the dialog does not update them.
     */
    private String default_s4;//加热
    private String default_s5;//振动

    private String default_time;
    /**
     * The running countdown, if any; each path that creates a new one first cancels the old one.
     */
    private TimeCount timeCount;
    private StateButton btn;

    @Override
    public int setContentView() {
        title = "开机默认档位";
        return R.layout.activity_default;
    }

    @Override
    public void setToolBar() {
        super.setToolBar();
        // Help icon on the toolbar; it opens UseHelpActivity with the extra "flag" set to false.
        ImageView iv = mToolBar.findViewById(R.id.toolbar_iv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.ic_help);
        iv.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UseHelpActivity.class);
            intent.putExtra("flag", false);
            startActivity(intent);
        });
    }

    @Override
    public void onCreate() {
        // Paired with the "openWakeup" broadcast in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("closeWakeup"));
        Utils.changeStatusBarTextColor(this, true);
        registerBroadcast();

        //获取模式
        default_s4 = mSharedPreferences.getString("default_s4", "00");
        default_s5 = mSharedPreferences.getString("default_s5", "00");
        default_time = mSharedPreferences.getString("default_time", "00");

        // The working values start at the saved defaults, so a frame sent before any slider moves
        // carries the stored levels.
        s4 = default_s4;
        s5 = default_s5;
        time = default_time;
    }

    @Override
    public void initView() {
        bar0_tv_0 = findViewById(R.id.bar0_tv_0);
        bar0_tv_1 = findViewById(R.id.bar0_tv_1);
        bar0_tv_2 = findViewById(R.id.bar0_tv_2);
        bar0_tv_3 = findViewById(R.id.bar0_tv_3);
        bar0_tv_4 = findViewById(R.id.bar0_tv_4);
        bar0_tv_5 = findViewById(R.id.bar0_tv_5);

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

        iv_nao_zhong = findViewById(R.id.iv_nao_zhong);
        // Starts with the off icon; readDeviceLevel switches it on resume.
        Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        tv_time = findViewById(R.id.tv_time);

        mShockBar0 = findViewById(R.id.seek_bar_0);
        mShockBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also runs when code calls setProgress (fromUser false), so the labels follow
                // readDeviceLevel and the resets in onFinish and on step 0.
                cleanAllBar0Tv();
                switch (progress) {
                    case 0:
                        bar0_tv_0.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        bar0_tv_1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        bar0_tv_2.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        bar0_tv_3.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        bar0_tv_4.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        bar0_tv_5.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The frame is sent only when the thumb is released, not on every change while
                // dragging. Step to byte: 0→00, 1→20, 2→28, 3→3c, 4→50, 5→63.
                int progress = seekBar.getProgress();
                switch (progress) {
                    case 0:
                        s5 = "00";
                        break;
                    case 1:
                        s5 = "20";
                        break;
                    case 2:
                        s5 = "28";
                        break;
                    case 3:
                        s5 = "3c";
                        break;
                    case 4:
                        s5 = "50";
                        break;
                    case 5:
                        s5 = "63";
                        break;
                }
                // Frame layout is header, heat, vibration, time, trailer; with s4 "20", step 3 and
                // time "00" this gives "AA55F0203c00FF", seven bytes.
                String hex = "AA55F0" + s4 + s5 + time + "FF";
                // This sends to the first connected device. With nothing connected, get(0) throws,
                // and the error is only logged.
                try {
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("x", "控制设备 -> " + hex);

                // If no timer is running (isNeedSetTime) and a non-zero level is chosen, a
                // 15-minute timer starts 500 ms after the frame: 900000 ms locally and 900 s to
                // the service.
                if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
                    new Handler().postDelayed(() -> {
                        if (timeCount != null) timeCount.cancel();
                        timeCount = new TimeCount(900000, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime(900);
                        // A programmatic setProgress does not call onStopTrackingTouch, so this
                        // only updates the time labels and starts no second timer.
                        mTimeBar2.setProgress(3);
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                    }, 500);
                }
            }
        });

        mHotBar1 = findViewById(R.id.seek_bar_1);
        mHotBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                // 加热
                int progress = seekBar.getProgress();
                switch (progress) {
                    case 0:
                        s4 = "00";
                        break;
                    case 1:
                        s4 = "20";
                        break;
                    case 2:
                        s4 = "28";
                        break;
                    case 3:
                        s4 = "3c";
                        break;
                    case 4:
                        s4 = "50";
                        break;
                    case 5:
                        s4 = "63";
                        break;
                }
                // Same frame as the vibration bar, now with the new heat byte in the s4 slot; the
                // s5 value set last by the other bar is kept.
                String hex = "AA55F0" + s4 + s5 + time + "FF";
                try {
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e("x", "控制设备 -> " + hex);

                // Same automatic 15-minute timer as the vibration bar, started only when no timer
                // is running and the heat step is not 0.
                if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
                    new Handler().postDelayed(() -> {
                        if (timeCount != null) timeCount.cancel();
                        timeCount = new TimeCount(900000, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime(900);
                        mTimeBar2.setProgress(3);
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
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
                // Any running countdown is stopped first; step 0 leaves none running.
                if (timeCount != null) timeCount.cancel();
                // Stores the step index 0 to 3, not a number of seconds.
                Globals.time = progress;
                switch (progress) {
                    // Step 0 turns everything off. It zeroes all sliders and the local and shared
                    // level values, re-arms the auto-timer for the next level change, and tells the
                    // service zero seconds after 500 ms.
                    case 0:
                        tv_time.setText("00:00:00");
                        mShockBar0.setProgress(0);
                        mHotBar1.setProgress(0);
                        // Calling setProgress inside its own stop handler only refreshes the
                        // labels; it does not re-enter this method.
                        mTimeBar2.setProgress(0);
                        Globals.isNeedSetTime = true;
                        Globals.s4 = "00";
                        Globals.s5 = "00";
                        s4 = "00";
                        s5 = "00";
                        Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
                        new Handler().postDelayed(() -> ControlService.controlTime(0), 500);
                        break;
                    case 1:
                        // Steps 1 to 3 set 5, 10 or 15 minutes: the countdown gets milliseconds
                        // (300000) and the service gets seconds (300), so both must change
                        // together.
                        timeCount = new TimeCount(300000, 1000);
                        timeCount.start();
                        ControlService.controlTime(300);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                    case 2:
                        timeCount = new TimeCount(600000, 1000);
                        timeCount.start();
                        ControlService.controlTime(600);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                    case 3:
                        timeCount = new TimeCount(900000, 1000);
                        timeCount.start();
                        ControlService.controlTime(900);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                }
            }
        });

        // Inflated without a parent. Button 1 only closes the dialog; button 2 saves and leaves
        // the screen.
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_default_model, null);
        TextView viewDialogButton1 = viewDialog.findViewById(R.id.btn_1);
        viewDialogButton1.setOnClickListener(v -> dialog.dismiss());
        TextView viewDialogButton2 = viewDialog.findViewById(R.id.btn_2);
        viewDialogButton2.setOnClickListener(v -> {
            try {
                String timeByte = "00";
                // The time slider's step maps to the time byte in minutes: 00, 1e=30, 3c=60, 5a=90.
                // Any unknown step falls back to "00".
                switch (mTimeBar2.getProgress()) {
                    default:
                    case 0:
                        timeByte = "00";
                        break;
                    case 1:
                        timeByte = "1e";
                        break;
                    case 2:
                        timeByte = "3c";
                        break;
                    case 3:
                        timeByte = "5a";
                        break;
                }

                // Saves the live s4/s5 and the time byte mapped from the slider, not the time
                // field used in control frames.
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString("default_s4", s4);
                edit.putString("default_s5", s5);
                edit.putString("default_time", timeByte);
                // default_model records whether a timer is part of the default: step 0 ("00")
                // stores false, and e.g. step 2 ("3c") stores true.
                if(timeByte.equals("00")){
                    edit.putBoolean("default_model",false);
                }else{
                    edit.putBoolean("default_model",true);
                }
                // apply() runs before the send, so the preferences are stored even when get(0)
                // throws because no device is connected.
                edit.apply();

                // Save frame with header AA55F5. It stores the chosen levels and time on the
                // device as its power-on default, built from the sliders' s4/s5.
                String hex = "AA55F5" + s4 + s5 + timeByte + "FF";
                mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
                Log.e("CustomActivity", "默认档位 -> " + hex);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after the try block whether or not the send succeeded, so the dialog closes and
            // the screen always finishes.
            dialog.dismiss();
            finish();
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(viewDialog);
        // Built once and reused; btn only shows it.
        dialog = builder.create();
        btn = findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

        // On open, the stored defaults are sent back as an AA55F5 frame; with nothing saved yet
        // this is "AA55F5" followed by "00", "00", "00" and "FF". A failure is only logged.
        try {
            String hex = "AA55F5" + default_s4 + default_s5 + default_time + "FF";
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
            Log.e("CustomActivity", "默认档位 -> " + hex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Hides every label so that exactly one stays visible after the switch; a progress outside 0
     * to 5 leaves none visible.
     */
    private void cleanAllBar0Tv() {
        bar0_tv_0.setVisibility(View.INVISIBLE);
        bar0_tv_1.setVisibility(View.INVISIBLE);
        bar0_tv_2.setVisibility(View.INVISIBLE);
        bar0_tv_3.setVisibility(View.INVISIBLE);
        bar0_tv_4.setVisibility(View.INVISIBLE);
        bar0_tv_5.setVisibility(View.INVISIBLE);
    }

    /**
     * Same hiding step for the heat labels, steps 0 to 5.
     */
    private void cleanAllBar1Tv() {
        bar1_tv_0.setVisibility(View.INVISIBLE);
        bar1_tv_1.setVisibility(View.INVISIBLE);
        bar1_tv_2.setVisibility(View.INVISIBLE);
        bar1_tv_3.setVisibility(View.INVISIBLE);
        bar1_tv_4.setVisibility(View.INVISIBLE);
        bar1_tv_5.setVisibility(View.INVISIBLE);
    }

    /**
     * Same hiding step for the four time-bar labels, steps 0 to 3.
     */
    private void cleanAllBar2Tv() {
        bar2_tv_0.setVisibility(View.INVISIBLE);
        bar2_tv_1.setVisibility(View.INVISIBLE);
        bar2_tv_2.setVisibility(View.INVISIBLE);
        bar2_tv_3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the sliders return to the stored defaults through setProgress, which
        // sends no frame, and the device is asked for its timer.
        readDeviceLevel();
        readDeviceTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so the receiver is not unregistered twice.
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }

        // Stops the countdown so its callbacks no longer touch this screen's views after it is
        // destroyed.
        if (timeCount != null) timeCount.cancel();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("openWakeup"));

        // Turns heat, vibration and timer off on the device when the screen closes; a send failure
        // is silently ignored.
        String hex = "AA55F0" + "000000FF";
        try {
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
        } catch (Exception ignored) {
        }
    }


    /**
     * Reverses the slider tables, turning each stored byte string into a step (e.g. "3c" gives
     * heat step 3). A string that is not in a table leaves that slider where it was.
     */
    private void readDeviceLevel() {
        switch (default_s4) {
            case "00":
                mHotBar1.setProgress(0);
                break;
            case "20":
                mHotBar1.setProgress(1);
                break;
            case "28":
                mHotBar1.setProgress(2);
                break;
            case "3c":
                mHotBar1.setProgress(3);
                break;
            case "50":
                mHotBar1.setProgress(4);
                break;
            case "63":
                mHotBar1.setProgress(5);
                break;
        }

        switch (default_s5) {
            case "00":
                mShockBar0.setProgress(0);
                break;
            case "20":
                mShockBar0.setProgress(1);
                break;
            case "28":
                mShockBar0.setProgress(2);
                break;
            case "3c":
                mShockBar0.setProgress(3);
                break;
            case "50":
                mShockBar0.setProgress(4);
                break;
            case "63":
                mShockBar0.setProgress(5);
                break;
        }

        switch (default_time) {
            case "00":
                mTimeBar2.setProgress(0);
                break;
            case "1e":
                mTimeBar2.setProgress(1);
                break;
            case "3c":
                mTimeBar2.setProgress(2);
                break;
            case "5a":
                mTimeBar2.setProgress(3);
                break;
        }

        // The icon follows the stored default time, not whether a countdown is running.
        if (default_time.equals("00")) {
            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        } else {
            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
        }
    }


    private void readDeviceTime() {
        // Query frame with header AA55F3 and zero payload, sent to the first connected device; a
        // failure is only logged.
        String hex = "AA55F3000000FF";
        try {
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(hex), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("close_device");
        filter.addAction("close_mode");
        filter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        filter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        filter.addAction(CloseCustomActivity);
        myBroadcastReceiver = new MyBroadcastReceiver();
        // LocalBroadcastManager keeps one instance per application, so unregistering through the
        // application context in onDestroy reaches this same registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
        isRegister = true;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) return;

            switch (action) {
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    String hex;
                    byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    // Stops if the payload cannot be turned into a hex string.
                    if ((hex = Utils.bytesToHexString(data)) == null) return;
                    // 55AA3F reply carries the remaining time in seconds
                    if (hex.startsWith("55AA3F")) {
                        // Characters 6 to 9 are two bytes read as one big-endian number; for
                        // "55AA3F0384..." this gives 0x0384 = 900 seconds.
                        int time = Integer.valueOf(hex.substring(6, 10), 16);
                        // Multiplied as int before widening to long; only values up to 900 are
                        // used, so the product stays small.
                        long millisInFuture = time * 1000;

                        if (timeCount != null) timeCount.cancel();
                        // Values above 900 or at most 0 mean no timer: isNeedSetTime is re-armed
                        // and the display cleared, while the sliders and icon stay unchanged.
                        if (time > 900 || time <= 0) {
                            Globals.isNeedSetTime = true;
                            tv_time.setText("00:00:00");
                        } else {
                            timeCount = new TimeCount(millisInFuture, 1000);
                            timeCount.start();
                            Globals.isNeedSetTime = false;
                            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        }
                    }
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // A disconnect resets the shared mode and level values before the screen
                    // closes.
                    Globals.mode = 0;
                    Globals.s4 = "00";
                    Globals.s5 = "00";
                    finish();
                    break;
                case CloseCustomActivity:
                    finish();
                    break;
            }
        }
    }

    /**
     * Counts down once a second and shows the time left in tv_time as hh:mm:ss; when it ends,
     * every slider and level goes back to off.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long h = millisUntilFinished / 3600000;
            // m is the total number of minutes, not minutes within the hour; e.g. 754000 ms gives
            // h 0, m 12, s 34, shown as "00:12:34".
            long m = millisUntilFinished / 60000;
            long s = (millisUntilFinished - m * 60000) / 1000;
            String hStr = h < 10 ? "0" + h : "" + h;//小时
            String mStr = m < 10 ? "0" + m : "" + m;//分钟
            String sStr = s < 10 ? "0" + s : "" + s;//秒
            tv_time.setText(String.format("%s:%s:%s", hStr, mStr, sStr));
        }

        @Override
        public void onFinish() {
            // Resets the UI and the local and shared levels to off and re-arms the automatic
            // timer; setProgress here only fires onProgressChanged, so no frame is sent.
            tv_time.setText("00:00:00");
            mShockBar0.setProgress(0);
            mHotBar1.setProgress(0);
            mTimeBar2.setProgress(0);
            Globals.isNeedSetTime = true;
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.time = 0;
            s4 = "00";
            s5 = "00";

            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        }
    }

}
