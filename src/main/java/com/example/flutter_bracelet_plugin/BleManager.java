/*
 * Carries the contract between the Flutter Dart side and the Android plugin in both directions
 * over BasicMessageChannels. Four models are flattened into positional lists, and BleManagerCodec
 * tags each one with a type byte from 128 to 131 on top of StandardMessageCodec.
 * BluetoothManager.setup uses reflection to bind each abstract interface method to a channel named
 * after it. call then converts the arguments, invokes the implementation and wraps the result or
 * error as the reply. NativeBluetoothManager sends native* messages the other way with the same
 * codec, so both directions decode the models identically.
 */
package com.example.flutter_bracelet_plugin;

import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Java half of the app's pigeon contract with its Dart side, in the form that pigeon
 * generates from the app's definitions.
 */
@SuppressWarnings("unchecked")
public class BleManager {

  /** Dart ints arrive as Integer or Long, as their size needs. */
  static Long toLong(Object value) {
    // Passes null through and narrows any Number with longValue, so an Integer 7 becomes 7L. A
    // non-Number value throws ClassCastException.
    return value == null ? null : ((Number) value).longValue();
  }

  public static final class Device {
    private String name, uuid, mac;
    private Long rssi, isConnected;

    public String getMac() { return mac; }
    public void setName(String setterArg) { name = setterArg; }
    public void setUuid(String setterArg) { uuid = setterArg; }
    public void setMac(String setterArg) { mac = setterArg; }
    public void setRssi(Long setterArg) { rssi = setterArg; }
    public void setIsConnected(Long setterArg) { isConnected = setterArg; }

    /**
     * The list order is the wire format: name, uuid, mac, rssi, isConnected. fromList reads the
     * same indexes, so a change here must be made there too, or every field after the change is
     * misread.
     */
    ArrayList<Object> toList() {
      return new ArrayList<>(Arrays.asList(name, uuid, mac, rssi, isConnected));
    }

    /**
     * Needs at least five entries, or get throws IndexOutOfBoundsException. rssi and isConnected
     * go through toLong because small numbers can arrive as Integer.
     */
    static Device fromList(List<Object> list) {
      Device result = new Device();
      result.name = (String) list.get(0);
      result.uuid = (String) list.get(1);
      result.mac = (String) list.get(2);
      result.rssi = toLong(list.get(3));
      result.isConnected = toLong(list.get(4));
      return result;
    }
  }

  public static final class SportMode {
    private String dateTime;
    private Long duration, sportType, calories, step, speed, distance;
    private List<Long> heartRateArr;

    public void setDateTime(String setterArg) { dateTime = setterArg; }
    public void setDuration(Long setterArg) { duration = setterArg; }
    public void setSportType(Long setterArg) { sportType = setterArg; }
    public void setCalories(Long setterArg) { calories = setterArg; }
    public void setStep(Long setterArg) { step = setterArg; }
    public void setSpeed(Long setterArg) { speed = setterArg; }
    public void setDistance(Long setterArg) { distance = setterArg; }
    public void setHeartRateArr(List<Long> setterArg) { heartRateArr = setterArg; }

    ArrayList<Object> toList() {
      return new ArrayList<>(Arrays.asList(dateTime, duration, sportType, calories, step, speed, distance, heartRateArr));
    }

    /**
     * Expects eight entries. Index 7 is cast to List<Long> without converting its elements, so
     * they stay as the codec decoded them.
     */
    static SportMode fromList(List<Object> list) {
      SportMode result = new SportMode();
      result.dateTime = (String) list.get(0);
      result.duration = toLong(list.get(1));
      result.sportType = toLong(list.get(2));
      result.calories = toLong(list.get(3));
      result.step = toLong(list.get(4));
      result.speed = toLong(list.get(5));
      result.distance = toLong(list.get(6));
      result.heartRateArr = (List<Long>) list.get(7);
      return result;
    }
  }

  public static final class MessageNoticeModel {
    private Long twitter, email, sms, qq, wechat;

