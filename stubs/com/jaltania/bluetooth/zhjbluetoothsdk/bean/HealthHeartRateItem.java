// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthHeartRateItem {
    /** When it was measured, in epoch milliseconds. */
    public long date;
    public int heartRaveValue, ss, fz, oxygen;

    public long getDate() { return date; }
    public int getHeartRaveValue() { return heartRaveValue; }
    public int getSs() { return ss; }
    public int getFz() { return fz; }
    public int getOxygen() { return oxygen; }
}
