/*
 * Connects a Flutter app to a BLE bracelet through a vendor SDK. Calls from Dart arrive on the
 * flutter* methods, which this class receives after onAttachedToEngine registers it with
 * BleManager.BluetoothManager.setup. Each method starts an SDK request, and its asynchronous
 * callback turns the SDK beans into BleManager models or plain maps. The callback then pushes the
 * result back through the matching native* method of nativeBluetoothManager, always posted with
 * activity.runOnUiThread. onAttachedToEngine, onAttachedToActivity and flutterBluetoothPrepare
 * must run first, because most calls use context, activity and mBluetoothLe. The instance fields
 * hold shared state for scans, sport sync and the current connection.
 */
package com.example.flutter_bracelet_plugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jaltania.bluetooth.zhjbluetoothsdk.bean.ActivityItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.Alarm;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.AppNotice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.BLEDevice;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.DeviceState;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthActivity;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthHeartRateItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSleepItem;
import com.jaltania.bluetooth.zhjbluetoothsdk.bean.HealthSport;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleCallbackWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.BleSdkWrapper;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.HandlerBleDataResult;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeConnectListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.OnLeScanListener;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ConnBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.ScanBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.exception.WriteBleException;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanRecord;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.scanner.ScanResult;

import io.flutter.Log;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the Dart-facing host handler, the SDK init callback (complete, setSuccess), the
 * connection listener owner and the permission-result listener, all in one instance. Most results
 * sent to Dart use 0 for success or "on" and 1 for failure or "off".
 */
public class FlutterBraceletPlugin extends BleCallbackWrapper implements FlutterPlugin, PluginRegistry.RequestPermissionsResultListener, BleManager.BluetoothManager, ActivityAware {

  /**
   * Application context from the engine binding, so it outlives the activity; scanning and unBind
   * use it.
   */
  private Context context;

  /**
   * Null until flutterBluetoothPrepare runs; scan, stop, connect and listener methods dereference
   * it without a check.
   */
  private BluetoothLe mBluetoothLe;
  /**
   * Scan period handed to setScanPeriod; stored here so scan() started later from the permission
   * callback still uses the value Dart requested.
   */
  private int seconds = 10;
  /**
   * Scan results keyed by device address, so repeated reports of one device overwrite each other
   * and each address appears once; cleared at the start of every scan.
   */
  private final Map<String, BleManager.Device> devices = new HashMap<>();
  /**
   * Outgoing channel to Dart; every push from this class goes through it on the UI thread.
   */
  BleManager.NativeBluetoothManager nativeBluetoothManager;
  /**
   * Captured in onAttachedToActivity and null before that; needed for permission checks, toasts
   * and runOnUiThread.
   */
  private Activity activity;
  /**
   * Last device whose GATT services were discovered; flutterDeviceState and the connect-failure
   * report read it, and it stays null until a first connection.
   */
  BluetoothDevice connectDevice;
  /**
   * True only between flutterConnectDevice and the next onServicesDiscovered or
   * onDeviceConnectFail, so that exactly one nativeConnectDevice result answers each connect
   * request.
   */
  private boolean isConnectDevice;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    context = flutterPluginBinding.getApplicationContext();
    // Registers this instance as the handler for the calls Dart makes into the plugin.
    BleManager.BluetoothManager.setup(flutterPluginBinding.getBinaryMessenger(), this);
    nativeBluetoothManager = new BleManager.NativeBluetoothManager(flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Guard needed because flutterBluetoothPrepare may never have been called, leaving
    // mBluetoothLe null.
    if (mBluetoothLe != null) {
      mBluetoothLe.stopScan();
      mBluetoothLe.close();
      mBluetoothLe.destroy();
    }
    // Passing null unregisters the handler so Dart calls no longer reach this instance.
    BleManager.BluetoothManager.setup(binding.getBinaryMessenger(), null);
  }

  @Override
  public void flutterBluetoothPrepare() {
    mBluetoothLe = BluetoothLe.getDefault();
    // Requires activity to be set already; the SDK later reports through complete(), which
    // installs connectListener when its code is 1.
    mBluetoothLe.init(activity, this);
  }

