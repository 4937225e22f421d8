/*
 * Shows a recorded GPS track on a Google map and offers a road-snapped version of it. onMapReady
 * reads a JSON intent extra into the raw coordinate list, then snapToRoads splits that list into
 * overlapping chunks and starts one Directions request per chunk on parallel AsyncTasks. Each task
 * stores its decoded route in chunkResults at its own request index, and onChunkCompleted merges
 * the slots in index order once the completed count reaches the request count. redrawRoute,
 * drawPolyline and placeMarkers then paint the line with start and end markers, and
 * toggleCoordinates switches between the raw and snapped lists.
 */
package com.tellevio.oeamtc.fs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.tellevio.oeamtc.fs.flutter.oeamtc_gpslog.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import dev.gpslog.plugin.core.analytics.Analytics;
import app.velleren.ConnectionChecker;
import dev.gpslog.plugin.core.util.DirectionsJsonParser;
import dev.gpslog.plugin.core.util.UrlDownloader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMapActivity extends AppCompatActivity  implements OnMapReadyCallback {

    public static final String TAG = GMapActivity.class.getName();
    /**
     * Filled by parseCoordinates from the JSON "Waypoints" object and shown as the start marker's
     * snippet; it keeps its earlier value if that object is missing.
     */
    public String startAddress = "";
    public String endAddress = "";

    /**
     * Set only in onMapReady; zoomToFit, redrawRoute and drawPolyline check it for null, while
     * placeMarkers relies on its caller having done so.
     */
    public GoogleMap googleMap;
    public Button toggleButton;

    /**
     * Kept so drawPolyline can remove the previous line; the two markers are kept for the same
     * reason in placeMarkers.
     */
    public Polyline routePolyline;
    public Marker startMarker, endMarker;
    public ConnectionChecker connectionChecker;
    /**
     * Number of Directions requests started by the current snapToRoads call; onChunkCompleted
     * compares completedRequests against it.
     */
    public int requestCount = 0;

    public PolylineOptions polylineOptions;

    /**
     * The raw track from the intent extra, kept so toggleCoordinates can return to it.
     */
    public List<LatLng> coordinates = new ArrayList<LatLng>();

    /**
     * Counts chunks whose response could not be parsed; any non-zero value turns the final
     * analytics result into "error".
     */
    public int errorCount = 0;

    public void CloseActivity(View vw) {

        finish();
    }

    /**
     * Builds one Directions request from a chunk: the first point is the origin, the last the
     * destination, and those in between become waypoints. The list must not be empty, since get(0)
     * would throw; with one point, origin equals destination and the waypoints parameter stays
     * empty.
     */
    public final String buildDirectionsUrl(List<LatLng> coordinates) {

        // The system property gpslog.directions.url points the requests at another Directions server.
        final String baseURL = System.getProperty("gpslog.directions.url", "https://maps.googleapis.com/maps/api/directions/json");
        final String apiKey = "YOUR_GOOGLE_MAPS_API_KEY";
        LatLng start = coordinates.get(0);
        LatLng end = coordinates.get(coordinates.size() - 1);
        StringBuilder inputBuilder = new StringBuilder(baseURL);
        inputBuilder.append("?");
        inputBuilder.append("origin=");
        inputBuilder.append(start.latitude);
        inputBuilder.append(",");
        inputBuilder.append(start.longitude);
        inputBuilder.append("&");
        inputBuilder.append("destination=");
        inputBuilder.append(end.latitude);
        inputBuilder.append(",");
        inputBuilder.append(end.longitude);
        inputBuilder.append("&");
        inputBuilder.append("sensor=false");
        inputBuilder.append("&");
        inputBuilder.append("key=");
        inputBuilder.append(apiKey);
        inputBuilder.append("&");

        // For 10 points, indices 1 to 8 are sent as waypoints, joined by "|" with no trailing
        // separator.
        inputBuilder.append("waypoints=");
        for (int i = 1; i < coordinates.size() - 1; i++) {
            LatLng point = coordinates.get(i);
            inputBuilder.append(point.latitude);
            inputBuilder.append(",");
            inputBuilder.append(point.longitude);
            if (i < coordinates.size() - 2) {
                inputBuilder.append("|");
            }
        }

        String fullURL = inputBuilder.toString();

        Log.d(TAG, String.format("Created URL: %s", fullURL));
        return fullURL;
    }

    /**
     * Reads the "Coordinates" array of lat/lng objects into a new list and, as a side effect, sets
     * startAddress and endAddress from "Waypoints". A JSONException is only logged, so the caller
     * gets the points read before it; a payload with valid coordinates but no "Waypoints" still
     * returns every point, with the addresses unchanged.
     */
    public List<LatLng> parseCoordinates(String json) {

        List<LatLng> coordinates = new ArrayList<>();

        JSONObject jObject;

        try {

            coordinates.clear();
            jObject = new JSONObject(json);

            JSONArray jCoordinates = jObject.getJSONArray("Coordinates");

            Log.i(TAG, String.format("Found %d coordinates to display.", jCoordinates.length()));

            for (int i = 0; i < jCoordinates.length(); i++) {
                JSONObject jCoordinate = jCoordinates.getJSONObject(i);

                LatLng position = new LatLng(jCoordinate.getDouble("lat"), jCoordinate.getDouble("lng"));
                coordinates.add(position);
            }

            JSONObject jObjectWaypoints = jObject.getJSONObject("Waypoints");

            startAddress = jObjectWaypoints.getString("start");
            endAddress = jObjectWaypoints.getString("end");

        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return coordinates;

    }


    /**
     * Concatenates chunk results in array order, which is request order, so the track comes out in
     * sequence however the tasks finished. Points shared at chunk joins are kept twice, and a null
     * array yields null.
     */
    public List<LatLng> mergeChunks(List<LatLng>[] chunks) {

        if (chunks == null) return null;

        List<LatLng> result = new ArrayList<LatLng>();

        for (int i = 0; i < chunks.length; i++) {
            result.addAll(chunks[i]);
        }

        return result;
    }


    /**
     * Fits the camera to the bounds of all points once the map has loaded; the second argument is
     * passed as the newLatLngBounds padding in pixels. Nothing happens for an empty list or before
     * the map is set.
     */
    public void zoomToFit(final List<LatLng> coordinates, final int zoomLevel) {

        if (coordinates.isEmpty() || googleMap == null) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng coordinate : coordinates) {
            builder.include(coordinate);
        }

        // Deferred to the loaded callback because newLatLngBounds without explicit dimensions
        // needs the map view laid out; this replaces any earlier loaded callback.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback(){

            @Override
            public void onMapLoaded() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), zoomLevel));
            }
        });
    }

    /**
     * Replaces everything on the map with a route for the given list; clear() also drops the
     * markers, which drawPolyline re-adds. An empty list leaves the map as it was.
     */
    @SuppressLint("NewApi")
    public void redrawRoute(List<LatLng> coordinates) {

        if (googleMap == null) {
            return;
        }

        if (googleMap != null) {
            if (!coordinates.isEmpty()) {
                googleMap.clear();

                drawPolyline(coordinates);
            }
        }
    }

    /**
     * Draws the list as a 12-pixel blue geodesic line, then places the markers. Removing
     * routePolyline first matters when this is called without a preceding clear().
     */
    public void drawPolyline(List<LatLng> coordinates) {

        if (googleMap != null) {

            if (routePolyline != null) {
                routePolyline.remove();
            }

            polylineOptions = new PolylineOptions();
            polylineOptions.addAll(coordinates);

            polylineOptions.width(12);
            polylineOptions.color(Color.BLUE).geodesic(true);

            Log.d(TAG, String.format("Drawing %d coordinates on map", coordinates.size()));

            routePolyline = googleMap.addPolyline(polylineOptions);
            placeMarkers(coordinates);

        } else {
            Log.e(TAG, "No Map found to place markers");
        }
    }

    /**
     * Removes the old markers, then puts a green start marker on the first point and, with at
     * least two points, a red end marker on the last. A single point gets only the start marker.
     */
    public void placeMarkers(List<LatLng> coordinates) {

        if (startMarker != null) {
            startMarker.remove();
        }

        if (endMarker != null) {
            endMarker.remove();
        }

        if (coordinates.size() > 0) {

            LatLng startPosition = coordinates.get(0);
            MarkerOptions mOptions = new MarkerOptions();
            mOptions.position(startPosition)
                    .title("Startort")
                    .snippet(startAddress);

            mOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            startMarker = googleMap.addMarker(mOptions);

            if (coordinates.size() > 1) {
                LatLng endPosition = coordinates.get(coordinates.size() - 1);
                mOptions = new MarkerOptions().position(endPosition)
                        .title("Zielort")
                        .snippet(endAddress);

                mOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                endMarker = googleMap.addMarker(mOptions);
            }
        }

    }

    /**
     * One slot per expected request, filled by SnapCoordinatesTask at its request index; a slot
     * stays null until its task returns.
     */
    public List<LatLng>[] chunkResults;
    /**
     * Incremented on the UI thread as each task finishes and reset by snapToRoads.
     */
    public int completedRequests = 0;

    /**
     * Merged snapped track; null until every request of the current run has finished.
     */
    public List<LatLng> snappedCoordinates;

    /**
     * Splits the track into requests of 10 points. After the first chunk, each chunk begins with
     * the previous chunk's last point so the snapped pieces join. For 20 points, the requests
     * cover points 0-9, 9-18 and 18-19, which matches ceil((20 - 1) / 9) = 3 slots.
     */
    @SuppressLint("NewApi")
    public void snapToRoads(List<LatLng> coordinates) {

        Log.d(TAG, String.format("Snapping %d coordinates.", coordinates.size()));
        requestCount = 0;
        int pos = 0;
        int overlap = 0;
        completedRequests = 0;
        errorCount = 0;

        Log.d(TAG, String.format("Reducesed coordinates to %d.", coordinates.size()));

        List<LatLng> list = new ArrayList<LatLng>();
        snappedCoordinates = null;

        // now calculate how big our new array should be
        double size = coordinates.size() > 1 ? Math.ceil((coordinates.size() - 1) / 9d) : coordinates.size();
        // One point gives one slot and one request whose origin equals its destination; zero
        // points give no slots, no request, and snappedCoordinates stays null.
        chunkResults = new List[(int)size];
        Log.d(TAG, String.format("Expecting %d Requests to Google.", (int)size));

        // Offline, nothing is sent, so onChunkCompleted never runs and only the raw track can be
        // shown.
        if (connectionChecker.isConnected()) {
            // send chunks of 10 points; after the first chunk each one starts with the previous chunk's last point
            while (pos < coordinates.size() + overlap) {

                // pos runs overlap ahead of the point index, which is why the loop bound and the
                // flush test add overlap.
                list.add(coordinates.get(pos - overlap));

                // A chunk is sent when pos + 1 is a multiple of ten or the last point has been
                // added. For 11 points: pos 9 sends points 0-9 and overlap becomes 1, then pos 10
                // adds point 9 and pos 11 adds point 10 and sends, since 11 >= 10 + 1.
                if ((pos + 1) % 10 == 0 || pos >= coordinates.size() - 1 + overlap) {

                    Log.d(TAG, "Fetching coordinates from google.");

                    String url = buildDirectionsUrl(list);
                    // The index is taken before the task starts so each task knows which
                    // chunkResults slot it fills.
                    int index = requestCount++;

                    SnapCoordinatesTask task = new SnapCoordinatesTask(index);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The thread-pool executor runs the requests in parallel, so they finish
                        // in any order, which is why results go into indexed slots.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
                    } else {
                        task.execute(url);
                    }

                    // Overlap grows by one after each chunk that leaves points, so the next chunk
                    // begins with this chunk's last point.
                    if (pos - overlap < coordinates.size() - 1) {
                        overlap++;
                    }

                    // The list is reused for the next chunk; buildDirectionsUrl has already turned
                    // its contents into a string.
                    list.clear();

                } else {
                    Log.d(TAG, String.format("Next coordinate.", coordinates.size()));
                }
                pos++;
            }

        } else {
            Log.d(TAG, "Unable to fetch coordinates from google.");
            Analytics.logEvent("convertGpsError", "Unable to fetch coordinates from google, missing internet connection.");
        }

        // Reports how many requests were started, 0 when offline or for an empty track.
        Analytics.logDetail("convertGpsDetail", "requests", requestCount);
    }

    /**
     * Called on the UI thread from onPostExecute. When the last expected chunk arrives it merges
     * all slots, marks the view as snapped and redraws; requestCount > 0 keeps a call with no
     * requests from merging.
     */
    public void onChunkCompleted() {

        completedRequests++;
        if (requestCount == completedRequests && requestCount > 0) {
            snappedCoordinates = mergeChunks(chunkResults);
            snapped = true;
            redrawRoute(snappedCoordinates);

            Analytics.logEvent("convertGpsResult", (errorCount > 0 ? "error" : "success"));
        }
    }

    /**
     * Downloads and decodes one chunk's route off the UI thread and hands the points back to the
     * activity, which stores them at requestIndex.
     */
    public class SnapCoordinatesTask extends AsyncTask<String, Integer, List<LatLng>> {

        public int requestIndex;

        public SnapCoordinatesTask(int index) {
            this.requestIndex = index;
        }

        /**
         * A response that cannot be parsed yields an empty list rather than null, so the chunk
         * still counts as completed and the merge goes ahead without its points.
         */
        @Override
        public List<LatLng> doInBackground(String... strings) {
            try {

                List<LatLng> latLngs = new ArrayList<>();

                if (strings.length > 0) {

                    String url = strings[0];

                    String json = UrlDownloader.download(url);
                    JSONObject jsonData = null;
                    List<List<HashMap<String, String>>> routes = null;
                    try {

                        jsonData = new JSONObject(json);
                        DirectionsJsonParser googleDirectionsJSONParser = new DirectionsJsonParser();
                        routes = googleDirectionsJSONParser.parse(jsonData);

                    } catch (Exception e) {
                        Log.e(TAG, "Error converting gps coordinates: " + e.getMessage(), e);
                        Analytics.logEvent("convertGpsError", stackTraceToString(e));
                        errorCount++;
                        return latLngs;
                    }

                    List<HashMap<String, String>> path = null;

                    // Only the last route's points are used; with no route the chunk contributes
                    // an empty list.
                    if (!routes.isEmpty()) {

                        // get the last path
                        path = routes.get(routes.size() - 1);
                        for (int i = 0; i < path.size(); i++) {
                            HashMap<String, String> point = path.get(i);

                            // Each point map holds its coordinates as strings under "lat" and
                            // "lng".
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            latLngs.add(position);
                        }
                    }
                }

                return latLngs;

            } catch (Throwable t) {
                Log.e(TAG, "Error running SnapCoordinatesTask", t);
                throw t;
            }
        }

        @Override
        public void onPostExecute(List<LatLng> result) {
            // A null result is only logged and does not count toward completedRequests.
            if (result != null) {
                Log.i(TAG, String.format("Got %d snapped points to add.", result.size()));

                // The bounds check keeps an index outside the array from throwing; the chunk is
                // still counted.
                if (requestIndex >= 0 && requestIndex < chunkResults.length) {
                    chunkResults[requestIndex] = result;
                }
                onChunkCompleted();
            } else {
                Log.w(TAG, "SnapCoordinatesTask: onPostExecute with null result?");
            }
        }
    }

    /**
     * Turns a throwable's stack trace into a string so it can be sent as an analytics event
     * payload.
     */
    public static String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmap_view);

        connectionChecker = new ConnectionChecker(this);
        toggleButton = findViewById(R.id.buttonToggle);

        // The raw/snapped toggle stays visible only while Analytics.debugEnabled is set.
        if (!Analytics.debugEnabled) {
            toggleButton.setVisibility(View.GONE);
        }

        // Either fragment type calls onMapReady once the map is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        } else {

            SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }


    /**
     * Without a "json" extra the map stays empty. Snapping starts before zooming, and the zoom
     * uses the raw points, so framing does not wait for the Directions responses.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // check intent extra

        if (getIntent() != null && getIntent().getStringExtra("json") != null) {

            coordinates = parseCoordinates(getIntent().getStringExtra("json"));

            snapToRoads(coordinates);
            zoomToFit(coordinates, 40);

        } else {
            Log.e(TAG, "Unable to get coordinates from JSON, missing string extra with key 'json'");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts false and is set true by onChunkCompleted, so the snapped track shows as soon as it
     * is merged.
     */
    public boolean snapped = false;

    /**
     * Flips between the snapped and the raw track. The snapped list stays null until every chunk
     * has completed, and until then the raw track is shown.
     */
    public void toggleCoordinates(View v) {
        snapped = !snapped;

        Log.i(TAG, "Snapped: " + String.valueOf(snapped));

        List<LatLng> redrawCoordinates;

        // Before the merge, taps flip the flag but always show the raw track: from false a tap
        // sets true and falls back to raw, the next sets false. When the merge finishes the flag
        // is forced to true whatever it was.
        if (snapped && snappedCoordinates != null) {
            redrawCoordinates = snappedCoordinates;
            Log.i(TAG, String.format("Displaying snapped coordinates: %d", snappedCoordinates.size()));

        } else {
            redrawCoordinates = coordinates;
            Log.i(TAG, String.format("Displaying normal coordinates: %d", coordinates.size()));

        }

        redrawRoute(redrawCoordinates);

    }
}
