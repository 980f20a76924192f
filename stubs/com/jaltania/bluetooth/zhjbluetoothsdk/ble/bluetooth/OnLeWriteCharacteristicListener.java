// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

/** Gets the band's answer to one command. */
public abstract class OnLeWriteCharacteristicListener {
    public abstract void onSuccess(HandlerBleDataResult result);

    public abstract void onFailed(WriteBleException e);
}
