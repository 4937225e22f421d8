package app.velleren;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import app.tracking.VelleRenStorage;
import app.tracking.ErrorLogger;

import com.tellevio.oeamtc.fs.GMapActivity;
import com.tellevio.oeamtc.fs.gpslog.GPSTracker;
import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main entry point for getting drive logger information.
 *
 * Usage: 1. At the start of a drive, call the startLogging() method.
 * 2. At the end of the route, call the stopLogging() method.
 *
 *
 */
public class DriveLogger {

    public static final Logger LOG = LoggerFactory.getLogger(DriveLogger.class);

    public static final String TAG = DriveLogger.class.getName();

    /** the current activity */
    public Activity activity;

    /** geocoder to determine address names from coordinates */
    public Geocoder geocoder;

    /** handler to which the log finish event is sent upon completion */
    public VelleRenFinishListener resultHandler;

    /** the coordinates logged by the driver along the route */
    public List<LatLng> routePoints;

    /** the coordinates logged by the driver along the route, sampled down to about 19 entries */
    public List<LatLng> sampledPoints = null;



    /**
     * the waypoint information on each route point consists of the keys
     * "start" "mid" "end" and value of their geo coded name
     */
    public Map<String, String> waypoints = null;


    /** used to record errors */
    public ErrorLogger errorLogger;


    /** used for backing up coordinates */
    public CoordinateDb pointStorage;


    /** used to log analytics events */
    public VelleRenStorage eventTracker;





    /**
     * Create a new instance with the given activity
     * and the geocoder which is used to determine address names from coordinate
     * @param activity the activity which established the location context
     * @param resultHandler notified on successful completion of the drive log
     */
    public DriveLogger(Activity activity, VelleRenFinishListener resultHandler, VelleRenStorage eventTracker) {

        this.activity = activity;
        this.eventTracker = eventTracker;
        errorLogger = new ErrorLogger(this.eventTracker);

        // used for backing up coordinates
        pointStorage = new CoordinateDb(activity);
        pointStorage.open();

        new ConnectionChecker(activity);

        this.resultHandler = resultHandler;


        // The default locale decides the language of the locality names returned by reverse
        // geocoding.
        this.geocoder = new Geocoder(activity, Locale.getDefault());
    }

    /**
     * Convert a stack trace into a string.  This might be handy for logging caught exceptions.
     * @param e the exception to convert to a stack trace string
     * @return a string containing the stack trace
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter( writer );
        e.printStackTrace( printWriter );
        return writer.toString();
    }


    /**
     * Creates a json object with the route points given and information about the waypoints.
     * The structure is
     * {
     *   "Coordinates": [
     *     { "lat", <double>, "lng": <double> },
     *     ...
     *   ],
     *   "Waypoints": {
     *     "start": <String>,
     *     "mid": <String>,
     *     "end": <String>
     *   }
     * }
     * @param routePoints - the list of route points as a latitude/longitude table
     * @return a json object with the route coordinates and way point information
     */
    public Map<String, Object> buildJson(List<LatLng> routePoints, Map<String, String> waypoints) {

        // Returns plain maps and lists, not a serialized string. waypoints must be non-null;
        // missing keys become null values.
        Map<String, Object> routeJson = new HashMap<String, Object>();

        // add coordinates
        List<Map<String, Object>> jcoordinates = new ArrayList<>();
        Log.i(TAG, String.format("Found %d coordinates to encode to json.", routePoints.size()));
        for (LatLng entry: routePoints) {

            // a single coordinate
            Map<String, Object> latlng = new HashMap<>();
            latlng.put("lat", entry.latitude);
            latlng.put("lng", entry.longitude);
            jcoordinates.add(latlng);

        }

        // add waypoints
        Map<String, String> jwaypoints = new HashMap<String, String>();
        jwaypoints.put("start", waypoints.get("start") );
        jwaypoints.put("mid", waypoints.get("mid") );
        jwaypoints.put("end", waypoints.get("end") );

        routeJson.put("Coordinates", jcoordinates);
        routeJson.put("Waypoints", jwaypoints);

        return routeJson;
    }

    /**
     * open the map screen with the given json route data
     * @param json the route data to show
     */
    public void showMap(String json) {
        Intent intent = new Intent(activity, GMapActivity.class);
        intent.putExtra("json", json);
        // Request code 4711 identifies this launch when the result comes back to the activity.
        activity.startActivityForResult(intent, 4711);
    }



    /**
     * Reverse geocoding runs off the main thread; onPostExecute then hands the result to
     * resultHandler on the main thread.
     */
    public class RouteLookupTask extends AsyncTask<List<LatLng>, Void, Map<String, String>> {


        @Override
        @SafeVarargs
        public final Map<String, String> doInBackground(List<LatLng> ...coordinates) {

            // information on the route (start, mid-point, end)
            Map<String, String> waypointNames = null;

          LOG.debug("DetermineRouteTask coordinates.length: " + coordinates.length);

            // With no argument the result stays null, so onPostExecute reports nothing.
            if (coordinates.length > 0) {

                try {

                    List<LatLng> routePoints = coordinates[0];

                    // Created before the lookups, so if one throws IOException the partly filled
                    // map is still returned and passed on with missing keys.
                    waypointNames = new HashMap<>();

                    // Assumes a non-empty list; stopLogging only passes lists with at least one
                    // point.
                    String start = reverseGeocodeName(routePoints.get(0));
                    Log.i(TAG, String.format("Route Start: %s", start));
                    waypointNames.put("start", start);

                    // The middle index is size / 2 rounded down, e.g. 19 points give index 9; with
                    // one point, start, mid and end are the same.
                    String mid = reverseGeocodeName(routePoints.get(routePoints.size() / 2));
                    Log.i(TAG, String.format("Route Middle: %s", mid));
                    waypointNames.put("mid", mid);

                    String end = reverseGeocodeName(routePoints.get(routePoints.size() - 1));
                    Log.i(TAG, String.format("Route End: %s", end));
                    waypointNames.put("end", end);

                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    errorLogger.record("convertGpsError", stackTraceToString(e));
                }
            }

            return waypointNames;
        }


