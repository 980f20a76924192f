/*
 * Wraps the SDK's write-characteristic listener so that each reported write outcome destroys the
 * default BluetoothLe instance. On success, the listener tears down first and then passes the
 * result to the subclass's onSuccessIm. Failures are only torn down and reach no subclass
 * callback.
 */
package com.example.flutter_bracelet_plugin;

import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;

public abstract class OnLeWriteCharacteristicListenerIm extends OnLeWriteCharacteristicListener {
    public abstract void onSuccessIm(HandlerBleDataResult handlerBleDataResult);

    public OnLeWriteCharacteristicListenerIm() {
    }

    @Override
    public void onSuccess(HandlerBleDataResult handlerBleDataResult) {
        // The destroy call runs before onSuccessIm, so subclass code always runs after this
        // teardown.
        BluetoothLe.getDefault().destroy();

        onSuccessIm(handlerBleDataResult);
    }

    @Override
    public void onFailed(WriteBleException e) {
        BluetoothLe.getDefault().destroy();
    }
}
