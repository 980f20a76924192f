// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.ble;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeWriteCharacteristicListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;

import bracelet.Bracelet;

/** The commands to the connected band; each listener gets the band's answer. */
public class BleSdkWrapper {
    /** How many sport records the band hands over in one answer. */
    private static final int PAGE = 4;

    private static HandlerBleDataResult result(Object data, boolean isComplete, boolean hasNext) {
        HandlerBleDataResult result = new HandlerBleDataResult();
        result.data = data;
        result.isComplete = isComplete;
        result.hasNext = hasNext;
        return result;
    }

    /** A command that the band answers whole, in one answer. */
    private static void send(OnLeWriteCharacteristicListener listener, Function<Bracelet, Object> answer) {
        BluetoothLe.getDefault().write(listener, band -> result(answer.apply(band), true, false));
    }

    public static void getDeviceInfo(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> {
            BLEDevice device = new BLEDevice();
            device.mDeviceName = band.device.getName();
            device.mDeviceAddress = band.device.getAddress();
            device.mRssi = band.rssi;
            return device;
        });
    }

    public static void getDeviceState(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.state.clone());
    }

    public static void setDeviceState(DeviceState state, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.state = state.clone());
    }

    public static void setNotice(AppNotice notice, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.notice = notice);
    }

    public static void getNotice(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.notice);
    }

    public static void setMessage(int type, String title, String content, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.message = content);
    }

    public static void findPhone(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> ++band.rings);
    }

    public static void getPower(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.power);
    }

    /** Sets the band's clock to the phone's time. */
    public static void setDeviceData(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.clock = System.currentTimeMillis());
    }

    public static void setAlarm(List<Alarm> alarms, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.alarms = new ArrayList<>(alarms));
    }

    public static void getAlarmList(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> new ArrayList<>(band.alarms));
    }

    public static void setPairingcode(int a, int b, int c, int d, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.pairingCode = "" + a + b + c + d);
    }

    public static void getHistoryHeartRateData(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        send(listener, band -> {
            List<HealthHeartRateItem> items = new ArrayList<>();
            Calendar date = Calendar.getInstance();
            for (HealthHeartRateItem item : band.heartRates) {
                date.setTimeInMillis(item.date);
                if (date.get(Calendar.YEAR) == year && date.get(Calendar.MONTH) + 1 == month && date.get(Calendar.DAY_OF_MONTH) == day) {
                    items.add(item);
                }
            }
            return items;
        });
    }

    public static void getCurrentStep(OnLeWriteCharacteristicListener listener) {
        send(listener, band -> band.today);
    }

    /**
     * Answers with the day's sleep items. hasNext tells that the band holds sleep of that day to
     * hand on; isComplete, that the day has begun, since the band has no record of a day to come.
     */
    public static void getStepOrSleepHistory(int year, int month, int day, OnLeWriteCharacteristicListener listener) {
        BluetoothLe.getDefault().write(listener, band -> {
            List<HealthSleepItem> items = new ArrayList<>();
            for (HealthSleepItem item : band.sleeps) {
                if (item.year == year && item.month == month && item.day == day) {
                    items.add(item);
                }
            }
            Calendar asked = Calendar.getInstance();
            asked.set(year, month - 1, day);
            HandlerBleDataResult result = result(null, !asked.after(Calendar.getInstance()), !items.isEmpty());
            result.sleepItems = items;
            return result;
        });
    }

    /**
     * Hands over the band's sport records a page an answer, hasNext while more remain; the last
     * answer holds every record of the sync.
     */
    public static void getActivity(OnLeWriteCharacteristicListener listener) {
        BluetoothLe.getDefault().write(listener, band -> {
            int from = band.synced, end = Math.min(from + PAGE, band.activities.size());
            boolean hasNext = end < band.activities.size();
            band.synced = hasNext ? end : 0;
            return result(new ArrayList<>(band.activities.subList(hasNext ? from : 0, end)), true, hasNext);
        });
    }
}
