/*
 * Drives a connected Bluetooth LE device from the background with hex command frames, using state
 * kept in Globals. Static methods build frames from Globals.s4, Globals.s5 and a timer choice,
 * then send them through the LeProxy captured in onCreate to the first connected device. Methods
 * without a 2 suffix use frames starting AA55, the 2 versions use frames starting F0, and
 * onDestroy picks between them by Globals.X_flag. Each control call restarts a 10-second TimeCount
 * whose onFinish saves a usage record from the current Globals, so only settings left unchanged
 * for 10 seconds are recorded. A local broadcast receiver turns close and disconnect events into
 * close commands or state resets.
 */
package com.admin.eyepatch;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.UseDeviceUtil;
import com.ble.api.DataUtil;

/**
 * 类说明：后台服务
 */
public class ControlService extends Service {
    private MyBroadcastReceiver myBroadcastReceiver;
    public static final String TAG = "ControlService";
    /**
     * Shared by all the static control methods. Every restart cancels the previous timer first, so
     * only the latest countdown stays pending and the record is written 10 seconds after the most
     * recent command.
     */
    private static TimeCount timeCount;
    /**
     * Assigned only in onCreate. Until the service has been created it is null, so the static
     * senders throw inside their try blocks and nothing is sent.
     */
    private static LeProxy mLeProxy;

