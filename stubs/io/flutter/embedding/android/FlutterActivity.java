package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter host activity (the Flutter embedding is not served here); no Dart
 * engine runs. onCreate hands the app's GeneratedPluginRegistrant a registry whose registrars give
 * this activity, its context and the one messenger, on which the Dart side (the example, the
 * tests) talks to the plug-ins. Permission results and the view's destruction go on to the
 * listeners that the plug-ins added.
 */
public class FlutterActivity extends Activity implements PluginRegistry {

    private final BinaryMessenger messenger = new BinaryMessenger();
    private final FlutterNativeView nativeView = new FlutterNativeView();
    private final List<RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private final List<ViewDestroyListener> viewDestroyListeners = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneratedPluginRegistrant.registerWith(this);
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        return new Registrar() {
            public Activity activity() {
                return FlutterActivity.this;
            }

            public Context context() {
                return getApplicationContext();
            }

            public BinaryMessenger messenger() {
                return messenger;
            }

            public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                permissionListeners.add(listener);
            }

            public void addViewDestroyListener(ViewDestroyListener listener) {
                viewDestroyListeners.add(listener);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (RequestPermissionsResultListener listener : permissionListeners) {
            if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (ViewDestroyListener listener : viewDestroyListeners) {
            listener.onViewDestroy(nativeView);
        }
        super.onDestroy();
    }
}
