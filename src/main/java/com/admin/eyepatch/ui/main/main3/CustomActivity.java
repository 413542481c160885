/*
 * Screen for setting two device levels and a countdown slot, with each change sent to the device
 * through ControlService and the remaining time mirrored by a local CountDownTimer. State is
 * shared through Globals: s4, s5, time and isNeedSetTime position the bars on resume and are
 * rewritten when a bar is released, when the timer ends or when the device disconnects. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, restarts the countdown from
 * time replies and closes the screen on disconnect or on CloseCustomActivity. Depending on the
 * intent flag, the bottom button opens a dialog that either appends the current settings as a
 * named mode in shared preferences or saves them as power-on defaults and sends them to the
 * device.
 */
package com.admin.eyepatch.ui.main.main3;

import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.admin.eyepatch.ControlService;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.api.DataUtil;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//自定义模式和开机默认档位
public class CustomActivity extends BaseActivity {

    /**
     * Each row has one label per bar position; only the label matching the bar's progress is
     * visible, after the matching cleanAllBar*Tv call hides the rest.
     */
    private TextView bar0_tv_0, bar0_tv_1, bar0_tv_2, bar0_tv_3, bar0_tv_4, bar0_tv_5;
    private TextView bar1_tv_0, bar1_tv_1, bar1_tv_2, bar1_tv_3, bar1_tv_4, bar1_tv_5;
    private TextView bar2_tv_0, bar2_tv_1, bar2_tv_2, bar2_tv_3;
    private ImageView iv_nao_zhong;
    private TextView tv_time;
    /**
     * mShockBar0 writes Globals.s5, mHotBar1 writes Globals.s4, and mTimeBar2 writes the slot 0 to
     * 3 into Globals.time.
     */
    private SeekBar mShockBar0, mHotBar1, mTimeBar2;
    private LeProxy mLeProxy = LeProxy.getInstance();
    private Dialog dialog = null;

    /**
     * The single active countdown; every place that creates a new TimeCount cancels the previous
     * one first, so two timers never write tv_time at once.
     */
    private TimeCount timeCount;

    /**
     * Selects which dialog initView wires up; a value other than 0 or 2 leaves the bottom button
     * with no listener.
     */
    private int flag;

    /**
     * Any local broadcast with this action closes the screen through MyBroadcastReceiver.
     */
    public static final String CloseCustomActivity = "CloseCustomActivity";

    @Override
    public void onClick(View view) {
    }

    @Override
    public int setContentView() {
        // flag comes from the intent in onCreate: 0 shows the save as custom mode dialog, 2 the
        // power-on default dialog; setContentView runs before onCreate, so the title reads the intent.
        if (getIntent().getIntExtra("flag", 0) == 2) {
            title = "开机默认档位";
        } else {
            title = "自定义模式";
        }
        return R.layout.activity_custom;
    }

