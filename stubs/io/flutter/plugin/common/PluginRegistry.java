package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;

import io.flutter.view.FlutterNativeView;

/**
 * Stand-in for the Flutter embedding's plug-in registry (not served here): the host hands each
 * plug-in a Registrar.
 */
public interface PluginRegistry {

    Registrar registrarFor(String pluginKey);

    interface Registrar {
        Activity activity();

        Context context();

        BinaryMessenger messenger();

        void addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

        void addViewDestroyListener(ViewDestroyListener listener);
    }

    interface RequestPermissionsResultListener {
        /** True claims the result, so no later listener gets it. */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface ViewDestroyListener {
        boolean onViewDestroy(FlutterNativeView view);
    }
}
