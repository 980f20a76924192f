// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

import java.util.ArrayList;
import java.util.List;

public class HealthActivity {
    /** When it started, in epoch milliseconds. */
    public long date;
    public int durations, type, calories, step, second, distance;
    public List<ActivityItem> hritems = new ArrayList<>();

    public long getDate() { return date; }
    public int getDurations() { return durations; }
    public int getType() { return type; }
    public int getCalories() { return calories; }
    public int getStep() { return step; }
    public int getSecond() { return second; }
    public int getDistance() { return distance; }
    public List<ActivityItem> getHritems() { return hritems; }
}