    @Override
    public void setToolBar() {
        super.setToolBar();
        ImageView iv = mToolBar.findViewById(R.id.toolbar_iv);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.ic_help);
        // The help icon opens UseHelpActivity with a false "flag" extra.
        iv.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), UseHelpActivity.class);
            intent.putExtra("flag", false);
            startActivity(intent);
        });
    }

    @Override
    public void onCreate() {
        //更改状态栏文字颜色
        Utils.changeStatusBarTextColor(this, true);
        // The receiver stays registered until onDestroy, which checks isRegister before
        // unregistering it.
        registerBroadcast();

        // Kept in a field because the dialog setup in initView branches on it.
        flag = mIntent.getIntExtra("flag", 0);
    }

    @Override
    public void initData() {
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
        // Starts with the alarm icon off; readDeviceLevel in onResume switches it on when
        // Globals.time is nonzero.
        Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);

        tv_time = findViewById(R.id.tv_time);
        mShockBar0 = findViewById(R.id.seek_bar_0);
        mShockBar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires when code calls setProgress, so the labels follow changes made
                // by readDeviceLevel and TimeCount.onFinish as well as by the user.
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
                // Levels are written and sent only when a touch is released; programmatic
                // setProgress never reaches here, so readDeviceLevel and onFinish move the bars
                // without sending anything. This table must stay the inverse of the s5 switch in
                // readDeviceLevel.
                switch (seekBar.getProgress()) {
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
                // Called after Globals.s5 has been updated above.
                ControlService.controlDevice();
                //如果是需要设置时间的状态，同时有档位启动就设置为15分钟
                if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
                    new Handler().postDelayed(() -> {
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        // 15 * 1000 * 60 = 900000 ms, the same span as the 900 seconds sent below.
                        timeCount = new TimeCount(15 * 1000 * 60, 1000);
                        timeCount.start();
                        Globals.isNeedSetTime = false;
                        ControlService.controlTime(900);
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
                // Same code table as the shock bar, but for Globals.s4; keep it in step with the
                // s4 switch in readDeviceLevel.
                switch (seekBar.getProgress()) {
                    case 0:
                        Globals.s4 = "00";
                        break;
                    case 1:
                        Globals.s4 = "20";
                        break;
                    case 2:
                        Globals.s4 = "28";
                        break;
                    case 3:
                        Globals.s4 = "3c";
                        break;
                    case 4:
                        Globals.s4 = "50";
                        break;
                    case 5:
                        Globals.s4 = "63";
                        break;
                }
                ControlService.controlDevice();
                //如果是需要设置时间的状态，同时有档位启动就设置为15分钟
                if (Globals.isNeedSetTime && seekBar.getProgress() != 0) {
                    new Handler().postDelayed(() -> {
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        timeCount = new TimeCount(15 * 1000 * 60, 1000);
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
                // Slots map to countdowns: 1 is 5 minutes (300 s), 2 is 10 minutes (600 s), 3 is
                // 15 minutes (900 s).
                int time = seekBar.getProgress();
                // Cancelled before the switch, so releasing at slot 0 also stops the local
                // countdown.
                if (timeCount != null) {
                    timeCount.cancel();
                }
                Globals.time = time;
                switch (time) {
                    // Slot 0 clears both levels on the bars and in Globals and sets isNeedSetTime,
                    // so the next nonzero level auto-starts 15 minutes; no controlDevice call is
                    // made here, only controlTime(0) after 500 ms.
                    case 0:
                        tv_time.setText("00:00:00");
                        mShockBar0.setProgress(0);
                        mHotBar1.setProgress(0);
                        mTimeBar2.setProgress(0);
                        Globals.isNeedSetTime = true;
                        Globals.s4 = "00";
                        Globals.s5 = "00";
                        Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);

                        new Handler().postDelayed(() -> ControlService.controlTime(0), 500);
                        break;

                    case 1:
                        // 5 * 1000 * 60 = 300000 ms, matching the 300 seconds sent to the device.
                        timeCount = new TimeCount(5 * 1000 * 60, 1000);
                        timeCount.start();
                        ControlService.controlTime(300);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);

                        break;
                    case 2:
                        timeCount = new TimeCount(10 * 1000 * 60, 1000);
                        timeCount.start();
                        ControlService.controlTime(600);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        break;
                    case 3:
                        timeCount = new TimeCount(15 * 1000 * 60, 1000);
                        timeCount.start();
                        ControlService.controlTime(900);
                        Globals.isNeedSetTime = false;
                        Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);

                        break;
                }
            }
        });

        /*
         * 保存模式
         * */
        if (flag == 0) {
            // Inflated with a null root; the AlertDialog built below hosts this view.
            View view = getLayoutInflater().inflate(R.layout.dialog_custom_model, null);
            EditText et = view.findViewById(R.id.et);
            TextView btn_1 = view.findViewById(R.id.btn_1);
            btn_1.setOnClickListener(v -> dialog.dismiss());
            TextView btn_2 = view.findViewById(R.id.btn_2);
            btn_2.setOnClickListener(v -> {
                try {
                    String name = et.getText().toString();
                    // Only spaces are removed before the check, so a name of spaces alone is
                    // rejected with a toast and the dialog stays open.
                    if (name.replace(" ", "").length() == 0) {
                        ToastUtil.showMsgShort("请输入模式名称");
                        return;
                    }
                    // Modes are stored as one JSON array string; a missing key yields an empty
                    // array. A JSONException skips saving and leaves the dialog open.
                    JSONArray jsonArray = new JSONArray(mSharedPreferences.getString("sp_customModel", new JSONArray().toString()));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("s4", Globals.s4);
                    jsonObject.put("s5", Globals.s5);
                    jsonObject.put("time", Globals.time);
                    jsonObject.put("isOpen", false);
                    // Appended without comparing names, so saving the same name twice gives two
                    // entries.
                    jsonArray.put(jsonObject);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("sp_customModel", jsonArray.toString());
                    editor.apply();
                    dialog.dismiss();
                    ToastUtil.showMsgShort("保存成功");
                    // Closes the screen once the mode is stored.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.this);
            builder.setView(view);
            dialog = builder.create();

            //findViewById() 这个方法用的是Activity自身的
            StateButton btn = findViewById(R.id.btn);
            btn.setOnClickListener(v -> {
                dialog.show();
            });
        } else if (flag == 2) {
            /*
             * 开机默认档位
             * */
            View view = getLayoutInflater().inflate(R.layout.dialog_default_model, null);
            TextView btn_1 = view.findViewById(R.id.btn_1);
            btn_1.setOnClickListener(v -> dialog.dismiss());
            TextView btn_2 = view.findViewById(R.id.btn_2);
            btn_2.setOnClickListener(v -> {
                try {
                    // Turns the Globals.time slot into a one-byte hex string; a slot outside 0 to
                    // 3 keeps "00".
                    String time = "00";
                    switch (Globals.time) {
                        case 0:
                            time = "00";//STOP
                            break;
                        case 1:
                            time = "1e";
                            break;
                        case 2:
                            time = "3c";
                            break;
                        case 3:
                            time = "5a";
                            break;
                    }
                    //保存设置
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("default_s4", Globals.s4);
                    editor.putString("default_s5", Globals.s5);
                    editor.putString("default_time", time);
                    // default_model is false exactly when the time byte is "00", that is slot 0 or
                    // an unmatched slot.
                    if (time.equals("00")) {
                        editor.putBoolean("default_model", false);
                    } else {
                        editor.putBoolean("default_model", true);
                    }
                    // Preferences are written before the send, so they persist even if sending
                    // fails.
                    editor.apply();

                    //发送到设备
                    String cmd = "AA55F5" + Globals.s4 + Globals.s5 + time + "FF";
                    // With no connected device, get(0) throws; the catch swallows it, and the
                    // dialog is still dismissed and the screen finished.
                    mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(cmd), false);
                    Log.e("CustomActivity", "默认档位 -> " + cmd);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                finish();
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(CustomActivity.this);
            builder.setView(view);
            dialog = builder.create();

            //findViewById() 这个方法用的是Activity自身的
            StateButton btn = findViewById(R.id.btn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        }
    }

    /**
     * INVISIBLE keeps each label's space in the layout, so the visible one does not shift
     * position.
     */
    private void cleanAllBar0Tv() {
        bar0_tv_0.setVisibility(View.INVISIBLE);
        bar0_tv_1.setVisibility(View.INVISIBLE);
        bar0_tv_2.setVisibility(View.INVISIBLE);
        bar0_tv_3.setVisibility(View.INVISIBLE);
        bar0_tv_4.setVisibility(View.INVISIBLE);
        bar0_tv_5.setVisibility(View.INVISIBLE);
    }

    private void cleanAllBar1Tv() {
        bar1_tv_0.setVisibility(View.INVISIBLE);
        bar1_tv_1.setVisibility(View.INVISIBLE);
        bar1_tv_2.setVisibility(View.INVISIBLE);
        bar1_tv_3.setVisibility(View.INVISIBLE);
        bar1_tv_4.setVisibility(View.INVISIBLE);
        bar1_tv_5.setVisibility(View.INVISIBLE);
    }

    private void cleanAllBar2Tv() {
        bar2_tv_0.setVisibility(View.INVISIBLE);
        bar2_tv_1.setVisibility(View.INVISIBLE);
        bar2_tv_2.setVisibility(View.INVISIBLE);
        bar2_tv_3.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取设备时间档位和热温档位
        readDeviceTime();
        readDeviceLevel();
    }

    private void readDeviceTime() {
        try {
            // A fixed request; the countdown is restarted only if a 55AA3F reply reaches
            // MyBroadcastReceiver.
            String cmd = "AA55F3000000FF";
            // Without a connected device get(0) throws, which shows the toast and closes the
            // screen.
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), DataUtil.hexToByteArray(cmd), false);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showMsg("设备断开，请尝试重新连接设备");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        if (isRegister) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }
        // Cancelling keeps onFinish from resetting Globals and the views after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    /*
     * 获取设备温控和震动档位
     * */
    private void readDeviceLevel() {
        // Inverse of the release tables: a known code moves the bar, and an unknown one leaves it
        // where it was. setProgress here only refreshes labels and sends nothing.
        switch (Globals.s4) {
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
        switch (Globals.s5) {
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
        // Globals.time is used directly as the time bar position.
        mTimeBar2.setProgress(Globals.time);
        if (Globals.time == 0) {
            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        } else {
            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
        }
    }

    /*
     * 倒计时
     * */
    class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计算时，分，秒
            long hour1 = millisUntilFinished / (3600 * 1000);
            long min1 = ((millisUntilFinished / (60 * 1000)) - hour1 * 60);
            long s1 = (millisUntilFinished / 1000 - hour1 * 3600 - min1 * 60);
            String hour = (hour1 < 10 ? "0" + hour1 : hour1 + "");
            String min = (min1 < 10 ? "0" + min1 : min1 + "");
            String s = (s1 < 10 ? "0" + s1 : s1 + "");
            tv_time.setText(String.format("%s:%s:%s", hour, min, s));
        }

        @Override
        public void onFinish() {
            // Resets like time slot 0, but also sets Globals.time to 0 and sends no controlTime
            // command.
            tv_time.setText("00:00:00");
            mShockBar0.setProgress(0);
            mHotBar1.setProgress(0);
            mTimeBar2.setProgress(0);
            Globals.isNeedSetTime = true;
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.time = 0;
            Glide.with(mContext).load(R.mipmap.naozhong_off).into(iv_nao_zhong);
        }
    }

    /*
     * 广播
     * */
    private boolean isRegister = false;
    private MyBroadcastReceiver myBroadcastReceiver;

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        intentFilter.addAction("close_device");
        intentFilter.addAction("close_mode");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(CustomActivity.CloseCustomActivity);
        myBroadcastReceiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(CustomActivity.this).registerReceiver(myBroadcastReceiver, intentFilter);
        isRegister = true;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with no action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case ".LeProxy.ACTION_DATA_AVAILABLE":
                    byte[] data = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                    String readBuffer = Utils.bytesToHexString(data);
                    // Nothing is done if the byte extra could not be converted to hex.
                    if (readBuffer == null) {
                        return;
                    }
                    // Only replies starting 55AA3F carry a time; the next four hex digits (two
                    // bytes) are the remaining seconds, e.g. "0384" gives 900 seconds, 15 minutes.
                    if (readBuffer.startsWith("55AA3F")) {
                        int time = Integer.valueOf(readBuffer.substring(6, 10), 16);
                        long millisInFuture = time * 1000;
                        if (timeCount != null) {
                            timeCount.cancel();
                        }
                        // Only 1 to 900 seconds restart the countdown. A reply of 0 or of, say,
                        // 1200 seconds instead sets isNeedSetTime and shows 00:00:00, leaving the
                        // bars as they are; the old timer is already cancelled above.
                        if (time <= (60 * 15) && time > 0) {
                            timeCount = new TimeCount(millisInFuture, 1000);
                            timeCount.start();
                            Globals.isNeedSetTime = false;
                            Glide.with(mContext).load(R.mipmap.naozhong_on).into(iv_nao_zhong);
                        } else {
                            Globals.isNeedSetTime = true;
                            tv_time.setText("00:00:00");
                        }
                    }
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // A disconnect clears mode and both levels in Globals before closing, so the
                    // next screen starts from zero levels.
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
}
