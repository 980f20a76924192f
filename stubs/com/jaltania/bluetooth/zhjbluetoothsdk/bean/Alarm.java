// Stand-in for the vendor Bluetooth SDK's class of this name.
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

public class Alarm {
    private int alarmHour, alarmMinute, alarmType;
    private boolean on_off;
    /** One slot a weekday. */
    private boolean[] weekRepeat = new boolean[7];

    public int getAlarmHour() { return alarmHour; }
    public int getAlarmMinute() { return alarmMinute; }
    public int getAlarmType() { return alarmType; }
    public boolean getOn_off() { return on_off; }
    public boolean[] getWeekRepeat() { return weekRepeat; }
    public void setAlarmHour(int alarmHour) { this.alarmHour = alarmHour; }
    public void setAlarmMinute(int alarmMinute) { this.alarmMinute = alarmMinute; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public void setOn_off(boolean on_off) { this.on_off = on_off; }
    public void setWeekRepeat(boolean[] weekRepeat) { this.weekRepeat = weekRepeat; }
}
