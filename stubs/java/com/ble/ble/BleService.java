/*
 * Stand-in for the BLE SDK's BleService (com.ble.ble, not served here): the Bluetooth stack and
 * the eye masks behind it. A bound Service; connect, disconnect and send reach a simulated Mask
 * at that address, which answers on the main looper as a mask's notifications would.
 */
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BleService extends Service {

    /** What the stack reports; LeProxy turns these into its broadcasts. */
    public interface Callback {
        void onConnected(String address);

        void onDisconnected(String address);

        void onConnectError(String address);

        void onConnectTimeout(String address);

        void onServicesDiscovered(String address);

        void onData(String address, byte[] data);
    }

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    /** The masks in the world, by address; a mask keeps its state across connections. */
    private static final Map<String, Mask> masks = new HashMap<>();

    public static synchronized Mask mask(String address) {
        Mask mask = masks.get(address);
        if (mask == null) {
            mask = new Mask();
            masks.put(address, mask);
        }
        return mask;
    }

    private final LocalBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothDevice> connected = new LinkedHashMap<>();
    private Callback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Connects, then discovers the mask's services; fails when Bluetooth is off or the address is
     * not one, and times out after 5 s when the mask is out of range.
     */
    public boolean connect(String address, boolean autoConnect) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            handler.post(() -> callback.onConnectError(address));
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mask(address).gen1 = device.getName() != null && device.getName().contains("LSLRX1");
        if (!mask(address).inRange) {
            handler.postDelayed(() -> callback.onConnectTimeout(address), 5000);
            return true;
        }
        handler.postDelayed(() -> {
            connected.put(address, device);
            callback.onConnected(address);
            handler.postDelayed(() -> {
                if (connected.containsKey(address)) {
                    callback.onServicesDiscovered(address);
                }
            }, 100);
        }, 100);
        return true;
    }

    public void disconnect(String address) {
        if (connected.remove(address) != null) {
            handler.post(() -> callback.onDisconnected(address));
        }
    }

    public boolean isConnected(String address) {
        return connected.containsKey(address);
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<>(connected.values());
    }

    /** Writes a frame to the connected mask; its reply, if any, comes back as data. */
    public boolean send(String address, byte[] data) {
        if (!connected.containsKey(address) || data == null || data.length == 0) {
            return false;
        }
        byte[] reply = mask(address).write(data);
        if (reply != null) {
            handler.postDelayed(() -> {
                if (connected.containsKey(address)) {
                    callback.onData(address, reply);
                }
            }, 50);
        }
        return true;
    }
}