        /**
         * reverse geo code the given coordinate and extract the city name
         * @param coordinate the coordinate to convert into a location
         * @return the city which contains the given coordinates
         * @throws IOException if reverse geocoding fails
         */
        public String reverseGeocodeName(LatLng coordinate) throws IOException {

            // At most one result is requested; a geocoder or network failure surfaces as
            // IOException.
            List<Address> addresses = geocoder.getFromLocation(
                    coordinate.latitude,
                    coordinate.longitude,
                    1);

            // extract the city name info
            Address address = addresses.size() > 0 ? addresses.get(0) : null;
            // Stays empty when no address matches; getLocality itself may also return null.
            String name = "";
            if (address != null) {
                LOG.debug("DetermineRouteTask.extractLocationName: " + address + " (list: " + addresses + ")");
                name = address.getLocality();
            }
            else ErrorLogger.trace(TAG + ".extractLocationName", "addresses list was empty");

            return name;
        }

        @Override
        public void onPostExecute(Map<String, String> waypoints) {

            // Null only when no coordinates were given; the handler is then not called.
            if (waypoints != null) {

                // remember the waypoint names
                DriveLogger.this.waypoints = waypoints;

                // now map route points and waypoints into a jmap
                if (resultHandler != null) {
                    // Uses sampledPoints, so the map receives the down-sampled route rather than
                    // every logged point.
                    resultHandler.onVelleRenFinished(buildJson(sampledPoints, DriveLogger.this.waypoints));
                }
            }

            // prevent memory leaks
            routePoints = null;
            // Cleared even when no result was delivered, so these fields hold data only between
            // stopLogging and the end of this task.
            sampledPoints = null;
            DriveLogger.this.waypoints = null;

        }
    }

    /**
     * determine the city names of the start, center and destination
     * waypoints from which this route was constructed. this method uses
     * a task which runs in the background and is asynchronous.
     * @param coordinate the route points to name
     */
    @SuppressLint("NewApi")
    public void determineRoute(List<LatLng> coordinate) {
        RouteLookupTask task = new RouteLookupTask();
        // From HONEYCOMB on, execute() runs tasks one after another, so the thread pool executor
        // lets this lookup run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, coordinate);
        else task.execute(coordinate);

    }



    /**
     * returns true if the GPS tracker service is active
     * @return true if the GPS tracker service is active
     */
    public boolean isGpsServiceRunning() {
        return isServiceRunning(GPSTracker.class);
    }

    /**
     * check if a service with a given name is currently running
     * @param serviceClass the type of service to check for
     * @return true if the given class is currently running
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE means no limit on the list; matching is by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * step = ceil(size / 19). E.g. 100 points: step 6, indices 0, 6, ..., 96 give 17 entries, and
     * the last is replaced by point 99. Lists of 19 or fewer points are kept whole; an empty list
     * returns an empty list.
     */
    public List<LatLng> sampleEvery19(List<LatLng> routePoints) {

        // keep about 19 evenly spaced points, the last one is always the final route point
        int step = (int)Math.ceil(routePoints.size() / 19.0);
        // Only reached for an empty list, where the ceiling is 0.
        if (step <= 0) step = 1;
        List<LatLng> sampled = new ArrayList<>();
        if (!routePoints.isEmpty()) {
            for (int i = 0; i < routePoints.size(); i += step) {
                sampled.add(routePoints.get(i));
            }
            // Replaces rather than appends, so the count stays ceil(size / step), which is never
            // more than 19.
            sampled.set(sampled.size() - 1, routePoints.get(routePoints.size() - 1));
        }
        return sampled;
    }

    /**
     * Call this method before moving to start coordinate storage
     */
    public void startLogging() {
        ErrorLogger.trace(TAG + ".startService");
        LOG.debug("Starting drive log service.");
        if (!isGpsServiceRunning()) {
            Log.i(TAG, "Starting GPS tracker service.");
            // Only API levels above 26 use startForegroundService; 26 and below use startService.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                activity.startForegroundService(new Intent(activity.getBaseContext(), GPSTracker.class));
            } else {
                activity.startService(new Intent(activity.getBaseContext(), GPSTracker.class));
            }

            // Logged only when the service was actually started here.
            eventTracker.logEvent("cat", "recordGpsStarted", "started", 0L);
        } else {
            Log.w(TAG, "Trying to start GPS tracker, but it is already running");
        }
    }

    /**
     * Call this method at the end of a route to finish logging.
     *
     */
    public boolean stopLogging() {

        // Returns true only when the service was running and stored points existed; the waypoint
        // names then arrive later through resultHandler.
        if (isGpsServiceRunning()) {
            Log.i(TAG, "Stopping GPS tracker service.");
            activity.stopService(new Intent(activity.getBaseContext(), GPSTracker.class));

            // after logging is stopped, load coordinates and store them for handling

            routePoints = pointStorage.getAll();
            if (routePoints.size() > 0) {
                sampledPoints = sampleEvery19(routePoints);
                determineRoute(sampledPoints);
                // Stored points are cleared right after the lookup is queued; routePoints and
                // sampledPoints keep the in-memory copies until the task ends.
                pointStorage.deleteAll();
                return true;
            }
            else {
                LOG.warn("no coordinates available while stopping drive log.");
            }
        } else {
            Log.w(TAG, "Trying to stop GPS tracker, but it is not running");
        }
        return false;
    }





}
