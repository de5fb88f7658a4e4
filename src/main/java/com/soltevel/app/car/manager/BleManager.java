/*
 * One app-wide instance holds the whole exchange, with the scan callback, the GATT link, the
 * chosen characteristic and the pending callbacks kept in shared fields. The calls must come in
 * order: startScan, then connect with the found device, then sendCommand. sendCommand fails at
 * once without the gatt and characteristic that a successful connect leaves behind. Each pending
 * callback is read and cleared as it is answered, so it fires at most once.
 */
package com.soltevel.app.car.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soltevel.app.car.MainApp;

/**
 * Talks to a car's Bluetooth LE door box: scan for it by name, connect, and write a text command
 * (e.g. "#12,40&") to its first writable characteristic. Each step answers its callback once, on
 * the main thread. release() stops everything; call it when the exchange is over.
 */
public class BleManager {

    /**
     * Created lazily under the class lock with the application context, so it is not tied to any
     * activity.
     */
    private static BleManager instance;

    private final Context context;
    /**
     * Every result is posted to the main looper, whichever thread the scan or GATT event arrived
     * on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null only while a scan runs; onLeScan compares itself against it to ignore results from
     * a scan already stopped or replaced.
     */
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BluetoothGatt gatt;
    /**
     * Set by onServicesDiscovered and cleared by closeGatt; sendCommand refuses to write while it
     * is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BleCallbacks.ResultCallback connectCallback;
    private BleCallbacks.ResultCallback commandCallback;
    /**
     * Kept so onCharacteristicWrite can hand the sent text back as the success value.
     */
    private String command;

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager(MainApp.getInstance());
        }
        return instance;
    }

    private BleManager(Context context) {
        this.context = context;
    }

    /** Succeeds with the first BluetoothDevice whose advertised name equals name. */
    public void startScan(final String name, final BleCallbacks.ResultCallback callback) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            deliver(callback, false, "蓝牙未开启");
            return;
        }
        // Any earlier scan is stopped first so two scan callbacks never run together; that earlier
        // scan's caller is never answered.
        stopScan();
        scanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The identity check drops results from a scan that stopScan has already stopped
                // or replaced. For example, a late result from an earlier scan finds scanCallback
                // pointing at the new callback and is ignored. Devices with no name never match,
                // since equals with null is false.
                if (scanCallback == this && name != null && name.equals(device.getName())) {
                    // The scan stops before delivery, so only the first matching device is
                    // reported.
                    stopScan();
                    deliver(callback, true, device);
                }
            }
        };
        // If the adapter refuses to start, scanCallback is cleared so a later stopScan has nothing
        // to stop.
        if (!adapter.startLeScan(scanCallback)) {
            scanCallback = null;
            deliver(callback, false, "蓝牙扫描失败");
        }
    }

    /** Succeeds once the device is connected and offers a writable characteristic. */
    public void connect(BluetoothDevice device, BleCallbacks.ResultCallback callback) {
        // Closes any earlier link first. This also drops its pending connect and command callbacks
        // without answering them.
        closeGatt();
        connectCallback = callback;
        // autoConnect is false, so this is a direct connection attempt. The answer comes later
        // through gattCallback, not from this call.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /** Writes the command's bytes; succeeds with the command once the device confirms the write. */
    public void sendCommand(String cmd, BleCallbacks.ResultCallback callback) {
        // Both exist only after connect has succeeded, and until closeGatt or release runs.
        if (gatt == null || writeCharacteristic == null) {
            deliver(callback, false, "蓝牙未连接");
            return;
        }
        command = cmd;
        commandCallback = callback;
        // getBytes uses the platform default charset. For an ASCII command such as "#12,40&", each
        // char becomes one byte.
        writeCharacteristic.setValue(cmd.getBytes());
        // A false return means the write was never queued, so no onCharacteristicWrite will
        // follow. The callback is cleared and answered here instead.
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            commandCallback = null;
            deliver(callback, false, "蓝牙发送失败");
        }
    }

    /** Stops a scan, drops the connection and forgets pending callbacks. */
    public void release() {
        // Stops the scan first, then closes the link and clears its callbacks; no pending caller
        // is answered.
        stopScan();
        closeGatt();
    }

    /**
     * Does nothing when no scan runs. The adapter is fetched again because no reference to it is
     * kept.
     */
    private void stopScan() {
        if (scanCallback != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
            }
            scanCallback = null;
        }
    }

    private void closeGatt() {
        if (gatt != null) {
            // Disconnects and closes the client, then nulls gatt so sendCommand sees the link as
            // gone.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // These are cleared even when gatt was already null, so no stale characteristic or
        // callback survives into a new connect.
        writeCharacteristic = null;
        connectCallback = null;
        commandCallback = null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            // Only a successful connect goes on to service discovery; the connect callback is
            // answered later from onServicesDiscovered.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                answerConnect(false, "蓝牙连接失败");
                answerCommand(false, "蓝牙连接已断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            // Takes the first characteristic, in service order, that allows either kind of write;
            // the null check ignores later matches.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : bluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (writeCharacteristic == null && (characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                            writeCharacteristic = characteristic;
                        }
                    }
                }
            }
            // A failed discovery leaves writeCharacteristic null, because connect's closeGatt
            // cleared it, and so it answers as a failure.
            if (writeCharacteristic != null) {
                answerConnect(true, "蓝牙已连接");
            } else {
                answerConnect(false, "未找到车辆蓝牙服务");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            // command holds the text of the latest sendCommand, and that text is handed back as
            // the success value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                answerCommand(true, command);
            } else {
                answerCommand(false, "蓝牙发送失败");
            }
        }
    };

    /**
     * Reads and clears the callback under the instance lock, so it is answered at most once even
     * when GATT events race each other.
     */
    private synchronized void answerConnect(boolean success, Object value) {
        BleCallbacks.ResultCallback callback = connectCallback;
        connectCallback = null;
        deliver(callback, success, value);
    }

    private synchronized void answerCommand(boolean success, Object value) {
        BleCallbacks.ResultCallback callback = commandCallback;
        commandCallback = null;
        deliver(callback, success, value);
    }

    /**
     * A null callback means the step was already answered or cleared, so nothing is posted. The
     * Runnable keeps its own reference, so clearing fields later does not cancel a result already
     * posted.
     */
    private void deliver(final BleCallbacks.ResultCallback callback, final boolean success, final Object value) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailure(value);
                }
            }
        });
    }
}
