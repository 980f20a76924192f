// Stand-in for the Flutter embedding's ActivityPluginBinding.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

/**
 * Unlike the real binding, this one gives no way to remove a permissions listener.
 */
public interface ActivityPluginBinding {
  Activity getActivity();

  void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);
}
