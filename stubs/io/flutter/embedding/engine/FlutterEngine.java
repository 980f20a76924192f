// Stand-in for the Flutter embedding's FlutterEngine: holds the plugins and the Dart side's
// messenger, and hands the activity's events on to the plugins.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
  private final DartExecutor dartExecutor = new DartExecutor();
  private final List<FlutterPlugin> plugins = new ArrayList<>();
  private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
  private final FlutterPlugin.FlutterPluginBinding pluginBinding;

  /**
   * The real constructor also loads and attaches the native engine; this one only builds the
   * plugin binding from the application context and messenger.
   */
  public FlutterEngine(Context context) {
    pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  /**
   * Unlike the real registry, this adds a plugin of an already added class again, and a plugin
   * added after attachToActivity never gets onAttachedToActivity.
   */
  public PluginRegistry getPlugins() {
    return plugin -> {
      plugins.add(plugin);
      plugin.onAttachedToEngine(pluginBinding);
    };
  }

  public void attachToActivity(Activity activity) {
    ActivityPluginBinding binding = new ActivityPluginBinding() {
      @Override
      public Activity getActivity() {
        return activity;
      }

      @Override
      public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
      }
    };
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onAttachedToActivity(binding);
      }
    }
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (RequestPermissionsResultListener listener : permissionListeners) {
      listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /** Detaches every plugin from the activity, then from the engine. */
  public void destroy() {
    for (FlutterPlugin plugin : plugins) {
      if (plugin instanceof ActivityAware) {
        ((ActivityAware) plugin).onDetachedFromActivity();
      }
      plugin.onDetachedFromEngine(pluginBinding);
    }
    plugins.clear();
    permissionListeners.clear();
  }
}
