// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import java.util.List;

/** The band's answer to one command. */
public class HandlerBleDataResult {
    public Object data;
    public boolean isComplete, hasNext;
    public List<HealthSleepItem> sleepItems;
}
