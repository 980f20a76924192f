/*
 * An Android activity that shows Flutter content, taking all behavior unchanged from
 * FlutterActivity.
 */
package com.example.one_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
