package com.example.flutter_bracelet_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.example.one_app.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bracelet.Bracelet;
import com.jaltania.bluetooth.zhjbluetoothsdk.ble.bluetooth.BluetoothLe;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Plays the app's Dart side: starts MainActivity as the app does, calls the plugin over the
 * engine's DartExecutor with BleManager's codec, and keeps each native* call that comes back.
 */
@SuppressWarnings("unchecked")
class DartSide {
  final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class);
  final MainActivity activity;
  final DartExecutor dart;
  /** The arguments of each native* call, by method, in the order they came. */
  final Map<String, List<List<Object>>> calls = new LinkedHashMap<>();

  DartSide() {
    // The SDK's BluetoothLe is shared: a band that an earlier run left connected is let go.
    BluetoothLe.getDefault().close();
    Bracelet.inRange.clear();
    activity = app.setup().get();
    dart = activity.getFlutterEngine().getDartExecutor();
    for (Method method : BleManager.NativeBluetoothManager.class.getDeclaredMethods()) {
      if (method.getName().startsWith("native")) {
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.NativeBluetoothManager." + method.getName(), BleManager.BluetoothManager.getCodec())
            .setMessageHandler((message, reply) -> {
              calls.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add((List<Object>) message);
              reply.reply(null);
            });
      }
    }
  }

  /** Calls a BluetoothManager method, lets the main looper run, and gives the plugin's reply. */
  List<Object> call(String method, Object... args) {
    List<Object>[] reply = new List[1];
    new BasicMessageChannel<>(dart, "dev.flutter.pigeon.BluetoothManager." + method, BleManager.BluetoothManager.getCodec())
        .send(new ArrayList<>(Arrays.asList(args)), answer -> reply[0] = (List<Object>) answer);
    shadowOf(Looper.getMainLooper()).idle();
    return reply[0];
  }

  /** The arguments of the last call of a native* method, or null. */
  List<Object> last(String method) {
    List<List<Object>> made = calls.get(method);
    return made == null ? null : made.get(made.size() - 1);
  }

  void bluetooth(boolean on) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
  }

  /** Puts a band in range, known to the phone's adapter under its name and MAC. */
  Bracelet band(String name, String mac, int rssi) {
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    shadowOf(device).setName(name);
    Bracelet band = new Bracelet(device, rssi);
    Bracelet.inRange.add(band);
    return band;
  }

  void grantLocation() {
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /** Connects to a band as the app does. */
  void connect(String mac) {
    BleManager.Device device = new BleManager.Device();
    device.setMac(mac);
    call("flutterBluetoothPrepare");
    call("flutterDeviceStateDidUpdated");
    call("flutterConnectDevice", device);
  }
}
