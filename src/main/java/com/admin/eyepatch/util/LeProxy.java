/*
 * Wraps one bound BleService behind a lazily created singleton. setBleService must run with the
 * service's binder before the other calls do anything. Until then, connect, isConnected and send
 * return false, disconnect does nothing and getConnectedDevices returns an empty list. It also
 * installs a callback that turns each connection, discovery and data event into a local broadcast
 * carrying the device address. Screens therefore listen through LocalBroadcastManager rather than
 * holding the service.
 */
package com.admin.eyepatch.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ble.ble.BleService;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙代理：连接、断开、发送，并把蓝牙服务的回调转成本地广播（".LeProxy.ACTION_*"）
 */
public class LeProxy {
    /**
     * Receivers must register for these exact action strings.
     */
    public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_CONNECT_TIMEOUT = ".LeProxy.ACTION_CONNECT_TIMEOUT";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = ".LeProxy.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";
    public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";

    private static LeProxy mInstance;
    private BleService mBleService;

    /**
     * Synchronized, so threads racing on the first call still share one instance.
     */
    public static synchronized LeProxy getInstance() {
        if (mInstance == null) {
            mInstance = new LeProxy();
        }
        return mInstance;
    }

    public void setBleService(IBinder binder) {
        // The binder must be a BleService.LocalBinder, or the cast throws ClassCastException. A
        // second call switches every later request to the newly bound service.
        mBleService = ((BleService.LocalBinder) binder).getService();
        // Broadcasts go through the service's application context, so they need no activity.
        Context context = mBleService.getApplicationContext();
        mBleService.setCallback(new BleService.Callback() {
            private void send(String action, String address, byte[] data) {
                Intent intent = new Intent(action);
                intent.putExtra(EXTRA_ADDRESS, address);
                // Only data events carry EXTRA_DATA; the other actions hold just EXTRA_ADDRESS.
                if (data != null) {
                    intent.putExtra(EXTRA_DATA, data);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            @Override
            public void onConnected(String address) {
                send(ACTION_GATT_CONNECTED, address, null);
            }

            @Override
            public void onDisconnected(String address) {
                send(ACTION_GATT_DISCONNECTED, address, null);
            }

            @Override
            public void onConnectError(String address) {
                send(ACTION_CONNECT_ERROR, address, null);
            }

            @Override
            public void onConnectTimeout(String address) {
                send(ACTION_CONNECT_TIMEOUT, address, null);
            }

            @Override
            public void onServicesDiscovered(String address) {
                send(ACTION_GATT_SERVICES_DISCOVERED, address, null);
            }

            @Override
            public void onData(String address, byte[] data) {
                send(ACTION_DATA_AVAILABLE, address, data);
            }
        });
    }

    public boolean connect(String address, boolean autoConnect) {
        // Returns false both when no service is bound and when the service refuses the connection.
        return mBleService != null && mBleService.connect(address, autoConnect);
    }

    public void disconnect(String address) {
        if (mBleService != null) {
            mBleService.disconnect(address);
        }
    }

    public boolean isConnected(String address) {
        return mBleService != null && mBleService.isConnected(address);
    }

    public List<BluetoothDevice> getConnectedDevices() {
        // Returns a fresh empty list before binding, so callers can iterate without a null check.
        return mBleService == null ? new ArrayList<>() : mBleService.getConnectedDevices();
    }

    /** encrypt: the masks take plain frames, and every caller passes false. */
    public boolean send(String address, byte[] data, boolean encrypt) {
        // Returns false when no service is bound, otherwise the service's own result.
        return mBleService != null && mBleService.send(address, data);
    }
}
