/*
 * Android foreground service that records a location track for at most twelve hours. onCreate
 * opens a CoordinateDb, registers the service itself as location listener through getLocation,
 * schedules a delayed stop message and posts the foreground notification. Each fix then reaches
 * onLocationChanged, which drops stale or inaccurate fixes, stores accepted ones, adds them to a
 * running distance and publishes that distance through VelleRenNotifier. onDestroy removes the
 * listener, reports the Stopped state and logs duration, position counts and average accuracy as
 * metrics.
 */
package com.tellevio.oeamtc.fs.gpslog;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.tellevio.oeamtc.fs.flutter.oeamtc_gpslog.R;
import com.google.android.gms.maps.model.LatLng;

import app.velleren.CoordinateDb;
import app.velleren.VelleRenNotifier;
import app.velleren.VelleRenStatus;
import app.gpslog.plugin.core.util.AppLog;
import app.gpslog.plugin.core.util.NotificationChannels;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPSTracker extends Service implements LocationListener {

    public static final Logger logger = LoggerFactory.getLogger(GPSTracker.class);
    public static final String logTag = GPSTracker.class.getName();

    /**
     * Application context set in onCreate. getLocation and onProviderDisabled rely on it, so
     * neither may run before onCreate.
     */
    public Context context;

    // The minimum distance to change Updates in meters
    public static long minDistanceMeters = 100;

    // The minimum time between updates in milliseconds
    public static long minTimeMillis = 1000; // 1 second

    // Declaring a Location Manager
    public LocationManager locationManager;

    // Flag for GPS status
    public boolean gpsEnabled = false;

    // Flag for network status
    public boolean networkEnabled = false;

    // Last known location obtained in getLocation()
    public Location currentLocation;

    // Previously accepted position, used to sum up the distance
    public Location lastLocation;

    // Track data
    public Date startTime = null;
    public Date endTime = null;
    /**
     * Count the fixes accepted and rejected by the accuracy check in onLocationChanged. Stale
     * fixes are counted in neither.
     */
    public int goodPositions = 0;
    public int badPositions = 0;
    /**
     * Sum of the accuracy of every fix that passed the age check, accepted or not. onDestroy uses
     * it for the reported average.
     */
    public float accuracySum = 0;
    /**
     * Meters summed between consecutive accepted fixes. It is reset to 0 in onDestroy after the
     * final status has been sent.
     */
    public double distanceMeters = 0;

    public String notificationServiceName;

    public NotificationManager notificationManager;

    // Stops the tracking once the delayed stop message arrives
    public Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 1 is the timed stop posted in onCreate. It unregisters the listener and then
            // stops the service.
            if (msg.what == 1) {
                stopLocationUpdates();
                stopSelf();
            }
        }
    };

    /**
     * Opened in onCreate before the listener is registered, because every accepted fix is inserted
     * into it.
     */
    public CoordinateDb trackRecorder;


    /**
     * Looks up the application's label resource id and returns its string, which is used as the
     * notification title.
     */
    public static String getAppName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    /**
     * Returns null without changing any state when fine location permission is missing. Otherwise
     * it returns currentLocation, which can still be null if the chosen provider has no last known
     * fix.
     */
    public Location getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppLog.warn("getLocation", "Has no ACCESS_FINE_LOCATION permission. panic.");

            return null;
        }
        try {

            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS is preferred, and the network provider is used only when GPS is disabled. With
            // neither enabled, nothing is registered.
            if (!gpsEnabled && !networkEnabled) {
                // no network provider enabled
                AppLog.warn("getLocation", "GPS not enabled, and network is not enabled.");

            } else {

                if (gpsEnabled) {

                    AppLog.debug("getLocation", "gps is enabled. location: " + currentLocation);

                    // On GPS, updates are requested only while no location is cached. The network
                    // branch has no such check and registers on every call.
                    if (currentLocation == null) {

                        // Registers this service as listener with the static time and distance
                        // thresholds, so fixes flow into onLocationChanged.
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceMeters, this);
                        AppLog.debug("GPS", "GPS data available");

                        if (locationManager != null) {

                            currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }

                } else if (networkEnabled) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, minDistanceMeters, this);
                    AppLog.debug("Network", "Network local data available");

                    if (locationManager != null) {

                        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
            }



        } catch (Exception e) {
            // Any failure is only printed, and the method then returns whatever location was
            // cached before.
            e.printStackTrace();
        }

        return currentLocation;
    }


    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopLocationUpdates() {
        // locationManager is set only after getLocation has passed the permission check, so it can
        // still be null here.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Returning null makes this a start-only service that clients cannot bind to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        AppLog.trace(logTag+".onCreate");

        startTime = new Date();

        context = getApplicationContext();



        trackRecorder = new CoordinateDb(this);
        trackRecorder.open();


        // The return value is ignored here. Only the listener registration and the cached location
        // matter.
        getLocation();


        notificationServiceName = Context.NOTIFICATION_SERVICE;
        notificationManager = (NotificationManager) getSystemService(notificationServiceName);

        // 1000*60*12*60 ms is 43,200,000 ms, or 12 hours. After that, stopHandler ends the
        // recording unless onDestroy has removed the message first.
        stopHandler.sendEmptyMessageDelayed(1, 1000 * 60 * 12 * 60);



            int icon = R.drawable.ic_stat_name;
            long when = System.currentTimeMillis();



        Notification notification = new Notification(icon, "GPSLOG", when);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        String contentTitle = getAppName(context);
        String contentText = "GPS Daten werden aufgezeichnet";
        Intent notificationIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);


        // The notification uses the channel id from NotificationChannels and opens the app's
        // launch activity when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NotificationChannels.getInstance().getChannelId(context));
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_name);


        builder.setWhen(when);
        builder.setTicker("GPSLOG");
        builder.setOngoing(false);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);


        Notification n = builder.build();
        AppLog.debug(logTag + ".onStartComment", "notify");
        AppLog.metric("recordGpsStarted", "started", 0);
        // Id 1 ties this foreground notification to the cancel(1) call in onDestroy.
        startForeground(1,n);


        super.onCreate();

    }

    @Override
    public void onDestroy() {
        // The listener and the pending stop message are removed first, so neither a fix nor the
        // timed stop reaches the service once it is torn down.
        stopLocationUpdates();
        stopHandler.removeMessages(1);
        // Stopped is published with the final distance before distanceMeters is reset below.
        VelleRenNotifier.INSTANCE.notifyStatus(new VelleRenStatus(distanceMeters, VelleRenStatus.VelleRenState.Stopped));
        lastLocation = null;
        distanceMeters = 0;


        if (notificationManager != null) {
            notificationManager.cancel(1);
        } else {
            AppLog.warn(logTag+".onDestroy", "notificationManager was null");
        }

        endTime = new Date();

        if (startTime != null && endTime != null) {

            // Duration in whole seconds, rounded up. For example, 1,500 ms gives ceil(1.5) = 2.
            long duration = (long)Math.ceil((endTime.getTime()-startTime.getTime())/1000.0d);

            Log.d(logTag, "duration:" + duration);
            AppLog.metricLong("recordGpsDuration", "",duration);
        }
        AppLog.metric("recordGpsAmountPositions", "good",goodPositions);
        AppLog.metric("recordGpsAmountPositions", "bad",badPositions);

        // The average covers good and bad fixes and is truncated to int. For example, accuracies
        // 10 and 90 give 100 / 2 = 50, and with no fixes 0 is reported instead of dividing by
        // zero.
        AppLog.metric("recordGpsAverageAccuracy", "",goodPositions+badPositions > 0 ? (int)(accuracySum / (goodPositions+badPositions) ) : 0);

        super.onDestroy();

    }

    @Override
    public void onLocationChanged(Location location) {
        try {

            // Fixes timestamped more than 30,000 ms behind the device clock are dropped before any
            // counter or sum changes.
            if (location.getTime() < System.currentTimeMillis()-30000) {
                AppLog.debug(logTag, "Ignoring coordinates, too old.");
                return;
            }

            accuracySum += location.getAccuracy();

            // Only fixes with an accuracy radius under 66 m are kept. A 70 m fix, for example,
            // counts as bad and is neither stored nor added to the distance.
            if (location.getAccuracy() < 66) {

                // The first accepted fix only sets lastLocation. Each later one adds its distance
                // from the previous accepted fix, so two fixes 40 m apart add 40.
                if (lastLocation != null) {
                    distanceMeters += location.distanceTo(lastLocation);
                }
                lastLocation = location;

                trackRecorder.insertLatLng(new LatLng(location.getLatitude(), location.getLongitude()));




                Log.d(getPackageName(), "Accuracy= " + location.getAccuracy());

                goodPositions++;
            } else {

                AppLog.debug(logTag, "Ignoring coordinate, because accuracy is too low.");
                badPositions++;
            }

            // Running is sent for every fresh fix, including rejected ones, which carry an
            // unchanged distance.
            VelleRenNotifier.INSTANCE.notifyStatus(new VelleRenStatus(distanceMeters, VelleRenStatus.VelleRenState.Running));

        } catch (Exception e) {
            // Errors are logged and swallowed, so an exception for one fix does not propagate out
            // of the listener callback.
            AppLog.error(logTag, e.getMessage(), e);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Shown for whichever provider is disabled, with the same text for the network provider as
        // for GPS.
        Toast toast = Toast.makeText(context, "GPS Deaktiviert", Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onProviderEnabled(String provider) {

    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLog.trace(logTag+".onStartCommand");


        // Without fine location permission, the system is asked to redeliver the intent on
        // restart. Otherwise START_STICKY restarts the service without it. Tracking itself is set
        // up in onCreate, not here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return START_REDELIVER_INTENT;
        }

        return START_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the two unavailable states report Error, each with the current distance. AVAILABLE
        // sends nothing, so Error stays until the next fresh fix sends Running.
        switch (status) {
            case LocationProvider.AVAILABLE:
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE: {
                logger.info("LocationProvider.TEMPORARILY_UNAVAILABLE " + extras);
                VelleRenNotifier.INSTANCE.notifyStatus(new VelleRenStatus(distanceMeters, VelleRenStatus.VelleRenState.Error));
                break;
            }
            case LocationProvider.OUT_OF_SERVICE: {
                logger.info("LocationProvider.OUT_OF_SERVICE " + extras);
                VelleRenNotifier.INSTANCE.notifyStatus(new VelleRenStatus(distanceMeters, VelleRenStatus.VelleRenState.Error));
                break;
            }
        }
    }
}
