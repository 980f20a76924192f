// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

/** Handed to BluetoothLe.init: told of the connection's progress. */
public abstract class BleCallbackWrapper {
    /** Result 1: a connection to a band is ready, with its BluetoothGatt as data. */
    public abstract void complete(int result, Object data);

    public abstract void setSuccess();
}
