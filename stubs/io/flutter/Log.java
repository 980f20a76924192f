// Stand-in for the Flutter embedding's io.flutter.Log: hands on to android.util.Log.
package io.flutter;

public final class Log {
  public static void e(String tag, String message) {
    android.util.Log.e(tag, message);
  }
}
