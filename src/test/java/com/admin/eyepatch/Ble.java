package com.admin.eyepatch;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.admin.eyepatch.util.LeProxy;
import com.ble.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Random;

/** Test helpers for the mask: the host's Bluetooth (switched on, a mask in range, a scan) and a connection. */
public final class Ble {

    /**
     * Under Robolectric this adapter is shadowed, so its state is set through shadowOf.
     */
    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A powered mask with this name at a new address; Bluetooth on. */
    public static String mask(String name) {
        shadowOf(adapter()).setEnabled(true);
        Random r = new Random();
        // The last three bytes are random after a fixed prefix, for example C8:FD:19:0A:FF:3B, so
        // each test's mask is a different device.
        String address = String.format("C8:FD:19:%02X:%02X:%02X", r.nextInt(256), r.nextInt(256), r.nextInt(256));
        // The name is set on the device object getRemoteDevice returns for this address, so later
        // lookups of the address see it.
        shadowOf(adapter().getRemoteDevice(address)).setName(name);
        return address;
    }

    /** The mask's advertisement reaches every running LE scan. */
    public static void scan(String address, int rssi) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
            // Every registered LE scan callback gets the same device, signal strength and
            // advertisement bytes.
            callback.onLeScan(device, rssi, new byte[]{2, 1, 6});
        }
        // Work that the callbacks post to the main looper runs before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Bluetooth stack: BleService, answering the app's bindService with its binder (Robolectric
     * binds to nothing by itself), and ControlService running as MainActivity starts it, on a fresh
     * broadcast bus (Net.freshBus).
     */
    public static IBinder stack() {
        // The bus is reset first so the services created below register their receivers on the new
        // one.
        Net.freshBus();
        IBinder binder = Robolectric.setupService(BleService.class).onBind(null);
        // When the app binds to BleService, Robolectric hands it this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), binder);
        // ControlService is created only after the bus reset, so it hears this test's broadcasts.
        Robolectric.setupService(ControlService.class);
        return binder;
    }

    /** Binds the stack to LeProxy (as DeviceListFragment does) and connects the mask. */
    public static void connect(String address, int xFlag) {
        LeProxy.getInstance().setBleService(stack());
        LeProxy.getInstance().connect(address, false);
        // The looper runs one simulated second so that delayed steps of the connect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        com.admin.eyepatch.util.Globals.X_flag = xFlag;
    }

    /** Lays the list out and taps a row. */
    public static void clickRow(RecyclerView rv, int position) {
        // Rows exist only after a layout; before it, findViewHolderForAdapterPosition returns
        // null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // A position outside the laid-out 1920 px has no holder and throws NullPointerException.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
