// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import bracelet.Bracelet;

/** The phone's link to the bands: scans, connects, and carries commands to the connected band. */
public class BluetoothLe {
    private static final BluetoothLe DEFAULT = new BluetoothLe();

    private final Handler scans = new Handler(Looper.getMainLooper());
    /** The band's answers, which come on the main looper. */
    private final Handler answers = new Handler(Looper.getMainLooper());
    /** The devices that scans have seen, by MAC. */
    private final Map<String, BluetoothDevice> deviceCache = new HashMap<>();
    private Context context;
    private BleCallbackWrapper wrapper;
    private OnLeConnectListener connectListener;
    private int scanPeriod = 10, reportDelay, scanFaildCount;
    private Bracelet connected, lastBand;
    private BluetoothGatt gatt;

    public static BluetoothLe getDefault() {
        return DEFAULT;
    }

    public void init(Context context, BleCallbackWrapper wrapper) {
        this.context = context;
        this.wrapper = wrapper;
    }

    public void setOnConnectListener(OnLeConnectListener listener) {
        connectListener = listener;
    }

    public boolean isBluetoothOpen() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public BluetoothLe setScanPeriod(int seconds) {
        scanPeriod = seconds;
        return this;
    }

    /** 0 reports each band at once; more hands them on together, that many milliseconds on. */
    public BluetoothLe setReportDelay(int millis) {
        reportDelay = millis;
        return this;
    }

    public void startScan(Context context, OnLeScanListener listener) {
        if (!isBluetoothOpen()) {
            scanFaildCount++;
            listener.onScanFailed(new ScanBleException("Bluetooth is off"));
            return;
        }
        List<ScanResult> batch = new ArrayList<>();
        for (Bracelet band : Bracelet.inRange) {
            deviceCache.put(band.device.getAddress(), band.device);
            ScanRecord record = new ScanRecord(band.device.getName());
            if (reportDelay == 0) {
                listener.onScanResult(band.device, band.rssi, record);
            } else {
                batch.add(new ScanResult(band.device, band.rssi, record));
            }
        }
        if (!batch.isEmpty()) {
            scans.postDelayed(() -> listener.onBatchScanResults(batch), reportDelay);
        }
        scans.postDelayed(listener::onScanCompleted, scanPeriod * 1000L);
    }

    public void stopScan() {
        scans.removeCallbacksAndMessages(null);
    }

    public void setScanFaildCount(int count) {
        scanFaildCount = count;
    }

    public void clearDeviceCache() {
        deviceCache.clear();
    }

    public void startConnect(String mac) {
        Bracelet band = null;
        for (Bracelet inRange : Bracelet.inRange) {
            band = inRange.device.getAddress().equalsIgnoreCase(mac) ? inRange : band;
        }
        if (band == null) {
            onConnection(listener -> listener.onDeviceConnectFail(new ConnBleException("No band in range at " + mac)));
            return;
        }
        onConnection(OnLeConnectListener::onDeviceConnecting);
        gatt = band.device.connectGatt(context, false, new BluetoothGattCallback() { });
        connected = lastBand = band;
        onConnection(OnLeConnectListener::onDeviceConnected);
        onConnection(listener -> listener.onServicesDiscovered(gatt));
        wrapper.complete(1, gatt);
    }

    public void unBind(Context context) {
        if (connected != null) {
            gatt.disconnect();
            connected = null;
            onConnection(OnLeConnectListener::onDeviceDisconnected);
        }
    }

    public void reconnect(Context context) {
        if (lastBand != null) {
            startConnect(lastBand.device.getAddress());
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
        }
        gatt = null;
        connected = null;
    }

    /** Forgets the listeners of the commands still waiting for the band's answer. */
    public void destroy() {
        answers.removeCallbacksAndMessages(null);
    }

    /** Carries a command to the connected band; the band's answer comes on the main looper. */
    public void write(OnLeWriteCharacteristicListener listener, Function<Bracelet, HandlerBleDataResult> command) {
        answers.post(() -> {
            if (connected == null) {
                listener.onFailed(new WriteBleException("No band connected"));
            } else {
                listener.onSuccess(command.apply(connected));
            }
        });
    }

    private void onConnection(Consumer<OnLeConnectListener> event) {
        if (connectListener != null) {
            event.accept(connectListener);
        }
    }
}
