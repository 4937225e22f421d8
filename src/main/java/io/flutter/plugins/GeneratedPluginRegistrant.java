package io.flutter.plugins;

import app.galtara.GpsLogPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's plug-ins with the Flutter host.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(PluginRegistry registry) {
        GpsLogPlugin.registerWith(registry.registrarFor("app.galtara.GpsLogPlugin"));
    }
}