  @Override
  public void flutterScanDevice(@NonNull Double arg) {
    // The Dart number is truncated, e.g. 12.7 becomes a 12-second period.
    seconds = arg.intValue();
    // Without fine location permission the request is made with code 1000 and scanning is
    // deferred; onRequestPermissionsResult calls scan() once the grant arrives.
    if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
    } else {
      scan();
    }
  }

  private void scan() {
    // Clearing first keeps devices from an earlier scan out of this scan's report.
    devices.clear();
    mBluetoothLe.setScanPeriod(seconds)
            .setReportDelay(0)
            .startScan(context, new OnLeScanListener() {
      @Override
      public void onScanResult(final BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        BleManager.Device flutterDevice = new BleManager.Device();
        flutterDevice.setName(device.getName());
        flutterDevice.setUuid(device.getAddress());
        flutterDevice.setRssi((long) rssi);
        // Only bonded devices can test as connected, because isBtConDeviceByMac looks the address
        // up among bonded devices.
        boolean connected = isBtConDeviceByMac(device.getAddress());
        // A device already connected is sent with an empty mac and isConnected 0; any other device
        // gets its address and isConnected 1.
        flutterDevice.setMac(connected ? "" : device.getAddress());
        flutterDevice.setIsConnected(connected ? 0L : 1L);
        // A later report for the same address replaces the earlier one, so the last RSSI seen
        // wins.
        devices.put(device.getAddress(), flutterDevice);
      }

      @Override
      public void onBatchScanResults(List<ScanResult> results) {
        Log.e("ZL", "扫描到设备：" + results.toString());
      }

      @Override
      public void onScanCompleted() {
        // At the end of the period the collected map values are copied into a list and sent to
        // Dart in one call; Dart's reply is ignored.
        mBluetoothLe.stopScan();
        activity.runOnUiThread(() -> {
          List<BleManager.Device> deviceList = new ArrayList<>();
          for (String key : devices.keySet()) {
            deviceList.add(devices.get(key));
          }
          nativeBluetoothManager.nativeScanDevice(deviceList, (unused) -> {

          });
        });
      }

      @Override
      public void onScanFailed(ScanBleException exception) {
        // A failed scan still reports whatever was collected before the failure, so Dart gets a
        // list on either ending.
        mBluetoothLe.stopScan();
        activity.runOnUiThread(() -> {
          List<BleManager.Device> deviceList = new ArrayList<>();
          for (String key : devices.keySet()) {
            deviceList.add(devices.get(key));
          }
          nativeBluetoothManager.nativeScanDevice(deviceList, (unused) -> {

          });
        });
      }
    });
  }


  /**
   * Finds the bonded device whose address matches ignoring case, then asks it through reflection
   * whether it is connected. Returns false when no bonded device matches or when the reflective
   * call throws.
   */
  public static boolean isBtConDeviceByMac(String macAddr) {
    BluetoothDevice device = null;
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> devices = adapter.getBondedDevices();
    for (BluetoothDevice tmpDevice : devices) {
      if (tmpDevice.getAddress().equalsIgnoreCase(macAddr)) {
        device = tmpDevice;
        break;
      }
    }
    if (device == null) {
      return false;
    }
    try {
      // isConnected is looked up by reflection and made accessible, so the call only succeeds
      // where the platform class declares that method.
      Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
      isConnectedMethod.setAccessible(true);
      return (boolean) isConnectedMethod.invoke(device, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  @Override
  public void flutterStopScan() {
    mBluetoothLe.stopScan();
  }

  @Override
  public void flutterConnectDevice(@NonNull BleManager.Device arg) {
    // With Bluetooth off only a toast is shown, and Dart receives no nativeConnectDevice result
    // for this request.
    boolean isEnabled = mBluetoothLe.isBluetoothOpen();
    if (!isEnabled) {
      // Bluetooth is not enabled
      activity.runOnUiThread(() -> {
        Toast.makeText(activity, "请打开蓝牙", Toast.LENGTH_SHORT).show();
      });
    } else {

      // Set before connecting so connectListener treats the next discovery or failure as the
      // answer to this request.
      isConnectDevice = true;
      mBluetoothLe.unBind(context);
      mBluetoothLe.stopScan();
      // Connects by the mac field, which scan() leaves empty for devices it found already
      // connected.
      mBluetoothLe.startConnect(arg.getMac());
    }
  }

  @Override
  public void flutterDisconnectDevice() {
    mBluetoothLe.unBind(context);
    // Reports 0 to Dart right after unBind, without waiting for any disconnect callback.
    activity.runOnUiThread(() -> nativeBluetoothManager.nativeDisconnectDevice(0L, (unused) -> {

    }));
  }

  @Override
  public Long flutterBleManagerState() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    int state;
    // Off and turning off map to 4, on and turning on map to 5, and any other adapter state maps
    // to 0.
    switch (adapter.getState()) {
      case BluetoothAdapter.STATE_OFF:
      case BluetoothAdapter.STATE_TURNING_OFF:
        state = 4;
        break;
      case BluetoothAdapter.STATE_TURNING_ON:
      case BluetoothAdapter.STATE_ON:
        state = 5;
        break;
      default:
        state = 0;
        break;
    }
    return (long) state;
  }

  @Override
  public Long flutterDeviceState() {
    // Stays 4 when no device has been connected yet. It becomes 1 while the adapter is
    // discovering, or 3 when the last connected device is bonded and reports connected.
    int state = 4;
    if (connectDevice != null) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      // 正在扫描
      if (adapter.isDiscovering()) {
        state = 1;
      }else{
        // 已连接
        if (isBtConDeviceByMac(connectDevice.getAddress())) {
          state = 3;
        }
        else if (isBtConDeviceByMac(connectDevice.getAddress())) {
          state = 0;
        }
      }
    }
    // Copied into an effectively final local so the lambda can capture it.
    int finalState = state;
    // The same value is returned to the caller and also pushed to Dart.
    activity.runOnUiThread(() -> nativeBluetoothManager.nativeDeviceState((long) finalState, unused -> {

    }));
    return (long) state;
  }

  @Override
  public void flutterAutoReconnect() {
    // Uses the SDK's default instance directly rather than mBluetoothLe.
    BluetoothLe.getDefault().reconnect(context);
  }

  //设置连接状态监听
  @Override
  public void  flutterDeviceStateDidUpdated() {
    // The same listener is also installed by complete() when the SDK reports code 1.
    mBluetoothLe.setOnConnectListener(connectListener);
  }

  /**
   * Collects sport records across the recursive syncActivity calls; only flutterReadSportMode
   * clears it, so each read starts empty.
   */
  List<BleManager.SportMode> sportModes = new ArrayList<>();

  @Override
  public void flutterReadSportMode() {
    sportModes.clear();
    syncActivity();
  }

  @Override
  public void flutterReadDeviceInfo() {
    BleSdkWrapper.getDeviceInfo(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // For this request the SDK's result data is cast to BLEDevice; mac and uuid both carry the
        // device address.
        BLEDevice device = (BLEDevice) handlerBleDataResult.data;
        BleManager.Device flutterDevice = new BleManager.Device();
        flutterDevice.setName(device.mDeviceName);
        flutterDevice.setUuid(device.mDeviceAddress);
        flutterDevice.setMac(device.mDeviceAddress);
        flutterDevice.setRssi((long) device.mRssi);
        boolean connected = isBtConDeviceByMac(device.mDeviceAddress);
        flutterDevice.setIsConnected(connected ? 0L : 1L);
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeReadDeviceInfo(flutterDevice, (unused) -> {

          });
        });
      }
    });

  }


  @Override
  public void flutterMessageSwitch() {
    BleSdkWrapper.getDeviceState(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        DeviceState deviceState = (DeviceState) handlerBleDataResult.data;
        // Flips isNotice between 1 and 0 on the state just read, then writes the whole state back
        // so the other settings keep their device values.
        deviceState.isNotice = deviceState.isNotice == 1 ? 0 : 1;
        BleSdkWrapper.setDeviceState(deviceState, new OnLeWriteCharacteristicListenerIm() {

          @Override
          public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
            activity.runOnUiThread(() -> {
              // Reports the new switch value with 0 for on, e.g. a device at 0 becomes 1 and Dart
              // receives 0L.
              nativeBluetoothManager.nativeMessageSwitch(deviceState.isNotice == 1 ? 0L : 1L, (unused) -> {
              });
            });
          }

          @Override
          public void onFailed(WriteBleException e) {
          }
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
      }
    });
  }

  @Override
  public void flutterSendMessage(@NonNull String arg) {
    // Dart receives 0 once the SDK reports the write succeeded and 1 on failure.
    BleSdkWrapper.setMessage(255, "消息", arg, new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeSendMessage(0L, (unused) -> {
          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeSendMessage(1L, (unused) -> {
          });
        });
      }
    });

  }

  @Override
  public void flutterWriteMessageNotice(@NonNull BleManager.MessageNoticeModel arg) {
    AppNotice appNotice = new AppNotice();
    // Only fields present in arg are set. Absent ones keep the AppNotice defaults. 0 is on, the
    // form that flutterReadMessageNotice reports.
    if (arg.getTwitter() != null) {
      appNotice.twitter = arg.getTwitter() == 0;
    }
    if (arg.getEmail() != null) {
      appNotice.messager = arg.getEmail() == 0;
    }
    if (arg.getSms() != null) {
      appNotice.sms = arg.getSms() == 0;
    }
    if (arg.getQq() != null) {
      appNotice.qq = arg.getQq() == 0;
    }
    if (arg.getWechat() != null) {
      appNotice.wechat = arg.getWechat() == 0;
    }

    // Dart gets 0 when the notice settings were written and 1 when the write failed.
    BleSdkWrapper.setNotice(appNotice, new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeWriteMessageNotice(0L, (unused) -> {
          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeWriteMessageNotice(1L, (unused) -> {
          });
        });
      }
    });
  }

  @Override
  public void flutterReadMessageNotice() {
    BleSdkWrapper.getNotice(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        BleManager.MessageNoticeModel messageNoticeModel = new BleManager.MessageNoticeModel();
        AppNotice appNotice = (AppNotice) handlerBleDataResult.data;
        // Each true flag becomes 0 and each false flag becomes 1, the inverse of
        // flutterWriteMessageNotice; the email field pairs with messager in both directions.
        messageNoticeModel.setTwitter(appNotice.twitter ? 0L : 1L);
        messageNoticeModel.setEmail(appNotice.messager ? 0L : 1L);
        messageNoticeModel.setSms(appNotice.sms ? 0L : 1L);
        messageNoticeModel.setQq(appNotice.qq ? 0L : 1L);
        messageNoticeModel.setWechat(appNotice.wechat ? 0L : 1L);
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeReadMessageNotice(messageNoticeModel, (unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
      }
    });
  }

  @Override
  public void flutterFindDevice() {
    // On success Dart is notified with no payload; a failure is dropped and Dart gets no call.
    BleSdkWrapper.findPhone(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeFindDevice((unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
      }
    });
  }

  @Override
  public void flutterDeviceConfig() {
    BleSdkWrapper.getDeviceState(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        DeviceState deviceState = (DeviceState) handlerBleDataResult.data;
        // Translates the raw device state into readable values: unit 0 is metric, timeFormat 0 is
        // 24-hour and tempUnit 0 is Celsius. notice is true when isNotice is 1; trunWrist and
        // musicCtrl pass through unchanged.
        Map map = new HashMap<String, Object>();
        // Language code converted by getLanguage, with unknown codes falling to its default.
        map.put("language", getLanguage(deviceState.language));
        map.put("unit", deviceState.unit == 0 ? "metric" : "imperial");
        map.put("time_model", deviceState.timeFormat == 0 ? "hour24" : "hour12");
        map.put("notice", deviceState.isNotice == 1);
        map.put("trunWrist", deviceState.upHander);
        map.put("musicCtrl", deviceState.isMusic);
        map.put("temperatureUnit", deviceState.tempUnit == 0 ? "celsius" : "fahrenheit");
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeDeviceConfig(map, (unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
      }
    });
  }

  @Override
  public void flutterBatteryPower() {
    BleSdkWrapper.getPower(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // When the result is not an Integer the same request is issued again, with no retry limit,
        // until an Integer arrives.
        if (handlerBleDataResult.data instanceof Integer) {
          int value = (int) handlerBleDataResult.data;
          activity.runOnUiThread(() -> {
            nativeBluetoothManager.nativeBatteryPower((long) value, (unused) -> {

            });
          });
        } else {
          flutterBatteryPower();
        }

      }
    });
  }

  @Override
  public void flutterSyncTime() {
    // Dart gets 0 when the SDK confirms the write and 1 when it fails.
    BleSdkWrapper.setDeviceData(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeSyncTime(0L, (unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeSyncTime(1L, (unused) -> {

          });
        });
      }
    });
  }

  @Override
  public void fluttersSyncLanguage(@NonNull Long arg) {
    // Sets the language on the state read from the device, so the other settings keep their values.
    BleSdkWrapper.getDeviceState(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        DeviceState deviceState = (DeviceState) handlerBleDataResult.data;
        // The Dart value narrows to int and uses the same codes getLanguage reads back.
        deviceState.language = arg.intValue();
        BleSdkWrapper.setDeviceState(deviceState, new OnLeWriteCharacteristicListenerIm() {
          @Override
          public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
            activity.runOnUiThread(() -> {
              nativeBluetoothManager.nativeSyncLanguage(0L, (unused) -> {

              });
            });
          }

          @Override
          public void onFailed(WriteBleException e) {
            activity.runOnUiThread(() -> {
              nativeBluetoothManager.nativeSyncLanguage(1L, (unused) -> {

              });
            });
          }
        });
      }

      // A failure reading the current state also reports 1, so Dart hears back on every outcome.
      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeSyncLanguage(1L, (unused) -> {

          });
        });
      }
    });
  }

  @Override
  public void flutterWriteAlarmClock(@NonNull BleManager.AlarmModel arg) {
    // The device receives a list with exactly this one alarm.
    List<Alarm> alarms = new ArrayList<>();
    Alarm alarm = new Alarm();
    if (arg.getHour() != null) {
      alarm.setAlarmHour(arg.getHour().intValue());
    }
    if (arg.getMinute() != null) {
      alarm.setAlarmMinute(arg.getMinute().intValue());
    }
    if (arg.getType() != null) {
      alarm.setAlarmType(arg.getType().intValue());
    }
    if (arg.getIsOpen() != null) {
      // An isOpen of 0 means the alarm is on.
      alarm.setOn_off(arg.getIsOpen() == 0L);
    }
    // Entries are compared through their string form, so both the number 0 and the text "0" mark a
    // repeat day; null entries leave that day false, and more than seven entries throw
    // ArrayIndexOutOfBoundsException.
    List<?> cycles = arg.getCycle();
    if (cycles != null) {
      boolean[] weekRepeat = new boolean[7];
      for (int i = 0; i < cycles.size(); i++) {
        if (cycles.get(i) != null) {
          weekRepeat[i] = ("" + cycles.get(i)).equals("0");
        }
      }
      alarm.setWeekRepeat(weekRepeat);
    }
    alarms.add(alarm);
    BleSdkWrapper.setAlarm(alarms, new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeWriteAlarmClock(0L, (unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeWriteAlarmClock(1L, (unused) -> {

          });
        });
      }
    });
  }

  @Override
  public void flutterReadAlarmClock() {
    BluetoothLe.getDefault().destroy();
    BleSdkWrapper.getAlarmList(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // Only the complete result is converted; partial callbacks are ignored.
        if (handlerBleDataResult.isComplete) {
          List<Alarm> alarms = (List<Alarm>) handlerBleDataResult.data;
          List<BleManager.AlarmModel> alarmModelList = new ArrayList<>();
          for (Alarm alarm : alarms) {
            BleManager.AlarmModel alarmModel = new BleManager.AlarmModel();
            alarmModel.setIsOpen(alarm.getOn_off() ? 0L : 1L);
            alarmModel.setHour((long) alarm.getAlarmHour());
            alarmModel.setMinute((long) alarm.getAlarmMinute());
            List<Long> weekRepeat = new ArrayList<>();
            for (int i = 0; i < alarm.getWeekRepeat().length; i++) {
              // Each true repeat day becomes 0 and each false day becomes 1, the inverse of
              // flutterWriteAlarmClock.
              weekRepeat.add(alarm.getWeekRepeat()[i] ? 0L : 1L);
            }
            alarmModel.setCycle(weekRepeat);
            alarmModel.setType((long) alarm.getAlarmType());
            // Every alarm read from the device is marked valid with 0.
            alarmModel.setIsValid(0L);
            alarmModelList.add(alarmModel);
          }
          activity.runOnUiThread(() -> {
            nativeBluetoothManager.nativeReadAlarmClock(alarmModelList, (unused) -> {

            });
          });
        }
      }

      @Override
      public void onFailed(WriteBleException e) {
      }
    });
  }

  @Override
  public void flutterEnablePair() {
    BleSdkWrapper.setPairingcode(0, 0, 0, 0, new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // The result data is logged, then Dart receives 0; a failure sends 1.
        Log.e("ZL", handlerBleDataResult.data.toString());
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeEnablePair(0L, (unused) -> {

          });
        });
      }

      @Override
      public void onFailed(WriteBleException e) {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeEnablePair(1L, (unused) -> {

          });
        });
      }
    });
  }

  @Override
  public void flutterReadHRbPBOHistoryRecord(@NonNull String arg) {
    // The argument must match yyyy-MM-dd; a ParseException is printed and Dart receives nothing.
    // The same day-only formatter later formats every record, so all dateTime values for one day
    // are identical strings.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date date = sdf.parse(arg);
      Calendar calendar = Calendar.getInstance();
      if (date != null) {
        calendar.setTime(date);
        // Calendar.MONTH counts from zero, so 1 is added; March is 2 in Calendar and goes out as
        // 3.
        BleSdkWrapper.getHistoryHeartRateData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new OnLeWriteCharacteristicListenerIm() {
          @Override
          public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
            // Only the complete result is sent; each record is split into three lists sharing its
            // date, for heart rate, blood pressure and blood oxygen.
            if (handlerBleDataResult.isComplete) {
              Map map = new HashMap<String, Object>();
              List<Map> heartRateMap = new ArrayList<>(), bloodPressureMap = new ArrayList<>(), bloodOxygenMap = new ArrayList<>();
              List<HealthHeartRateItem> healthHeartRateItems = (List<HealthHeartRateItem>) handlerBleDataResult.data;
              if (healthHeartRateItems != null) {
                for (HealthHeartRateItem healthHeartRateItem : healthHeartRateItems) {
                  Date d = new Date(healthHeartRateItem.getDate());
                  Map mapHeartRate = new HashMap<String, Object>();
                  mapHeartRate.put("HR", healthHeartRateItem.getHeartRaveValue());
                  mapHeartRate.put("dateTime", sdf.format(d));
                  heartRateMap.add(mapHeartRate);
                  Map mapBloodPressure = new HashMap<String, Object>();
                  // DBP is filled from getSs and SBP from getFz.
                  mapBloodPressure.put("DBP", healthHeartRateItem.getSs());
                  mapBloodPressure.put("SBP", healthHeartRateItem.getFz());
                  mapBloodPressure.put("dateTime", sdf.format(d));
                  bloodPressureMap.add(mapBloodPressure);
                  Map mapBloodOxygen = new HashMap<String, Object>();
                  mapBloodOxygen.put("BO", healthHeartRateItem.getOxygen());
                  mapBloodOxygen.put("dateTime", sdf.format(d));
                  bloodOxygenMap.add(mapBloodOxygen);
                }
              }
              map.put("heartRate", heartRateMap);
              map.put("bloodPressure", bloodPressureMap);
              map.put("bloodOxygen", bloodOxygenMap);
              activity.runOnUiThread(() -> {
                nativeBluetoothManager.nativeReadHRbPBOHistoryRecord(map, (unused) -> {

                });
              });
            }
          }

          @Override
          public void onFailed(WriteBleException e) {
          }
        });
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void flutterReadCurrentStep() {
    BleSdkWrapper.getCurrentStep(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // A result that is not a HealthSport makes this method issue the request again, without a
        // limit.
        if (handlerBleDataResult.data instanceof HealthSport) {
          HealthSport healthSport = (HealthSport) handlerBleDataResult.data;
          // The returned value is discarded; the distance is read again two lines below.
          healthSport.getTotalDistance();
          Map map = new HashMap<String, Object>();
          map.put("step", healthSport.getTotalStepCount());
          map.put("distance", healthSport.getTotalDistance());
          map.put("calories", healthSport.getTotalCalory());
          activity.runOnUiThread(() -> {
            nativeBluetoothManager.nativeSendStepData(map, (unused) -> {

            });
          });
        } else {
          flutterReadCurrentStep();
        }
      }
    });

  }


  @Override
  public void flutterReadStepOrSleep() {
    Calendar calendar = Calendar.getInstance();
    // Starts with today's date and an empty list that both passes of getStepOrSleepHistory share.
    getStepOrSleepHistory(calendar, new ArrayList<>(), true);
  }

  /**
   * isToday selects the pass. True reads today, then recurses for the previous day with false.
   */
  private void getStepOrSleepHistory(Calendar calendar, List<HealthSleepItem> healthSleepItems, boolean isToday) {
    // The isToday pass reads today and recurses once for the previous day with isToday false. The
    // second pass alone sends the combined deep-sleep total to Dart.
    BleSdkWrapper.getStepOrSleepHistory(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        // Continues only when the result is both complete and has more data; otherwise nothing is
        // sent and no reply reaches Dart.
        if (handlerBleDataResult.isComplete && handlerBleDataResult.hasNext) {
          //获取睡眠数据
          List<HealthSleepItem> sleeps = handlerBleDataResult.sleepItems;
          // A null sleep list stops the chain before recursing, so Dart gets no reply.
          if (sleeps == null) {
            return;
          }
          if (isToday) {
            //今天睡眠
            for (HealthSleepItem sleepItem : sleeps) {
              Log.e("ZL" + sleepItem.getSleepStatus(), "==今天睡眠时间=" + sleepItem.getHour() + "：" + sleepItem.getMinuter());
              // Today's pass keeps status-3 items before hour 18, and the previous day's pass
              // keeps status-3 items from hour 18 on, covering the night from one evening to the
              // next afternoon.
              if (sleepItem.getHour() < 18) {
                if (sleepItem.getSleepStatus() == 3) {
                  healthSleepItems.add(sleepItem);
                }
              }
            }
          } else {
            //昨天睡眠
            for (HealthSleepItem sleepItem : sleeps) {
              Log.e("ZL" + sleepItem.getSleepStatus(), "==昨天睡眠时间=" + sleepItem.getHour() + "：" + sleepItem.getMinuter());
              if (sleepItem.getHour() >= 18) {
                if (sleepItem.getSleepStatus() == 3) {
                  healthSleepItems.add(sleepItem);
                }
              }
            }
            Map map = new HashMap<String, Object>();
            // Each kept item counts as 10 minutes, e.g. 4 items from the evening and 5 from the
            // morning give 90.
            int sleepTime = healthSleepItems.size() * 10;
            Log.e("ZL", "==深睡时间=" + sleepTime);
            map.put("sleep", sleepTime);
            activity.runOnUiThread(() -> {
              nativeBluetoothManager.nativeReadStepOrSleep(map, (unused) -> {

              });
            });
          }
          if (isToday) {
            // The calendar is moved back one day in place before the second pass reads it.
            calendar.add(Calendar.DATE, -1);
            getStepOrSleepHistory(calendar, healthSleepItems, false);
          }
        }
      }
    });

  }


  /**
   * Shared formatter for sport record timestamps, which include the time of day.
   */
  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * 同步运动记录
   */
  private void syncActivity() {
    // Each callback that is complete and has more data only triggers the next request. The final
    // complete callback without more data converts its records into sportModes and sends the whole
    // list to Dart.
    BleSdkWrapper.getActivity(new OnLeWriteCharacteristicListenerIm() {
      @Override
      public void onSuccessIm(HandlerBleDataResult handlerBleDataResult) {
        if (handlerBleDataResult != null) {
          if (handlerBleDataResult.isComplete) {
            if (handlerBleDataResult.hasNext) {
              //还有剩余数据
              syncActivity();
            } else {
              //同步完毕
              if (handlerBleDataResult.data != null) {
                List<HealthActivity> healthActivities = (List<HealthActivity>) handlerBleDataResult.data;
                for (HealthActivity healthActivity : healthActivities) {
                  BleManager.SportMode sportMode = new BleManager.SportMode();
                  sportMode.setDateTime(simpleDateFormat.format(healthActivity.getDate()));
                  sportMode.setDuration((long) healthActivity.getDurations());
                  sportMode.setSportType((long) healthActivity.getType());
                  sportMode.setCalories((long) healthActivity.getCalories());
                  sportMode.setStep((long) healthActivity.getStep());
                  // speed is filled from getSecond.
                  sportMode.setSpeed((long) healthActivity.getSecond());
                  sportMode.setDistance((long) healthActivity.getDistance());
                  List<ActivityItem> activityItems = healthActivity.getHritems();
                  List<Long> heartRateArr = new ArrayList<>();
                  for (ActivityItem item : activityItems) {
                    // Each activity's heart-rate samples are flattened to a list of their hr
                    // values.
                    heartRateArr.add((long) item.hr);
                  }
                  sportMode.setHeartRateArr(heartRateArr);
                  sportModes.add(sportMode);
                }
              }
              // Sent even when the final data is null, in which case Dart receives whatever
              // sportModes already holds.
              activity.runOnUiThread(() -> {
                nativeBluetoothManager.nativeReadSportMode(sportModes, (unused) -> {

                });
              });
            }
          }
        } else {
          // A null result also ends the sync by sending the current list.
          activity.runOnUiThread(() -> {
            nativeBluetoothManager.nativeReadSportMode(sportModes, (unused) -> {

            });
          });
        }
      }
    });
  }

  @Override
  public void complete(int i, Object object) {
    // Only code 1 installs the connection listener; other codes are ignored.
    if (i == 1) {
      //连接成功后再开设备监听
      mBluetoothLe.setOnConnectListener(connectListener);
    }
  }

  /**
   * Turns SDK connection events into codes for Dart: 2 while connecting, 3 when connected, 4 when
   * disconnected or failed.
   */
  private final OnLeConnectListener connectListener = new OnLeConnectListener() {
    @Override
    public void onDeviceConnecting() {
      activity.runOnUiThread(() -> {
        nativeBluetoothManager.nativeDeviceStateDidUpdated(2L, unused -> {

        });
      });
    }

    @Override
    public void onDeviceConnected() {
      activity.runOnUiThread(() -> {
        nativeBluetoothManager.nativeDeviceStateDidUpdated(3L, unused -> {

        });
      });
    }

    @Override
    public void onDeviceDisconnected() {
      activity.runOnUiThread(() -> {
        nativeBluetoothManager.nativeDeviceStateDidUpdated(4L, unused -> {

        });
      });
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt) {
      // After services are found, the SDK's scan-failure count and device cache are reset, and the
      // device is recorded for later state queries.
      mBluetoothLe.setScanFaildCount(0);
      mBluetoothLe.clearDeviceCache();
      connectDevice = gatt.getDevice();
      // Only the first discovery after flutterConnectDevice answers through nativeConnectDevice,
      // with code 3 and the address in both string slots; later discoveries only update
      // connectDevice.
      if (isConnectDevice) {
        isConnectDevice = false;
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeConnectDevice(3L, connectDevice.getAddress(), connectDevice.getAddress(), unused -> {

          });
        });
      }
    }

    @Override
    public void onDeviceConnectFail(ConnBleException exception) {
      // A pending connect request gets code 4 with the last known address, or empty strings when
      // none exists; a failure with no pending request goes out as a state update of 4.
      if (isConnectDevice) {
        isConnectDevice = false;
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeConnectDevice(4L, connectDevice != null ? connectDevice.getAddress() : "", connectDevice != null ? connectDevice.getAddress() : "", unused -> {

          });
        });
      } else {
        activity.runOnUiThread(() -> {
          nativeBluetoothManager.nativeDeviceStateDidUpdated(4L, unused -> {

          });
        });
      }
    }
  };

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    // Registers for permission results so the location request from flutterScanDevice can resume
    // scanning.
    binding.addRequestPermissionsResultListener(this);
    activity = binding.getActivity();
  }

  /**
   * Empty, so activity keeps pointing at the activity captured in onAttachedToActivity.
   */
  @Override
  public void onDetachedFromActivityForConfigChanges() {
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
  }

  @Override
  public void onDetachedFromActivity() {
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1000, the location request from flutterScanDevice, is handled; a grant
    // starts scan() and a denial shows a toast.
    if (requestCode == 1000) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        scan();
      } else {
        activity.runOnUiThread(() -> {
          Toast.makeText(activity, "请打开位置权限", Toast.LENGTH_SHORT).show();
        });
      }
    }
    // Returning false tells Flutter this listener did not consume the result, so other listeners
    // still see it.
    return false;
  }


  /**
   * Maps device language codes 0 to 13 to Chinese-language name strings; any other code gets the
   * default string.
   */
  private String getLanguage(int code) {
    switch (code) {
      case 0:
        return "英语";
      case 1:
        return "中文";
      case 2:
        return "俄罗斯语";
      case 3:
        return "乌克兰语";
      case 4:
        return "法语";
      case 5:
        return "西班牙语";
      case 6:
        return "葡萄牙语";
      case 7:
        return "德语";
      case 8:
        return "日语";
      case 9:
        return "波兰语";
      case 10:
        return "意大利语";
      case 11:
        return "罗马尼亚";
      case 12:
        return "繁体";
      case 13:
        return "韩语";
      default:
        return "未知";
    }
  }

  /**
   * The SDK's success callback is accepted with no action.
   */
  @Override
  public void setSuccess() {
  }
}
