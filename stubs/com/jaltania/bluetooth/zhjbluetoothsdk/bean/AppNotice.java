// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class AppNotice {
    public boolean twitter, messager, sms, qq, wechat;
}
