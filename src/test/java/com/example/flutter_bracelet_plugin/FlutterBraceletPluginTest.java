/*
 * Robolectric tests that drive the plugin the way the app's Dart side does. Each test uses a fresh
 * DartSide to start MainActivity, put fake bands in range and call flutter* methods over the
 * engine's channels. The tests then check the native* messages recorded in order, the plugin's
 * direct replies, and the fields the plugin writes on the fake Bracelet. Timed behaviour, such as
 * the scan window, is driven by advancing the main looper's clock.
 */
package com.example.flutter_bracelet_plugin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.ActivityItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bracelet.Bracelet;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class FlutterBraceletPluginTest {
  private static final String MAC = "C4:7F:51:2A:10:0B";
  /**
   * JUnit creates a new test instance for each test method, so every test gets its own DartSide,
   * activity and call log.
   */
  private final DartSide dart = new DartSide();

  /**
   * Equality checks compare boxed types exactly, so Long values must be written as 4L. Long.equals
   * returns false for an Integer 4.
   */
  private static List<Object> list(Object... values) {
    return Arrays.asList(values);
  }

  /** A band in range and connected as the app connects it, with Bluetooth on. */
  private Bracelet connected() {
    // Bluetooth goes on first because connect with the adapter off only shows a toast. connect
    // runs prepare, the state update and the connect call in that order.
    dart.bluetooth(true);
    Bracelet band = dart.band("Band 7", MAC, -58);
    dart.connect(MAC);
    return band;
  }

  private void waitSeconds(int seconds) {
    // Moves Robolectric's clock forward and runs any main-looper tasks that become due within that
    // span. This is how the scan's timer fires.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static long at(String dateTime) throws Exception {
    // Parses in the default time zone to epoch milliseconds, at minute precision.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime();
  }

  @Test
  public void startAnswersOnChannelsUntilDestroyed() {
    assertNotNull(dart.call("flutterBleManagerState").get(0));
    dart.app.destroy();
    // After destroy, no handler answers, so call returns null instead of a reply list.
    assertNull(dart.call("flutterBleManagerState"));
  }

  @Test
  public void bleManagerStateFollowsAdapter() {
    dart.bluetooth(false);
    assertEquals(list(4L), dart.call("flutterBleManagerState"));
    dart.bluetooth(true);
    assertEquals(list(5L), dart.call("flutterBleManagerState"));
  }

  @Test
  public void scanListsBandsInRangeOnceLocationIsGranted() {
    dart.bluetooth(true);
    dart.band("Band 7", MAC, -58);
    dart.call("flutterBluetoothPrepare");
    dart.call("flutterScanDevice", 2.0);
    // The first scan without location permission asks for it with request code 1000.
    assertEquals(1000, shadowOf(dart.activity).getLastRequestedPermission().requestCode);
    dart.activity.onRequestPermissionsResult(1000, new String[] {ACCESS_FINE_LOCATION}, new int[] {PERMISSION_DENIED});
    waitSeconds(2);
    // After a denial, the plugin shows this toast and sends no scan list, even once the 2 seconds
    // pass.
    assertEquals("请打开位置权限", ShadowToast.getTextOfLatestToast());
    assertNull(dart.last("nativeScanDevice"));

    dart.activity.onRequestPermissionsResult(1000, new String[] {ACCESS_FINE_LOCATION}, new int[] {PERMISSION_GRANTED});
    waitSeconds(1);
    // After the grant, the list arrives only when the 2-second window ends: there is none at 1
    // second and one at 2.
    assertNull(dart.last("nativeScanDevice"));
    waitSeconds(1);
    List<BleManager.Device> found = (List<BleManager.Device>) dart.last("nativeScanDevice").get(0);
    // The scan entry uses the MAC as both uuid and mac, widens rssi -58 to a Long and reports
    // isConnected as 1.
    assertEquals(list("Band 7", MAC, MAC, -58L, 1L), found.get(0).toList());
    assertEquals(1, found.size());

    dart.grantLocation();
    dart.bluetooth(false);
    dart.call("flutterScanDevice", 2.0);
    // With Bluetooth off, the scan answers at once with an empty list wrapped as the single
    // argument, so the message is [[]].
    assertEquals(list(list()), dart.last("nativeScanDevice"));
  }

  @Test
  public void stopScanSendsNoList() {
    dart.bluetooth(true);
    dart.grantLocation();
    dart.band("Band 7", MAC, -58);
    dart.call("flutterBluetoothPrepare");
    dart.call("flutterScanDevice", 2.0);
    dart.call("flutterStopScan");
    // Waiting past the 2-second window shows that a stopped scan sends no list at all.
    waitSeconds(3);
    assertNull(dart.last("nativeScanDevice"));
  }

  @Test
  public void connectReportsStatesAndTheBand() {
    dart.bluetooth(true);
    dart.band("Band 7", MAC, -58);
    dart.connect("00:11:22:33:44:55");
    // A MAC that is not in range gives state 4 and empty strings.
    assertEquals(list(4L, "", ""), dart.last("nativeConnectDevice"));

    dart.connect(MAC);
    // Across both connects, only two state messages arrived, 2 and then 3, so the failed connect
    // sent none.
    assertEquals(list(list(2L), list(3L)), dart.calls.get("nativeDeviceStateDidUpdated"));
    assertEquals(list(3L, MAC, MAC), dart.last("nativeConnectDevice"));

    dart.bluetooth(false);
    dart.connect(MAC);
    assertEquals("请打开蓝牙", ShadowToast.getTextOfLatestToast());
    // The count stays at 2, so the connect with Bluetooth off only toasted.
    assertEquals(2, dart.calls.get("nativeConnectDevice").size());
  }

  @Test
  public void disconnectReportsZeroAndState() {
    connected();
    dart.call("flutterDisconnectDevice");
    assertEquals(list(0L), dart.last("nativeDisconnectDevice"));
    assertEquals(list(4L), dart.last("nativeDeviceStateDidUpdated"));
  }

  @Test
  public void autoReconnectConnectsTheLastBandAgain() {
    connected();
    dart.call("flutterDisconnectDevice");
    // Clearing the log leaves only the messages from the reconnect.
    dart.calls.clear();
    dart.call("flutterAutoReconnect");
    assertEquals(list(list(2L), list(3L)), dart.calls.get("nativeDeviceStateDidUpdated"));
  }

  @Test
  public void deviceStateIsThreeForBondedConnectedBand() {
    assertEquals(list(4L), dart.call("flutterDeviceState"));
    Bracelet band = connected();
    // State 3 needs the band both bonded to the adapter and marked connected. The value is also
    // pushed as nativeDeviceState.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(band.device));
    shadowOf(band.device).setConnected(true);
    assertEquals(list(3L), dart.call("flutterDeviceState"));
    assertEquals(list(3L), dart.last("nativeDeviceState"));
  }

  @Test
  public void deviceInfoComesFromTheBand() {
    connected();
    dart.call("flutterReadDeviceInfo");
    BleManager.Device device = (BleManager.Device) dart.last("nativeReadDeviceInfo").get(0);
    assertEquals(list("Band 7", MAC, MAC, -58L, 1L), device.toList());
  }

  @Test
  public void batteryPowerIsTheBandsLevel() {
    connected().power = 86;
    dart.call("flutterBatteryPower");
    assertEquals(list(86L), dart.last("nativeBatteryPower"));
  }

  @Test
  public void deviceConfigNamesTheBandsSettings() {
    Bracelet band = connected();
    band.state.language = 1;
    band.state.unit = 1;
    band.state.isNotice = 1;
    band.state.upHander = 1;
    band.state.tempUnit = 1;
    dart.call("flutterDeviceConfig");
    // time_model reads hour24 although the test never sets it. trunWrist carries upHander as the
    // int 1. Map values compare as Integer and Boolean, not Long.
    assertEquals(Map.of("language", "中文", "unit", "imperial", "time_model", "hour24", "notice", true,
        "trunWrist", 1, "musicCtrl", 0, "temperatureUnit", "fahrenheit"), dart.last("nativeDeviceConfig").get(0));
  }

  @Test
  public void messageSwitchFlipsNoticeAndKeepsOtherSettings() {
    Bracelet band = connected();
    band.state.language = 5;
    dart.call("flutterMessageSwitch");
    assertEquals(1, band.state.isNotice);
    // After the first flip, isNotice is 1 and the message carries 0. After the second, isNotice is
    // 0 and the message carries 1.
    assertEquals(list(0L), dart.last("nativeMessageSwitch"));
    dart.call("flutterMessageSwitch");
    assertEquals(0, band.state.isNotice);
    assertEquals(list(1L), dart.last("nativeMessageSwitch"));
    // The language set before the switches is still 5 afterwards.
    assertEquals(5, band.state.language);
  }

  @Test
  public void syncLanguageSetsTheBandsLanguage() {
    Bracelet band = connected();
    band.state.unit = 1;
    // The 7 is sent as an Integer, and call converts it to 7L for the Long parameter.
    dart.call("fluttersSyncLanguage", 7);
    assertEquals(7, band.state.language);
    assertEquals(1, band.state.unit);
    assertEquals(list(0L), dart.last("nativeSyncLanguage"));
    dart.call("flutterDeviceConfig");
    assertEquals("德语", ((Map<Object, Object>) dart.last("nativeDeviceConfig").get(0)).get("language"));
  }

  @Test
  public void sendMessageReachesTheBandOrFails() {
    Bracelet band = connected();
    dart.call("flutterSendMessage", "Lunch at 12");
    assertEquals("Lunch at 12", band.message);
    assertEquals(list(0L), dart.last("nativeSendMessage"));
    dart.call("flutterDisconnectDevice");
    dart.call("flutterSendMessage", "Later");
    // Once disconnected, the send reports 1 instead of 0.
    assertEquals(list(1L), dart.last("nativeSendMessage"));
  }

  @Test
  public void messageNoticesAreWrittenAndReadBack() {
    Bracelet band = connected();
    BleManager.MessageNoticeModel notice = new BleManager.MessageNoticeModel();
    notice.setTwitter(0L);
    notice.setEmail(1L);
    notice.setSms(0L);
    notice.setWechat(1L);
    dart.call("flutterWriteMessageNotice", notice);
    assertEquals(list(0L), dart.last("nativeWriteMessageNotice"));
    // A model value of 0 becomes true on the band and 1 becomes false. qq was never set, so it
    // becomes false.
    assertEquals(list(true, false, true, false, false),
        list(band.notice.twitter, band.notice.messager, band.notice.sms, band.notice.qq, band.notice.wechat));
    dart.call("flutterReadMessageNotice");
    BleManager.MessageNoticeModel read = (BleManager.MessageNoticeModel) dart.last("nativeReadMessageNotice").get(0);
    // Reading maps back the other way, true to 0 and false to 1. That is why qq, false on the
    // band, reads back as 1.
    assertEquals(list(0L, 1L, 0L, 1L, 1L), read.toList());
  }

  @Test
  public void findDeviceRingsTheBand() {
    Bracelet band = connected();
    dart.call("flutterFindDevice");
    dart.call("flutterFindDevice");
    assertEquals(2, band.rings);
    // Each call rings the band once and sends one nativeFindDevice.
    assertEquals(2, dart.calls.get("nativeFindDevice").size());
  }

  @Test
  public void syncTimeSetsTheBandsClock() {
    Bracelet band = connected();
    long before = System.currentTimeMillis();
    dart.call("flutterSyncTime");
    // The band's clock must fall between the times taken before and after the call.
    assertTrue(band.clock >= before && band.clock <= System.currentTimeMillis());
    assertEquals(list(0L), dart.last("nativeSyncTime"));
    dart.call("flutterDisconnectDevice");
    dart.call("flutterSyncTime");
    assertEquals(list(1L), dart.last("nativeSyncTime"));
  }

  @Test
  public void alarmClockIsWrittenAndReadBack() {
    connected();
    BleManager.AlarmModel alarm = new BleManager.AlarmModel();
    alarm.setIsOpen(0L);
    alarm.setHour(7L);
    alarm.setMinute(30L);
    alarm.setType(2L);
    alarm.setCycle(Arrays.asList(0L, 1L, 0L, 1L, 1L, 1L, 0L));
    dart.call("flutterWriteAlarmClock", alarm);
    assertEquals(list(0L), dart.last("nativeWriteAlarmClock"));
    dart.call("flutterReadAlarmClock");
    List<BleManager.AlarmModel> read = (List<BleManager.AlarmModel>) dart.last("nativeReadAlarmClock").get(0);
    // isValid reads back as 0 although it was never set, and the seven-day cycle is kept.
    assertEquals(list(0L, 7L, 30L, 2L, 0L, list(0L, 1L, 0L, 1L, 1L, 1L, 0L)), read.get(0).toList());
  }

  @Test
  public void enablePairGivesTheBandItsCode() {
    Bracelet band = connected();
    dart.call("flutterEnablePair");
    assertEquals(list(0L), dart.last("nativeEnablePair"));
    assertEquals("0000", band.pairingCode);
  }

  @Test
  public void heartRateHistoryHoldsTheDaysItemsOnly() throws Exception {
    Bracelet band = connected();
    // Two days get one heart-rate item each. Only the requested day's values come back, with
    // dateTime holding just the date.
    for (String day : new String[] {"2026-03-14", "2026-03-15"}) {
      HealthHeartRateItem item = new HealthHeartRateItem();
      item.date = at(day + " 10:00");
      item.heartRaveValue = day.endsWith("14") ? 72 : 90;
      item.ss = 80;
      item.fz = 120;
      item.oxygen = 98;
      band.heartRates.add(item);
    }
    dart.call("flutterReadHRbPBOHistoryRecord", "2026-03-14");
    assertEquals(Map.of("heartRate", list(Map.of("HR", 72, "dateTime", "2026-03-14")),
        "bloodPressure", list(Map.of("DBP", 80, "SBP", 120, "dateTime", "2026-03-14")),
        "bloodOxygen", list(Map.of("BO", 98, "dateTime", "2026-03-14"))), dart.last("nativeReadHRbPBOHistoryRecord").get(0));
    dart.call("flutterReadHRbPBOHistoryRecord", "2026/03/15");
    // A date written with slashes matches nothing and sends no message, so the count stays at 1.
    assertEquals(1, dart.calls.get("nativeReadHRbPBOHistoryRecord").size());
  }

  @Test
  public void currentStepIsTheBandsTotals() {
    Bracelet band = connected();
    band.today.totalStepCount = 8042;
    band.today.totalDistance = 5630;
    band.today.totalCalory = 312;
    dart.call("flutterReadCurrentStep");
    // The map values are ints from the band's totals, so they compare as Integer.
    assertEquals(list(Map.of("step", 8042, "distance", 5630, "calories", 312)), dart.last("nativeSendStepData"));
  }

  @Test
  public void sleepCountsLastNightsDeepSleep() {
    Bracelet band = connected();
    // Last night's window is yesterday from 18:00 to today before 18:00; status 3 is deep sleep.
    int[][] items = {{1, 10, 3}, {1, 22, 3}, {1, 23, 3}, {0, 2, 3}, {0, 3, 2}, {0, 19, 3}};
    // Each row is {days ago, hour, status}.
    for (int[] item : items) {
      Calendar day = Calendar.getInstance();
      day.add(Calendar.DATE, -item[0]);
      HealthSleepItem sleep = new HealthSleepItem();
      sleep.year = day.get(Calendar.YEAR);
      sleep.month = day.get(Calendar.MONTH) + 1;
      sleep.day = day.get(Calendar.DAY_OF_MONTH);
      sleep.hour = item[1];
      sleep.sleepStatus = item[2];
      band.sleeps.add(sleep);
    }
    dart.call("flutterReadStepOrSleep");
    // Only the rows at 22:00 and 23:00 yesterday and 2:00 today are deep sleep inside the window.
    // Yesterday 10:00 falls before it, today 19:00 falls after it, and today 3:00 has status 2.
    // Three items give 30, which is 10 each.
    assertEquals(list(Map.of("sleep", 30)), dart.last("nativeReadStepOrSleep"));
  }

  @Test
  public void sportModeHoldsEveryRecordOfTheBand() throws Exception {
    Bracelet band = connected();
    List<Object> expected = new ArrayList<>();
    for (int i = 0; i < 6; i++) {
      HealthActivity record = new HealthActivity();
      record.date = at("2026-03-14 0" + i + ":00");
      record.durations = 600 + i;
      record.type = i;
      record.calories = 50 + i;
      record.step = 1000 + i;
      record.second = 3 + i;
      record.distance = 700 + i;
      ActivityItem item = new ActivityItem();
      item.hr = 90 + i;
      record.hritems.add(item);
      band.activities.add(record);
      // The expected dateTime gains seconds. second maps to speed, and each item's hr becomes one
      // Long in heartRateArr.
      expected.add(list("2026-03-14 0" + i + ":00:00", 600L + i, (long) i, 50L + i, 1000L + i, 3L + i, 700L + i, list(90L + i)));
    }
    dart.call("flutterReadSportMode");
    List<Object> read = new ArrayList<>();
    // The records come back in the order they were added to the band.
    for (BleManager.SportMode mode : (List<BleManager.SportMode>) dart.last("nativeReadSportMode").get(0)) {
      read.add(mode.toList());
    }
    assertEquals(expected, read);
  }
}
