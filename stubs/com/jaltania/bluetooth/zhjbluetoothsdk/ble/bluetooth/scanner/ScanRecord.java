// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner;

/** What a band advertises. */
public class ScanRecord {
    public final String deviceName;

    public ScanRecord(String deviceName) {
        this.deviceName = deviceName;
    }
}
