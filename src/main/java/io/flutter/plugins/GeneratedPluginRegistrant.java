package io.flutter.plugins;

import androidx.annotation.NonNull;

import com.example.flutter_bracelet_plugin.FlutterBraceletPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/** Registers the app's plugins with the engine that FlutterActivity makes. */
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new FlutterBraceletPlugin());
  }
}
