// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthSleepItem {
    /** The day it belongs to, month from 1, and its time of day. */
    public int year, month, day, hour, minuter;
    /** 3 is deep sleep. */
    public int sleepStatus;

    public int getSleepStatus() { return sleepStatus; }
    public int getHour() { return hour; }
    public int getMinuter() { return minuter; }
}
