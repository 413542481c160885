/*
 * Lists nearby Bluetooth LE devices found by a timed scan and lets the user add one to a device
 * list stored in shared preferences, after a password step checked by a server. Scan results
 * arrive on the LE callback, are moved to the UI thread and appended to the adapter without
 * duplicates. The scan stops after a fixed period or when the activity is destroyed. Tapping a row
 * builds a JSON record of the device and asks the server whether that device already has a
 * password. A dialog then asks the user to set a password or to enter the existing one, and a
 * second request submits it; on success the record is saved, a local broadcast is sent and the
 * screen closes.
 */
package com.admin.eyepatch.ui.main.main3;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.eyepatch.AesStringCallBack;
import com.admin.eyepatch.LeDevice;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.base.BaseActivity;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity {
    private AddDeviceRecyclerAdapter addDeviceRecyclerAdapter;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Created during activity construction, so it posts to the main looper; it schedules
     * mScanRunnable to stop the scan after SCAN_PERIOD, 300000 ms or five minutes.
     */
    private Handler mHandler = new Handler();
    //扫描时间
    private static final long SCAN_PERIOD = 300000;
    /**
     * Set while a scan runs, so a second start does not register the callback and the stop timer
     * again.
     */
    private boolean mScanning = false;

    @Override
    public int setContentView() {
        title = "添加设备";
        return R.layout.activity_add_device;
    }

    @Override
    public void onCreate() {
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on hardware without Bluetooth; ScanDevice checks for null
        // before scanning.
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public void initView() {
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        List<LeDevice> devices = new ArrayList<LeDevice>();
        // The adapter keeps this same list instance, and scan results are appended to it.
        addDeviceRecyclerAdapter = new AddDeviceRecyclerAdapter(devices);
        rv.setAdapter(addDeviceRecyclerAdapter);
        addDeviceRecyclerAdapter.setOnItemClickListener((adapter, view, position) -> {
            Dialog loadingDialog = DialogUtil.createLoadingDialog(this, "正在加载...", DialogUtil.INDICATORS[0]);
            DialogUtil.showDialog(loadingDialog);
            JSONObject newDevice = new JSONObject();
            LeDevice device = (LeDevice) adapter.getData().get(position);
            try {
                // Unnamed devices get the localized unknown-device string, and this stored name is
                // what both server requests send as "code".
                newDevice.put("name", device.getName() != null ? device.getName() : getString(R.string.wei_zhi_she_bei_));
                newDevice.put("address", device.getAddress());
                newDevice.put("rssi", device.getRssi());
                newDevice.put("nickname", device.getNickname());
                // The saved list is parsed now but only extended and written back after the server
                // accepts the password; with nothing saved it starts as an empty array.
                String devicesListJson = mSharedPreferences.getString("devicesList", new JSONArray().toString());
                //获取全部已存设备
                JSONArray devicesList = new JSONArray(devicesListJson);
                getDevicePasswd(newDevice.optString("name"), devicesList, newDevice, loadingDialog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {
        // Starts scanning as the screen loads; if mBluetoothAdapter is null or Bluetooth is off,
        // only a toast is shown.
        ScanDevice(true);
    }

    /**
     * These point to the fields of the most recently built password dialog, and the button
     * listeners read them when clicked.
     */
    private EditText et_1;
    private EditText et_2;

    /**
     * Asks the server for the device's password state, with the request handled by
     * AesStringCallBack. A response code of "1" opens a password dialog: a null "data" means no
     * password exists yet, so two fields ask for a new one; otherwise one field asks for the
     * existing one. Any other code shows the server's message.
     */
    private void getDevicePasswd(String name, JSONArray devicesList, JSONObject newDevice, Dialog loadingDialog) {
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("code", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.devices.example/api/user/getDevicePasswd")
                .tag("sure")
                .execute(new AesStringCallBack(this, paramJson) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            JSONObject data = body.optJSONObject("data");
                            View inflate = getLayoutInflater().inflate(R.layout.dialog_device_password, null);
                            Dialog dialog;
                            AlertDialog.Builder builder = new AlertDialog.Builder(AddDeviceActivity.this);
                            builder.setView(inflate);
                            dialog = builder.create();
                            et_1 = inflate.findViewById(R.id.et_1);
                            et_2 = inflate.findViewById(R.id.et_2);
                            TextView tv_hint = inflate.findViewById(R.id.tv_hint);
                            TextView tv_1 = inflate.findViewById(R.id.tv_1);
                            TextView btn_1 = inflate.findViewById(R.id.btn_1);
                            // Cancel only closes the dialog; nothing is sent or saved.
                            btn_1.setOnClickListener(v -> dialog.dismiss());
                            TextView btn_2 = inflate.findViewById(R.id.btn_2);
                            if (data == null) {
                                et_1.setHint("请设置4位数字安全连接密码");
                                et_2.setVisibility(View.VISIBLE);
                                tv_hint.setVisibility(View.GONE);
                                tv_1.setText("设置密码：");
                                dialog.show();
                                btn_2.setOnClickListener(v -> {
                                    //未输入密码
                                    if (et_1.getText().toString().replace(" ", "").length() == 0
                                            || et_2.getText().toString().replace(" ", "").length() == 0) {
                                        ToastUtil.showMsg("请输入密码");
                                    } else {
                                        //两次密码一致
                                        if (et_1.getText().toString().equals(et_2.getText().toString())) {
                                            String passwd = et_1.getText().toString();
                                            //设置设备密码
                                            devicePasswd(newDevice.optString("name"), passwd, devicesList, newDevice);
                                        } else {
                                            ToastUtil.showMsg("两次输入的密码不一致");
                                        }
                                    }
                                });
                            } else {
                                tv_1.setText("输入密码：");
                                et_1.setHint("请输入4位数字安全连接密码");
                                et_2.setVisibility(View.GONE);
                                tv_hint.setVisibility(View.VISIBLE);
                                dialog.show();
                                btn_2.setOnClickListener(v -> {
                                    //未输入密码
                                    if (et_1.getText().toString().replace(" ", "").length() == 0) {
                                        ToastUtil.showMsg("请输入密码");
                                    } else {
                                        //输入的密码由服务器校验，正确时添加
                                        devicePasswd(newDevice.optString("name"), et_1.getText().toString(), devicesList, newDevice);
                                    }
                                });
                            }
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the loading dialog from the item click
                        // closes in both cases.
                        super.onFinish();
                        DialogUtil.closeDialog(loadingDialog, AddDeviceActivity.this);
                    }
                });
    }

    /**
     * Submits the password with type 2; the mac parameter receives the device name passed by
     * getDevicePasswd. On code "1" the record joins the list that was parsed at click time, the
     * list is written back to shared preferences, a broadcast is sent and the activity finishes.
     */
    private void devicePasswd(String mac, String passwd, JSONArray devicesList, JSONObject newDevice) {
        Dialog loadingDialog = DialogUtil.createLoadingDialog(this, "请稍等", null);
        DialogUtil.showDialog(loadingDialog);
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("code", mac);
            paramJson.put("type", 2);
            paramJson.put("passwd", passwd);
            //已设密码时服务器校验原密码
            paramJson.put("oldpasswd", passwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<JSONObject>post("http://api.devices.example/api/user/devicePasswd")
                .tag("sure")
                .execute(new AesStringCallBack(this, paramJson) {
                    @Override
                    public void onSuccess(Response<JSONObject> response) {
                        JSONObject body = response.body();
                        if (body.optString("code").equals("1")) {
                            // Appends without looking for an entry with the same address, so
                            // adding one device twice stores two records.
                            devicesList.put(newDevice);
                            SharedPreferences.Editor edit = mSharedPreferences.edit();
                            edit.putString("devicesList", devicesList.toString());
                            edit.apply();
                            // Receivers registered for "addDeviceSuccess" through
                            // LocalBroadcastManager learn of the change; the intent carries no
                            // extras.
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("addDeviceSuccess"));
                            ToastUtil.showMsg(getString(R.string.tian_jia_cheng_gong));
                            finish();
                        } else {
                            ToastUtil.showMsg(body.optString("message"));
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtil.closeDialog(loadingDialog, AddDeviceActivity.this);
                    }
                });
    }

    /**
     * Posted by ScanDevice(true) so that the scan ends after SCAN_PERIOD.
     */
    private final Runnable mScanRunnable = () -> ScanDevice(false);
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // onLeScan can be called off the main thread, so the adapter and its list are
                    // changed on the UI thread.
                    runOnUiThread(() -> {
                        String name = device.getName();
                        addDeviceRecyclerAdapter.addDevice(new LeDevice("", name, device.getAddress(), rssi, scanRecord));
                    });
                }
            };

    /**
     * true starts a scan unless Bluetooth is missing or off or a scan is already running; false
     * stops the scan, cancels the pending stop and clears mScanning, and it also works when no
     * scan is running.
     */
    private void ScanDevice(boolean enable) {
        if (enable) {
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                ToastUtil.showMsg(getString(R.string.lan_ya_wei_da_kai));
            } else {
                if (mScanning) {
                    return;
                }
                // Stops scanning after a pre-defined scan period.
                mScanning = true;
                // The stop is scheduled before startLeScan, so each started scan already has a
                // stop pending.
                mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            mHandler.removeCallbacks(mScanRunnable);
            mScanning = false;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scan and removes the pending runnable, so neither the callback nor the timer
        // reaches the destroyed activity.
        ScanDevice(false);
    }
}
