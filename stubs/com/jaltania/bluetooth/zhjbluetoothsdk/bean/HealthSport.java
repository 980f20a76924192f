// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class HealthSport {
    public int totalStepCount, totalDistance, totalCalory;

    public int getTotalStepCount() { return totalStepCount; }
    public int getTotalDistance() { return totalDistance; }
    public int getTotalCalory() { return totalCalory; }
}
