package com.example.flutter_bracelet_plugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import bracelet.Bracelet;

/**
 * The app's start, run by hand with `mvn test -Dtest=Example`: one band in range, and the Dart
 * side scanning, connecting and reading the battery. Prints each native* call that comes back.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class Example {
  @Test
  public void run() {
    DartSide dart = new DartSide();
    dart.bluetooth(true);
    Bracelet band = dart.band("Band 7", "C4:7F:51:2A:10:0B", -58);
    band.power = 86;
    dart.grantLocation();
    dart.call("flutterBluetoothPrepare");
    dart.call("flutterDeviceStateDidUpdated");
    dart.call("flutterScanDevice", 2.0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    List<Object> found = dart.last("nativeScanDevice");
    BleManager.Device first = ((List<BleManager.Device>) found.get(0)).get(0);
    dart.call("flutterConnectDevice", first);
    dart.call("flutterBatteryPower");
    dart.calls.forEach((method, calls) -> calls.forEach(args -> System.out.println(method + " " + print(args))));
  }

  private static String print(List<Object> args) {
    StringBuilder text = new StringBuilder();
    for (Object arg : args) {
      text.append(arg instanceof List ? print((List<Object>) arg) : arg instanceof BleManager.Device ? ((BleManager.Device) arg).toList() : arg).append(' ');
    }
    return text.toString();
  }
}
