/*
 * Hosts the Flutter UI with FlutterActivity's default behaviour, adding nothing.
 */
package com.tellevio.oeamtc.fs;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
