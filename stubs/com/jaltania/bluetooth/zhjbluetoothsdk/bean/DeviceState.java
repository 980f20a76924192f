// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class DeviceState implements Cloneable {
    public int isNotice, language, unit, timeFormat, upHander, isMusic, tempUnit;

    @Override
    public DeviceState clone() {
        try {
            return (DeviceState) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
