// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class BLEDevice {
    public String mDeviceName, mDeviceAddress;
    public int mRssi;
}
