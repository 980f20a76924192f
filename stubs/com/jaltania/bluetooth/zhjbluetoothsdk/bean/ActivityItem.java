// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class ActivityItem {
    /** Heart rate at this point of a sport record. */
    public int hr;
}