    /**
     * 关闭控制
     */
    public static void closeDevice() {
        // Clears mode, both levels and the timer index before sending, so a later TimeCount or
        // controlDevice sees the off state. The frame sent is the same one controlTime(0) sends.
        try {
            Globals.mode = Globals.mode_no;
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.time = 0;
            byte[] bytes = DataUtil.hexToByteArray("AA55F1000000FF");
            // Like every sender here, this targets only the first connected device. With none
            // connected, get(0) throws and the catch absorbs it.
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "关闭设备" + "AA55F1000000FF");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭控制2
     */
    public static void closeDevice2() {
        // Same reset as closeDevice, but it sends an all-zero F0 frame for second-protocol
        // devices; onDestroy uses it when Globals.X_flag is 2.
        try {
            Globals.mode = Globals.mode_no;
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.time = 0;
            String s = "F0" + "0000000000"+"00";
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "关闭设备" + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭模式
     */
    public static void closeMode() {
        // Clears the levels and mode but keeps Globals.time, then sends the level frame
        // controlDevice would build from the zeroed s4 and s5. No TimeCount is restarted, so a
        // pending record is still written with the cleared state.
        try {
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.mode = Globals.mode_no;
            String s = "AA55F0" + Globals.s4 + Globals.s5 + "00FF";
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "关闭设备 -> " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭模式
     */
    public static void closeMode2() {
        // F0 counterpart of closeMode, with the same frame layout as controlDevice2.
        try {
            Globals.s4 = "00";
            Globals.s5 = "00";
            Globals.mode = Globals.mode_no;
            String s = "F0" + Globals.s4 + Globals.s5 + "FFFF0000";
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "关闭设备 -> " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 模式控制
     */
    public static void controlMode(int mode) {
        // The timer restarts before the switch, so a mode outside the handled cases still resets
        // the countdown but sends nothing.
        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCount(10000, 1000);
        timeCount.start();
        switch (mode) {
            case Globals.mode_sleep:
                // Order of steps: controlTime sends the timer frame at once, then the levels and
                // mode are stored, and controlDevice sends the level frame 500 ms later. Handler()
                // binds to the calling thread's Looper, so this must run on a thread that has one,
                // such as the main thread.
                controlTime(600);
                Globals.s4 = "3c";
                Globals.s5 = "20";
                Globals.mode = Globals.mode_sleep;
                new Handler().postDelayed(ControlService::controlDevice, 500);
                break;
            case Globals.mode_restore:
                controlTime(300);
                Globals.s4 = "50";
                Globals.s5 = "3c";
                Globals.mode = Globals.mode_restore;
                new Handler().postDelayed(ControlService::controlDevice, 500);
                break;
        }
    }

    /**
     * 模式控制2
     */
    public static void controlMode2(int mode) {
        if (timeCount != null) {
            timeCount.cancel();
        }
        timeCount = new TimeCount(10000, 1000);
        timeCount.start();
        // Same sequence as controlMode but with the F0 frames. Sleep uses the level pair swapped
        // relative to controlMode, and mode_refu, handled only here, uses a 900 timer with levels
        // 00 and 63.
        switch (mode) {
            case Globals.mode_sleep:
                controlTime2(600);
                Globals.s4 = "20";
                Globals.s5 = "3c";
                Globals.mode = Globals.mode_sleep;
                new Handler().postDelayed(ControlService::controlDevice2, 500);
                break;
            case Globals.mode_restore:
                controlTime2(300);
                Globals.s4 = "3c";
                Globals.s5 = "00";
                Globals.mode = Globals.mode_restore;
                new Handler().postDelayed(ControlService::controlDevice2, 500);
                break;
            case Globals.mode_refu:
                controlTime2(900);
                Globals.s4 = "00";
                Globals.s5 = "63";
                Globals.mode = Globals.mode_refu;
                new Handler().postDelayed(ControlService::controlDevice2, 500);
                break;
        }
    }

    /**
     * 手动控制
     */
    public static void controlDevice() {
        try {
            // Frame layout is a fixed prefix, the two level bytes from Globals.s4 and s5, then a
            // fixed tail. For example, s4 3c and s5 20 give AA55F03c2000FF.
            String s = "AA55F0" + Globals.s4 + Globals.s5 + "00FF";
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "控制设备 -> " + s);
            // Reached only when send did not throw. Repeated adjustments keep postponing the usage
            // record until they stop.
            if (timeCount != null) {
                timeCount.cancel();
            }
            timeCount = new TimeCount(10000, 1000);
            timeCount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动控制2
     */
    public static void controlDevice2() {
        try {
            // F0 layout of controlDevice. For example, s4 20 and s5 3c give F0203cFFFF0000.
            String s = "F0" + Globals.s4 + Globals.s5 + "FFFF0000";
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "控制设备2 -> " + s);
            if (timeCount != null) {
                timeCount.cancel();
            }
            timeCount = new TimeCount(10000, 1000);
            timeCount.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间控制
     */
    public static void controlTime(int time) {
        // A time of zero sends the off frame without restarting the countdown. Any other value
        // restarts it first, even a value that no case below matches.
        if (time != 0) {
            if (timeCount != null) {
                timeCount.cancel();
            }
            timeCount = new TimeCount(10000, 1000);
            timeCount.start();
        }
        String s = "";
        // Only 0, 300, 600 and 900 are recognised. Each sets Globals.time to index 0 to 3, which
        // TimeCount.onFinish later records as 0, 5, 10 or 15. Other values leave Globals.time
        // unchanged.
        switch (time) {
            case 0:
                Globals.time = 0;
                s = "AA55F1000000FF";
                break;
            case 300:
                Globals.time = 1;
                s = "AA55F1012c00FF";
                break;
            case 600:
                Globals.time = 2;
                s = "AA55F1025800FF";
                break;
            case 900:
                Globals.time = 3;
                s = "AA55F1038400FF";
                break;
        }
        try {
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "设置定时 -> " + s);
        } catch (Exception e) {
        }
    }

    /**
     * 时间控制2
     */
    public static void controlTime2(int time) {
        if (time != 0) {
            if (timeCount != null) {
                timeCount.cancel();
            }
            timeCount = new TimeCount(10000, 1000);
            timeCount.start();
        }
        String s = "";
        // Same index mapping as controlTime; only the frame strings change, to the F0 layout.
        switch (time) {
            case 0:
                Globals.time = 0;
                s = "F0FFFF00000000";
                break;
            case 300:
                Globals.time = 1;
                s = "F0FFFF012c0000";
                break;
            case 600:
                Globals.time = 2;
                s = "F0FFFF02580000";
                break;
            case 900:
                Globals.time = 3;
                s = "F0FFFF03840000";
                break;
        }
        try {
            byte[] bytes = DataUtil.hexToByteArray(s);
            mLeProxy.send(mLeProxy.getConnectedDevices().get(0).getAddress(), bytes, false);
            Log.e(TAG, "设置定时 -> " + s);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable. Callers start the service and reach it through the static methods and
        // local broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static senders depend on this assignment, so they can only send after the service
        // has been created once.
        mLeProxy = LeProxy.getInstance();
        // 注册广播
        registerBroadcast();
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // Skips registration if this instance already holds a receiver, so a repeated call does
        // not add a second one.
        if (myBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("close_device");
            intentFilter.addAction("close_mode");
            intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
            intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
            myBroadcastReceiver = new MyBroadcastReceiver();
            // Registered through LocalBroadcastManager, so only broadcasts sent through the same
            // manager inside this app's process arrive.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks Android to recreate the service if its process is killed and redeliver the last
        // intent. onCreate then recaptures LeProxy and registers again.
        return START_REDELIVER_INTENT;
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "close_device":
                    closeDevice();
                    // Set after closeDevice returns, whether or not its send succeeded, because
                    // closeDevice catches its own errors.
                    Globals.sendDingShi = true;
                    break;
                case "close_mode":
                    closeMode();
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    // Only local state is reset here. No frame is sent, and any pending TimeCount
                    // keeps running with these cleared values.
                    Globals.mode = Globals.mode_no;
                    Globals.s4 = "00";
                    Globals.s5 = "00";
                    ToastUtil.showMsgShort("设备连接断开");
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops close broadcasts from reaching a receiver whose service is
        // being torn down.
        if (myBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(myBroadcastReceiver);
        }
        // The close frame depends on the protocol: X_flag 2 gets the F0 frame from closeDevice2,
        // and any other value gets the AA55 frame.
        if (Globals.X_flag == 2) {
            closeDevice2();
        } else {
            closeDevice();
        }
    }

    /**
     * Ignores the one-second ticks; only onFinish does work.
     */
    private static class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            try {
                int pat_mode = 0;
                int sX_level = 0;
                int sY_level = 0;
                int time_num = 0;
                // Modes without a case here, such as mode_refu, keep pat_mode 0, while mode_no and
                // mode_custom both record 1.
                switch (Globals.mode) {
                    case Globals.mode_no:
                        pat_mode = 1;
                        break;
                    case Globals.mode_music:
                        pat_mode = 2;
                        break;
                    case Globals.mode_custom:
                        pat_mode = 1;
                        break;
                    case Globals.mode_sleep:
                        pat_mode = 3;
                        break;
                    case Globals.mode_restore:
                        pat_mode = 4;
                        break;
                }
                // A second-generation mask keeps its heat in s5, but in s4 in the music scene.
                boolean heatInS5 = Globals.X_flag == 2 && Globals.mode != Globals.mode_music;
                // Example: after controlMode2(mode_sleep) on an X_flag 2 device, s4 is 20 and s5
                // is 3c, so sX_level is 3 from s5 and sY_level is 1 from s4. Strings not in the
                // table leave the level at 0.
                switch (heatInS5 ? Globals.s5 : Globals.s4) {
                    case "00":
                        sX_level = 0;
                        break;
                    case "20":
                        sX_level = 1;
                        break;
                    case "28":
                        sX_level = 2;
                        break;
                    case "3c":
                        sX_level = 3;
                        break;
                    case "50":
                        sX_level = 4;
                        break;
                    case "63":
                        sX_level = 5;
                        break;
                }
                switch (heatInS5 ? Globals.s4 : Globals.s5) {
                    case "00":
                        sY_level = 0;
                        break;
                    case "20":
                        sY_level = 1;
                        break;
                    case "28":
                        sY_level = 2;
                        break;
                    case "3c":
                        sY_level = 3;
                        break;
                    case "50":
                        sY_level = 4;
                        break;
                    case "63":
                        sY_level = 5;
                        break;
                }
                // Converts the index stored by controlTime, so choosing 600 (index 2) is recorded
                // as 10.
                switch (Globals.time) {
                    case 0:
                        time_num = 0;
                        break;
                    case 1:
                        time_num = 5;
                        break;
                    case 2:
                        time_num = 10;
                        break;
                    case 3:
                        time_num = 15;
                        break;
                }
                // Uses the first connected device's name. If none is connected, the exception is
                // caught and no record is saved.
                UseDeviceUtil.saveRecord(MyApplication.getContext(),
                        mLeProxy.getConnectedDevices().get(0).getName()
                        , sX_level, sY_level, pat_mode, time_num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
