package io.flutter.view;

/**
 * Stand-in for the Flutter embedding's native view (not served here); no Dart engine runs.
 */
public class FlutterNativeView {
}