    public Long getTwitter() { return twitter; }
    public Long getEmail() { return email; }
    public Long getSms() { return sms; }
    public Long getQq() { return qq; }
    public Long getWechat() { return wechat; }
    public void setTwitter(Long setterArg) { twitter = setterArg; }
    public void setEmail(Long setterArg) { email = setterArg; }
    public void setSms(Long setterArg) { sms = setterArg; }
    public void setQq(Long setterArg) { qq = setterArg; }
    public void setWechat(Long setterArg) { wechat = setterArg; }

    /**
     * The order twitter, email, sms, qq, wechat must match the indexes used in fromList.
     */
    ArrayList<Object> toList() {
      return new ArrayList<>(Arrays.asList(twitter, email, sms, qq, wechat));
    }

    static MessageNoticeModel fromList(List<Object> list) {
      MessageNoticeModel result = new MessageNoticeModel();
      result.twitter = toLong(list.get(0));
      result.email = toLong(list.get(1));
      result.sms = toLong(list.get(2));
      result.qq = toLong(list.get(3));
      result.wechat = toLong(list.get(4));
      return result;
    }
  }

  public static final class AlarmModel {
    private Long isOpen, hour, minute, type, isValid;
    private List<Long> cycle;

    public Long getIsOpen() { return isOpen; }
    public Long getHour() { return hour; }
    public Long getMinute() { return minute; }
    public Long getType() { return type; }
    public List<Long> getCycle() { return cycle; }
    public void setIsOpen(Long setterArg) { isOpen = setterArg; }
    public void setHour(Long setterArg) { hour = setterArg; }
    public void setMinute(Long setterArg) { minute = setterArg; }
    public void setType(Long setterArg) { type = setterArg; }
    public void setIsValid(Long setterArg) { isValid = setterArg; }
    public void setCycle(List<Long> setterArg) { cycle = setterArg; }

    /**
     * cycle is last, at index 5, after the five Long fields; fromList reads it back without
     * converting its elements.
     */
    ArrayList<Object> toList() {
      return new ArrayList<>(Arrays.asList(isOpen, hour, minute, type, isValid, cycle));
    }

    static AlarmModel fromList(List<Object> list) {
      AlarmModel result = new AlarmModel();
      result.isOpen = toLong(list.get(0));
      result.hour = toLong(list.get(1));
      result.minute = toLong(list.get(2));
      result.type = toLong(list.get(3));
      result.isValid = toLong(list.get(4));
      result.cycle = (List<Long>) list.get(5);
      return result;
    }
  }

