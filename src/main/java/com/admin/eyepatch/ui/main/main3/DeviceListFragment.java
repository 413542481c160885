package com.admin.eyepatch.ui.main.main3;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admin.eyepatch.LeDevice;
import com.admin.eyepatch.R;
import com.admin.eyepatch.ui.login.BangDingShouJiActivity;
import com.admin.eyepatch.ui.login.LoginActivity;
import com.admin.eyepatch.ui.view.StateButton;
import com.admin.eyepatch.util.DialogUtil;
import com.admin.eyepatch.util.Globals;
import com.admin.eyepatch.util.LeProxy;
import com.admin.eyepatch.util.ToastUtil;
import com.admin.eyepatch.util.Utils;
import com.ble.ble.BleService;
import com.bulong.rudeness.RudenessScreenHelper;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *设备列表页
 */
public class DeviceListFragment extends Fragment {

    private static final String TAG = "ContentValues";
    /**
     * Name of the preferences file behind every read and write in this fragment, including the
     * device list, login flag and connect counter.
     */
    private static final String SETTING = "setting";
    /**
     * Login flag key; connectionDevice reads the same key through its literal string.
     */
    private static final String IS_LOGIN = "IS_LOGIN";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private DeviceViewPagerAdapter deviceViewPagerAdapter;
    private LeProxy mLeProxy;
    private String mParam1;
    private String mParam2;
    private TextView eye_hit;
    private ImageView addDevice;
    private LinearLayout no_device_hint;
    /**
     * The same list instance goes to the adapter when it is created; deletion mutates it in place,
     * while the add broadcast replaces it with a fresh list from getData.
     */
    private List<LeDevice> deviceList;
    private VerticalInfiniteCycleViewPager vc;
    private TextView tv_1;
    private SharedPreferences mSharedPreferences;
    /**
     * Guards the unregister in onDetach so it runs only after registerBroadcast has run.
     */
    private boolean isRegister;
    private MyBroadcastReceiver myBroadcastReceiver;
    private AlertDialog mPermissionDialog;
    /**
     * Permissions checked by the add-device flow (request code 3), which continues to the location
     * and Bluetooth checks once all are granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Permissions checked when a saved device is tapped (request code 5) before Bluetooth is
     * checked and the connection starts.
     */
    private String[] devicePermissions = new String[]{
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Scratch list rebuilt on every check; requestPermissions and requestDevicePermissions both
     * clear it first, so it only ever holds the current flow's missing permissions.
     */
    private List<String> mPermissionList = new ArrayList<>();
    /**
     * Set by openBluetooth; onActivityResult cases 1 and 5 read it, so they rely on openBluetooth
     * having run earlier in the same fragment instance.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private TextView use_help;
    /**
     * Device picked in connectionDevice; both the delayed timeout check and the
     * services-discovered broadcast read it to disconnect or to choose the control screen.
     */
    private LeDevice mLeDevice;
    /**
     * Created for each connection attempt and closed by whichever comes first: the 6-second check,
     * or an error, timeout or services-discovered broadcast.
     */
    private Dialog loadingDialog;
    /**
     * Holds 999 until a device is tapped; the tapped position is kept here so connectionDevice can
     * run after a permission or Bluetooth prompt returns.
     */
    private int mPosition=999;

    public DeviceListFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle; onCreate reads them back under the same keys.
     */
    public static DeviceListFragment newInstance(String param1, String param2) {
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The proxy is a shared singleton; the binder from the service connection below is handed
        // to it.
        mLeProxy = LeProxy.getInstance();
        myBroadcastReceiver = new MyBroadcastReceiver();
        Intent intent=new Intent(getActivity(), BleService.class);
        // BIND_AUTO_CREATE starts BleService if it is not running; onDetach unbinds through the
        // same connection object.
        getActivity().bindService(intent,mConnection, Context.BIND_AUTO_CREATE);
        // The receiver is registered here and not in onCreateView, so it lives from creation until
        // onDetach.
        registerBroadcast();
    }

    /**
     * All connection actions carry the device address in the ".LeProxy.EXTRA_ADDRESS" extra that
     * the receiver reads.
     */
    private IntentFilter makeFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("addDeviceSuccess");
        intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        intentFilter.addAction(".LeProxy.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    //服务连接
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected()");
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Passes the service binder to the LeProxy singleton that connectionDevice and device
            // deletion call into.
            LeProxy.getInstance().setBleService(service);
        }
    };

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_device_list, container, false);
        RudenessScreenHelper.resetDensity(getContext(), 750);
        initView();
        return view;
    }

    private void registerBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myBroadcastReceiver, makeFilter());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("addDeviceSuccess");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myBroadcastReceiver,intentFilter);
        // LocalBroadcastManager.unregisterReceiver removes every filter registered for this
        // receiver, so the single unregister in onDetach covers both registrations above.
        isRegister = true;
    }

    private void initView() {
        tv_1 = view.findViewById(R.id.tv_1);
        setTimeText();
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new java.util.Date(System.currentTimeMillis()));
        mSharedPreferences = getActivity().getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        // "0" marks that onDetach has never stored a visit time, so the default greeting text is
        // used.
        String oldTime = mSharedPreferences.getString(Globals.user_time, "0");
        eye_hit = view.findViewById(R.id.eye_hit);
        if (oldTime.equals("0")) {
            eye_hit.setText("眼睛炯炯有神,神清气爽.");
        } else {
            try {
                // Whole days since the last visit; for example, leaving at 22:00 and returning at
                // 08:00 two days later gives 34 hours, which counts as 1 day and shows the
                // reminder.
                long time = getDaysBetween(oldTime, nowTime);
                if (time >= 1) {
                    eye_hit.setText(String.format(Locale.getDefault(), "你已经有%d天没有做过眼部护理了", time));
                } else {
                    eye_hit.setText("眼睛炯炯有神,神清气爽.");
                }
            } catch (ParseException e) {
                // On a parse failure eye_hit keeps whatever text the layout gave it.
                e.printStackTrace();
            }
        }
        addDevice = view.findViewById(R.id.addDevice);
        // Order of checks: not logged in opens LoginActivity, no BLE hardware shows a toast,
        // otherwise the add flow's permission chain starts.
        addDevice.setOnClickListener(v -> {
            if (!mSharedPreferences.getBoolean(IS_LOGIN, false)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }

            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getActivity(), getString(R.string.bu_zhi_chi), Toast.LENGTH_SHORT).show();
                return;
            }
            requestPermissions();

        });

        vc = view.findViewById(R.id.vc);
        deviceList = getData();
        // With no saved devices the prompt to add one replaces the reminder chosen above.
        if (deviceList.size() == 0) {
            eye_hit.setText("如果您已有LSLR智能眼罩，请在此处添加设备");
            addDevice.setVisibility(View.INVISIBLE);
            addDevice.setVisibility(View.INVISIBLE);
        } else {
            addDevice.setVisibility(View.VISIBLE);
        }
        no_device_hint = view.findViewById(R.id.no_device_hint);
        // This block runs after the one above and sets the add icon again, so it decides the final
        // visibility of both the hint panel and the icon.
        if (deviceList.size() == 0) {
            no_device_hint.setVisibility(View.VISIBLE);
            addDevice.setVisibility(View.INVISIBLE);
        } else {
            no_device_hint.setVisibility(View.GONE);
            addDevice.setVisibility(View.VISIBLE);
        }
        StateButton add_device_btn = view.findViewById(R.id.add_device_btn);
        // The empty-state button runs the same login, BLE and permission checks as the add icon.
        add_device_btn.setOnClickListener(v -> {
            if (!mSharedPreferences.getBoolean(IS_LOGIN, false)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                return;
            }
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(getActivity(), getString(R.string.bu_zhi_chi), Toast.LENGTH_SHORT).show();
                return;
            }
            requestPermissions();
        });


        // The adapter and the fragment share deviceList, so edits to the list show up once the
        // adapter is set on the pager again.
        deviceViewPagerAdapter = new DeviceViewPagerAdapter(getActivity(), deviceList);
        deviceViewPagerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                if (!mSharedPreferences.getBoolean(IS_LOGIN, false)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    return;
                }

                // Saved before the permission chain, because a system prompt can interrupt it and
                // the connect must resume with this position.
                mPosition=position;
                requestDevicePermissions();
            }

            @Override
            public void onDeleteDeviceOnClick(LeDevice leDevice, int position) {
                // The cancel action does nothing; the confirm action disconnects the device,
                // removes it from the in-memory list by position, refreshes the pager, and
                // rewrites the stored JSON without entries that have the deleted address.
                DialogUtil.createConfirmDialog(getActivity(), null, "您确定要删除此设备吗？", getString(R.string.qu_xiao), getString(R.string.que_ren), (dialog, which) -> {
                }, (dialog, which) -> {
                    try {
                        mLeProxy.disconnect(deviceList.get(position).getAddress());
                        deviceList.remove(position);
                        deviceViewPagerAdapter.setLeDevice(deviceList);
                        // Setting the adapter again makes the pager rebuild its pages from the
                        // shortened list.
                        vc.setAdapter(deviceViewPagerAdapter);

                        String savedData = mSharedPreferences.getString("devicesList", new JSONArray().toString());
                        JSONArray savedArr = new JSONArray(savedData);
                        for (int i = 0; i < savedArr.length(); i++) {
                            JSONObject item = savedArr.getJSONObject(i);
                            String address = item.getString("address");

                            if (address.equals(leDevice.getAddress())) {
                                savedArr.remove(i);
                            }
                        }
                        SharedPreferences.Editor edit = mSharedPreferences.edit();
                        edit.putString("devicesList", savedArr.toString());
                        edit.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // After deletion the hint and icon are refreshed; here an empty list hides the
                    // icon with GONE instead of INVISIBLE.
                    if (deviceList.size() == 0) {
                        eye_hit.setText("如果您已有LSLR智能眼罩，请在此处添加设备");
                        no_device_hint.setVisibility(View.VISIBLE);
                        addDevice.setVisibility(View.GONE);
                    } else {
                        no_device_hint.setVisibility(View.GONE);
                        addDevice.setVisibility(View.VISIBLE);
                    }
                }).show();

            }
        });
        vc.setAdapter(deviceViewPagerAdapter);
        use_help = view.findViewById(R.id.use_help);
        use_help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        use_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // This path passes flag=false; the add flow opens UseHelpActivity without this
                // extra.
                intent.putExtra("flag", false);
                intent.setClass(getActivity(), UseHelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both strings must use the same pattern; integer division drops partial days, so 47 hours
     * gives 1, and a clock moved backwards gives a negative or zero result, which shows the
     * default text.
     */
    private long getDaysBetween(String oldTime, String nowTime) throws ParseException {
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        java.util.Date now = sim.parse(nowTime);
        java.util.Date old = sim.parse(oldTime);
        long diff = now.getTime() - old.getTime();
        long day = diff / (24 * 60 * 60 * 1000);
        return day;
    }

    /**
     * 根据时间动态设置 TextView 值,
     */
    private void setTimeText() {
        // Picks a greeting from the 24-hour clock: hours 0–4 and 18–23 get "good evening", 5–9
        // "good morning", 10–11 "good forenoon", 12–17 "good afternoon".
        SimpleDateFormat sim = new SimpleDateFormat("HH", Locale.getDefault());
        java.util.Date date = new java.util.Date(System.currentTimeMillis());
        String time = sim.format(date);
        int hour = Integer.parseInt(time);

        if (hour <= 4) {
            tv_1.setText("晚上好");

        } else if (hour > 4 && hour <= 9) {
            tv_1.setText("早上好");

        } else if (hour > 9 && hour <= 11) {
            tv_1.setText("上午好");

        } else if (hour > 11 && hour <= 17) {
            tv_1.setText("下午好");

        } else if (hour > 17) {
            tv_1.setText("晚上好");

        }


    }



    /**
     * Connects to the device at the given adapter position, or opens its control screen when it is
     * already connected.
     */
    private void connectionDevice(int position) {
        String mobile = mSharedPreferences.getString("Phone", "");
        int count = mSharedPreferences.getInt("count", 0);
        // Only a logged-in user without a stored phone is counted; count goes 0 to 10 over ten
        // attempts, and the eleventh attempt sees 10, shows the phone-binding dialog, resets to 0
        // and aborts, so every eleventh attempt is stopped this way.
        if (mobile.equals("") && mSharedPreferences.getBoolean("IS_LOGIN", false)) {
            if (count >= 10) {

                View inflate = getLayoutInflater().inflate(R.layout.dialog_hint_count10, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(inflate);
                Dialog dialog = builder.create();
                TextView btn_1 = inflate.findViewById(R.id.btn_1);
                btn_1.setOnClickListener(view -> {
                    dialog.dismiss();

                });
                TextView btn_2 = inflate.findViewById(R.id.btn_2);
                btn_2.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), BangDingShouJiActivity.class);
                    startActivity(intent);
                    dialog.dismiss();

                });
                dialog.show();
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putInt("count", 0);
                edit.apply();
                return;
            } else {
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putInt("count", count + 1);
                edit.apply();
            }
        }
        // The device comes from the adapter's data, which is the same list as deviceList.
        mLeDevice = deviceViewPagerAdapter.getData().get(position);

        // When already connected, the control screen opens right away without the "leDevice" extra
        // that the services-discovered path adds.
        if (mLeProxy.isConnected(mLeDevice.getAddress())) {
            //已经连接上打开控制界面
            Intent intent = new Intent();
            // The name check picks between the two control screens and records which one in
            // Globals.X_flag (1 or 2).
            if (mLeDevice.getName().contains("LSLRX1")) {
                intent.setClass(getActivity(), ControlActivity.class);
                Globals.X_flag = 1;
            } else {
                intent.setClass(getActivity(), ControlActivity2.class);
                Globals.X_flag = 2;
            }
            startActivity(intent);

        } else {
            //未连接上的情况下尝试连接上再进入
            List<BluetoothDevice> connectedDevices = mLeProxy.getConnectedDevices();
            for (int i = 0; i < connectedDevices.size(); i++) {
                BluetoothDevice device = connectedDevices.get(i);
                mLeProxy.disconnect(device.getAddress());
            }
            loadingDialog = DialogUtil.createLoadingDialog(getActivity(), getString(R.string.lian_jie_she_bei), DialogUtil.INDICATORS[3]);
            DialogUtil.showDialog(loadingDialog);
            mLeProxy.connect(mLeDevice.getAddress(), false);

            // After 6 seconds, a dialog still showing means no error, timeout or discovery
            // broadcast arrived: the attempt is dropped and a failure toast shown; the dialog is
            // closed in either case.
            new Handler().postDelayed(() -> {
                if (loadingDialog.isShowing()) {
                    mLeProxy.disconnect(mLeDevice.getAddress());
                    // The dialog's context still holds when the tab has been left meanwhile.
                    ToastUtil.showMsg(loadingDialog.getContext().getString(R.string.lian_jie_shi_bai));
                }
                DialogUtil.closeDialog(loadingDialog, getActivity());
            }, 6000);
        }
    }

    /**
     * Collects missing device-flow permissions; if none are missing it checks Bluetooth with code
     * 5, otherwise it asks for them with code 5, whose result only offers the settings dialog, so
     * the user has to tap the device again once access is granted.
     */
    private void requestDevicePermissions() {
        mPermissionList.clear();
        for (String p : devicePermissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(p);
            }
        }

        if (mPermissionList.isEmpty()) {
            //蓝牙开关
            if (openBluetooth(5)) {
                connectionDevice(mPosition);
            }
        } else {
            requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 5);
        }
    }

    /**
     * No-argument entry point of the add flow, separate from Fragment.requestPermissions(String[],
     * int) used inside it; it is entered again by baseHandlePermission after everything is
     * granted.
     */
    public void requestPermissions() {
        mPermissionList.clear();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), p) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(p);
            }
        }

        if (mPermissionList.isEmpty()) {
            //进入手机定位请求
            if (!Utils.isLocationOpen(getActivity())) {
                // The positive button opens location settings with code 2; onActivityResult checks
                // location again on return and continues to Bluetooth.
                DialogUtil.createConfirmDialog(getActivity(), null, getString(R.string.quan_xian_hint),
                        getString(R.string.qu_kai_qi), getString(R.string.qu_xiao),
                        (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2),
                        (dialog, which) -> {
                        }).show();
                return;
            }

            //蓝牙开关
            if (openBluetooth(1)) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UseHelpActivity.class);
                startActivity(intent);
            }

        } else {
            requestPermissions(mPermissionList.toArray(new String[0]), 3);
        }

    }

    /**
     * Returns true only when an adapter exists and is enabled; otherwise it launches the system
     * enable prompt with the given code and returns false, leaving the follow-up to
     * onActivityResult.
     */
    private boolean openBluetooth(int requestCode) {
        BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (!(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; each case checks the live adapter or location state, so a user
        // who enabled it some other way still continues.
        switch (requestCode) {
            case 1:
                if (mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UseHelpActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg(getString(R.string.lan_ya_da_kai_shi_bai));
                }
                break;

            case 2:
                if (Utils.isLocationOpen(getActivity())) {
                    //蓝牙开关
                    if (openBluetooth(1)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UseHelpActivity.class);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showMsg(getString(R.string.wei_zhi_da_kai_shi_bai));
                }
                break;
            case 5:
                if (mBluetoothAdapter.isEnabled()) {
                    connectionDevice(mPosition);

                } else {
                    ToastUtil.showMsg(getString(R.string.lan_ya_da_kai_shi_bai));
                }
                break;
        }
        // Called after the switch so the fragment's own handling of the known codes runs first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 is the add flow and code 5 the device flow; other codes are ignored.
        switch (requestCode) {
            case 3:
                baseHandlePermission(permissions, grantResults);
                break;
            case 5:
                lastHandlePermission(permissions, grantResults);
                break;
        }
    }

    /**
     * For each denied permission the system will not explain again, the settings dialog is shown;
     * nothing is retried from here.
     */
    private void lastHandlePermission(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * isExist turns true if any permission was denied; only when none was denied does the add flow
     * go on through requestPermissions, and an empty result array also counts as none denied, so
     * the request is made again.
     */
    private void baseHandlePermission(String[] permissions, int[] grantResults) {
        boolean isExist = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                    showPermissionDialog();
                }
                isExist = true;
            }
        }
        if (!isExist) {
            requestPermissions();
        }
    }

    /**
     * Built once and kept, so repeated denials show the same dialog instead of stacking new ones.
     */
    private void showPermissionDialog() {
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("已禁相关权限,无法使用设备,请手动授予权限")
                    .setPositiveButton(getString(R.string.qu_kai_qi), (dialog, which) -> {
                        dialog.dismiss();
                        // Opens this app's system details page, built from a "package:" URI, where
                        // the user can grant permissions by hand.
                        Uri packageURI = Uri.parse("package:" + Utils.getAppPackageName(getActivity()));
                        Intent settintIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(settintIntent);
                    })
                    .setNegativeButton(getString(R.string.qu_xiao), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stores the leave time in the same pattern that initView and getDaysBetween parse on the
        // next visit.
        String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new java.util.Date(System.currentTimeMillis()));
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(Globals.user_time, nowTime);
        edit.apply();

        // Releases the binding made in onCreate through the same connection object.
        getActivity().unbindService(mConnection);
        if (isRegister) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myBroadcastReceiver);
            isRegister = false;
        }

    }

    /**
     * Rebuilds devices from the stored JSON; each entry needs nickname, name and address, a
     * missing key or bad JSON ends parsing with the entries read so far, and no stored value
     * parses as an empty array.
     */
    private List<LeDevice> getData() {
        List<LeDevice> deviceList = new ArrayList<>();
        String savedData = mSharedPreferences.getString("devicesList", new JSONArray().toString());
        try {
            JSONArray jsonArray = new JSONArray(savedData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                LeDevice leDevice = new LeDevice(jsonObject.getString("nickname"),
                        jsonObject.getString("name"),
                        jsonObject.getString("address"));
                deviceList.add(leDevice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Maps each action string to a code and handles the codes in a second switch; an action not
     * listed leaves -1 and nothing happens.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
            final String action = intent.getAction();
            int actionCode = -1;
            switch (action) {
                case "addDeviceSuccess":
                    actionCode = 0;
                    break;
                case ".LeProxy.ACTION_GATT_CONNECTED":
                    actionCode = 1;
                    break;
                case ".LeProxy.ACTION_GATT_DISCONNECTED":
                    actionCode = 2;
                    break;
                case ".LeProxy.ACTION_CONNECT_ERROR":
                    actionCode = 3;
                    break;
                case ".LeProxy.ACTION_CONNECT_TIMEOUT":
                    actionCode = 4;
                    break;
                case ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED":
                    actionCode = 5;
                    break;
            }
            switch (actionCode) {
                // Reloads the list from preferences after a device was added and resets the pager
                // and empty-state views.
                case 0:
                    deviceList = getData();
                    deviceViewPagerAdapter.setLeDevice(deviceList);
                    vc.setAdapter(deviceViewPagerAdapter);
                    if (deviceList.size() == 0) {
                        no_device_hint.setVisibility(View.VISIBLE);
                        addDevice.setVisibility(View.GONE);
                    } else {
                        no_device_hint.setVisibility(View.GONE);
                        addDevice.setVisibility(View.VISIBLE);
                    }
                    eye_hit.setText("快快开始，进行护理吧。");
                    break;
                case 1:
                    Log.e(TAG, "onReceive: 2131624227"+address+" ");

                    // With default_model on (the default when unset), stored defaults are copied
                    // into Globals; default_time maps "5a"→3, "3c"→2, "1e"→1 and "00"→0, and any
                    // other value leaves Globals.time as it was.
                    if (mSharedPreferences.getBoolean("default_model",true)){
                        Globals.s4=mSharedPreferences.getString("default_s4","00");
                        Globals.s5=mSharedPreferences.getString("default_s5","00");
                        String defaultTime = mSharedPreferences.getString("default_time", "00");
                        if (defaultTime.equals("5a")){
                            Globals.time=3;
                        }else if (defaultTime.equals("3c")){
                            Globals.time=2;
                        }else if (defaultTime.equals("1e")){
                            Globals.time=1;
                        }else if (defaultTime.equals("00")){
                            Globals.time=0;
                        }
                    }

                    break;
                case 2:
                    Log.e(TAG, "onReceive: 2131624229"+address+" ");
                    break;
                case 3:
                    // A connect error only closes the dialog, so the 6-second check finds it
                    // closed and shows no failure toast.
                    DialogUtil.closeDialog(loadingDialog, getActivity());
                    Log.e(TAG, "onReceive: 2131624228"+address+" ");
                    break;
                case 4:
                    // Timeout closes the dialog and shows its own toast; the delayed check then
                    // skips its failure toast.
                    DialogUtil.closeDialog(loadingDialog, getActivity());

                    Log.e(TAG, "onReceive: 2131624226"+address+" ");
                    ToastUtil.showMsg(getString(R.string.scan_connect_timeout));
                    break;
                case 5:
                    Log.e(TAG, "onReceive: 2131624088"+address+" ");
                    // Services discovered ends the attempt: the dialog closes and the control
                    // screen for mLeDevice opens with the device as an extra.
                    DialogUtil.closeDialog(loadingDialog,getActivity());
                    Intent intent2 = new Intent();
                    intent2.putExtra("leDevice", mLeDevice);
                    if (mLeDevice.getName().contains("LSLRX1")) {
                        intent2.setClass(getActivity(), ControlActivity.class);
                        Globals.X_flag = 1;
                    } else {
                        intent2.setClass(getActivity(), ControlActivity2.class);
                        Globals.X_flag = 2;
                    }
                    startActivity(intent2);
                    // Set after the control screen is launched and not read anywhere in this
                    // fragment.
                    Globals.sendDingShi = true;

                    break;
            }
        }
    }

}
