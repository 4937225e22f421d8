package com.tellevio.oeamtc.fs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.tellevio.oeamtc.fs.gpslog.GPSTracker;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Plays both ends around the app under Robolectric: the Dart side, which calls the plug-in on its
 * channels, and Android, which starts the activity and the services the app asks for, grants
 * permissions, delivers GPS fixes and names places.
 */
public class DriveHost {

    /** What the Dart side gets back for one call. */
    public static class Answer implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        public void success(Object result) {
            answered = true;
            value = result;
        }

        public void error(String code, String message, Object details) {
            answered = true;
            errorCode = code;
        }

        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return notImplemented ? "not implemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
        }
    }

    /** Android's geocoder: the nearest of the places given by {@link #name}, else none. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        static final Map<LatLng, String> places = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            LatLng nearest = null;
            double best = Double.MAX_VALUE;
            for (LatLng place : places.keySet()) {
                double d = Math.pow(place.latitude - latitude, 2) + Math.pow(place.longitude - longitude, 2);
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest == null) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.GERMAN);
            address.setLocality(places.get(nearest));
            return Collections.singletonList(address);
        }
    }

    public final Application application = RuntimeEnvironment.getApplication();
    public final ActivityController<MainActivity> activityController = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = activityController.get();
    public final BinaryMessenger dart = activity.getBinaryMessenger();
    public final List<Map<?, ?>> positions = new ArrayList<>();
    public final List<Object> logEvents = new ArrayList<>();
    public final ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
    public ServiceController<GPSTracker> service;

    public DriveHost() {
        PlaceNames.places.clear();
        dart.setDartReceiver("oeamtc_gpslog", call -> {
            if (call.method.equals("didUpdatePosition")) {
                positions.add((Map<?, ?>) call.arguments);
            }
        });
        dart.listen("oeamtc_gpslog.events", logEvents::add);
    }

    public Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        dart.invokeMethod("oeamtc_gpslog", method, arguments, answer);
        return answer;
    }

    /** Runs what waits on the main thread until done, for at most 10 seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the map screen that the app asked Android to open, and waits until it has snapped the route. */
    public GMapActivity openRequestedMap() throws InterruptedException {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        GMapActivity map = Robolectric.buildActivity(GMapActivity.class, intent).setup().get();
        await(() -> map.snappedCoordinates != null);
        return map;
    }

    public void grantLocation() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    public static void name(double latitude, double longitude, String name) {
        PlaceNames.places.put(new LatLng(latitude, longitude), name);
    }

    /** Starts recording as the Dart side does, with location granted, and the service it asked for. */
    public GPSTracker startTracker() {
        grantLocation();
        assertEquals(true, call("startVelleRenTracker", null).value);
        return startRequestedService();
    }

    /** Starts the service that the app asked Android to start, and lists it as running. */
    public GPSTracker startRequestedService() {
        Intent intent = shadowOf(application).getNextStartedService();
        service = Robolectric.buildService(GPSTracker.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(application, GPSTracker.class);
        shadowOf(activityManager).setServices(Collections.singletonList(info));
        return service.get();
    }

    /** Destroys the service once the app asked Android to stop it, and lists it no more. */
    public Intent stopRequestedService() {
        Intent intent = shadowOf(application).getNextStoppedService();
        if (intent != null) {
            service.destroy();
            shadowOf(activityManager).setServices(Collections.emptyList());
        }
        return intent;
    }

    /** A GPS fix taken ageMillis ago, delivered by the location manager two seconds after the last. */
    public void fix(double latitude, double longitude, float accuracy, long ageMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