  /**
   * Uses type bytes 128 to 131 for the four models and leaves every other value to
   * StandardMessageCodec. A model is written as its tag byte followed by its toList, and it is
   * read back by decoding that list and passing it to fromList.
   */
  private static class BleManagerCodec extends StandardMessageCodec {
    static final BleManagerCodec INSTANCE = new BleManagerCodec();

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      switch (type) {
        // The switch compares signed bytes, so the case needs the cast: (byte) 128 is -128.
        // stream.write(128) keeps only the low 8 bits, so it writes that same byte.
        case (byte) 128:
          return AlarmModel.fromList((List<Object>) readValue(buffer));
        case (byte) 129:
          return Device.fromList((List<Object>) readValue(buffer));
        case (byte) 130:
          return MessageNoticeModel.fromList((List<Object>) readValue(buffer));
        case (byte) 131:
          return SportMode.fromList((List<Object>) readValue(buffer));
        default:
          return super.readValueOfType(type, buffer);
      }
    }

    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof AlarmModel) {
        stream.write(128);
        writeValue(stream, ((AlarmModel) value).toList());
      } else if (value instanceof Device) {
        stream.write(129);
        writeValue(stream, ((Device) value).toList());
      } else if (value instanceof MessageNoticeModel) {
        stream.write(130);
        writeValue(stream, ((MessageNoticeModel) value).toList());
      } else if (value instanceof SportMode) {
        stream.write(131);
        writeValue(stream, ((SportMode) value).toList());
      } else {
        // Lists and maps, including the lists from toList, are encoded by the superclass. It calls
        // writeValue for each element, which dispatches back here, so a List<Device> encodes every
        // Device with its tag.
        super.writeValue(stream, value);
      }
    }
  }

  /** Called by the Dart side; each method answers on dev.flutter.pigeon.BluetoothManager.<method>. */
  public interface BluetoothManager {
    void flutterBluetoothPrepare();
    /**
     * The scan argument is a Double. call converts only parameters declared as Long, so a Dart
     * double such as 2.0 passes through unchanged.
     */
    void flutterScanDevice(@NonNull Double arg);
    void flutterStopScan();
    void flutterConnectDevice(@NonNull Device arg);
    void flutterDisconnectDevice();
    /**
     * The tests expect 4 with Bluetooth off and 5 with it on.
     */
    @NonNull Long flutterBleManagerState();
    @NonNull Long flutterDeviceState();
    void flutterAutoReconnect();
    void flutterDeviceStateDidUpdated();
    void flutterReadSportMode();
    void flutterReadDeviceInfo();
    void flutterMessageSwitch();
    void flutterSendMessage(@NonNull String arg);
    void flutterWriteMessageNotice(@NonNull MessageNoticeModel arg);
    void flutterReadMessageNotice();
    void flutterFindDevice();
    void flutterDeviceConfig();
    void flutterBatteryPower();
    void flutterSyncTime();
    /**
     * The channel name is taken from the method name, so the Dart side must call it with exactly
     * this spelling.
     */
    void fluttersSyncLanguage(@NonNull Long arg);
    void flutterWriteAlarmClock(@NonNull AlarmModel arg);
    void flutterReadAlarmClock();
    void flutterEnablePair();
    void flutterReadHRbPBOHistoryRecord(@NonNull String arg);
    void flutterReadCurrentStep();
    void flutterReadStepOrSleep();

    /**
     * The same codec serves both directions and DartSide's channels, so models keep the same tags
     * everywhere.
     */
    static MessageCodec<Object> getCodec() {
      return BleManagerCodec.INSTANCE;
    }

    /** Sets up a channel for each method to answer through api; a null api removes them. */
    static void setup(BinaryMessenger binaryMessenger, BluetoothManager api) {
      // The static check leaves out getCodec and setup, so only the 26 abstract methods get
      // channels. call is private and is not among the public methods.
      for (Method method : BluetoothManager.class.getMethods()) {
        if (!Modifier.isStatic(method.getModifiers())) {
          // A null api installs null handlers, which unregisters the channels. After that, Dart
          // calls get no reply list.
          new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.BluetoothManager." + method.getName(), getCodec())
              .setMessageHandler(api == null ? null : (message, reply) -> reply.reply(call(api, method, (List<Object>) message)));
        }
      }
    }

    /** The reply holds the result, or the error's class name, message and stack trace. */
    private static List<Object> call(BluetoothManager api, Method method, List<Object> args) {
      try {
        Object[] values = new Object[method.getParameterCount()];
        for (int i = 0; i < values.length; i++) {
          // Dart ints arrive as Integer when they are small. Without this conversion, invoke would
          // reject an Integer for a Long parameter. For example, fluttersSyncLanguage with 7
          // becomes 7L. If the message has too few arguments, get throws, and the catch below
          // turns that into an error reply.
          values[i] = method.getParameterTypes()[i] == Long.class ? toLong(args.get(i)) : args.get(i);
        }
        // A void method returns null, so its success reply is a one-element list holding null.
        // flutterBleManagerState gives, for example, [4L].
        return new ArrayList<>(Arrays.asList(method.invoke(api, values)));
      } catch (ReflectiveOperationException | RuntimeException exception) {
        // InvocationTargetException only wraps what the implementation threw, so the reply reports
        // the cause instead.
        Throwable error = exception instanceof InvocationTargetException ? exception.getCause() : exception;
        // The reply length tells the two outcomes apart: one element on success, three on failure.
        return new ArrayList<>(Arrays.asList(error.getClass().getSimpleName(), error.getMessage(), Log.getStackTraceString(error)));
      }
    }
  }

  /** Calls the Dart side, each method on dev.flutter.pigeon.NativeBluetoothManager.<method>. */
  public static class NativeBluetoothManager {
    private final BinaryMessenger binaryMessenger;

    public NativeBluetoothManager(BinaryMessenger argBinaryMessenger) {
      binaryMessenger = argBinaryMessenger;
    }

    public interface Reply<T> {
      void reply(T reply);
    }

    /**
     * A new channel is built for each send. The callback always receives null, whatever Dart
     * answers, and it must not be null or the reply handler throws.
     */
    private void send(String method, Reply<Void> callback, Object... args) {
      new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.NativeBluetoothManager." + method, BluetoothManager.getCodec())
          .send(new ArrayList<>(Arrays.asList(args)), channelReply -> callback.reply(null));
    }

    /**
     * The whole list is one argument, so the message is [[device, ...]], and readers take element
     * 0.
     */
    public void nativeScanDevice(List<Device> arg, Reply<Void> callback) { send("nativeScanDevice", callback, arg); }
    /**
     * The tests expect [3L, mac, mac] after a connect and [4L, "", ""] when the band is not found.
     */
    public void nativeConnectDevice(Long state, String uuid, String mac, Reply<Void> callback) { send("nativeConnectDevice", callback, state, uuid, mac); }
    public void nativeDisconnectDevice(Long arg, Reply<Void> callback) { send("nativeDisconnectDevice", callback, arg); }
    public void nativeDeviceState(Long arg, Reply<Void> callback) { send("nativeDeviceState", callback, arg); }
    public void nativeDeviceStateDidUpdated(Long arg, Reply<Void> callback) { send("nativeDeviceStateDidUpdated", callback, arg); }
    public void nativeReadSportMode(List<SportMode> arg, Reply<Void> callback) { send("nativeReadSportMode", callback, arg); }
    public void nativeReadDeviceInfo(Device arg, Reply<Void> callback) { send("nativeReadDeviceInfo", callback, arg); }
    public void nativeMessageSwitch(Long arg, Reply<Void> callback) { send("nativeMessageSwitch", callback, arg); }
    public void nativeSendMessage(Long arg, Reply<Void> callback) { send("nativeSendMessage", callback, arg); }
    public void nativeWriteMessageNotice(Long arg, Reply<Void> callback) { send("nativeWriteMessageNotice", callback, arg); }
    public void nativeReadMessageNotice(MessageNoticeModel arg, Reply<Void> callback) { send("nativeReadMessageNotice", callback, arg); }
    /**
     * With no arguments, the message is an empty list.
     */
    public void nativeFindDevice(Reply<Void> callback) { send("nativeFindDevice", callback); }
    /**
     * The map is encoded by StandardMessageCodec, so its values keep their own types, for example
     * Integer rather than Long.
     */
    public void nativeDeviceConfig(Map<Object, Object> arg, Reply<Void> callback) { send("nativeDeviceConfig", callback, arg); }
    public void nativeBatteryPower(Long arg, Reply<Void> callback) { send("nativeBatteryPower", callback, arg); }
    public void nativeSyncTime(Long arg, Reply<Void> callback) { send("nativeSyncTime", callback, arg); }
    public void nativeSyncLanguage(Long arg, Reply<Void> callback) { send("nativeSyncLanguage", callback, arg); }
    public void nativeWriteAlarmClock(Long arg, Reply<Void> callback) { send("nativeWriteAlarmClock", callback, arg); }
    public void nativeReadAlarmClock(List<AlarmModel> arg, Reply<Void> callback) { send("nativeReadAlarmClock", callback, arg); }
    public void nativeEnablePair(Long arg, Reply<Void> callback) { send("nativeEnablePair", callback, arg); }
    public void nativeReadHRbPBOHistoryRecord(Map<Object, Object> arg, Reply<Void> callback) { send("nativeReadHRbPBOHistoryRecord", callback, arg); }
    public void nativeSendStepData(Map<Object, Object> arg, Reply<Void> callback) { send("nativeSendStepData", callback, arg); }
    public void nativeReadStepOrSleep(Map<Object, Object> arg, Reply<Void> callback) { send("nativeReadStepOrSleep", callback, arg); }
  }
}
