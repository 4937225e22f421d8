/*
 * Robolectric tests of GMapActivity, opened with an intent whose json extra holds the route as
 * displayMap sends it. Before each test a DirectionsServer starts and its URL goes into the
 * gpslog.directions.url property, where the map sends its Directions requests, and System.err is
 * redirected to a buffer so tests can find the analytics events in the log text. After each test
 * the stream, server, property and the static Analytics.debugEnabled are put back, so no state
 * leaks into the next test.
 */
package com.tellevio.oeamtc.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tellevio.oeamtc.fs.flutter.oeamtc_gpslog.R;

import dev.gpslog.plugin.core.analytics.Analytics;
import directions.DirectionsServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The map screen: opened by displayMap, it draws the track, snaps it to roads with Directions
 * requests to the stand-in server, toggles, closes, and asks for a connection when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class GMapActivityTest {

    DirectionsServer server;
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void startServer() throws Exception {
        server = new DirectionsServer();
        System.setProperty("gpslog.directions.url", server.url());
        // Autoflush makes each printed log line readable from the buffer at once.
        System.setErr(new PrintStream(log, true));
    }

    @After
    public void stopServer() throws Exception {
        System.setErr(err);
        server.close();
        System.clearProperty("gpslog.directions.url");
        Analytics.debugEnabled = false;
    }

    static LatLng point(int i) {
        // Point i lies i * 0.001 degrees south and west of 48.2,16.37, built as integers over 1e5
        // like the decoded polyline points, so both compare equal; point(9) is 48.191,16.361.
        return new LatLng((4820000 - 100 * i) / 1e5, (1637000 - 100 * i) / 1e5);
    }

    static List<LatLng> track(int points) {
        List<LatLng> track = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            track.add(point(i));
        }
        return track;
    }

    /** Opens the map as displayMap does, with the given track. */
    static GMapActivity open(List<LatLng> track) throws Exception {
        JSONArray coordinates = new JSONArray();
        for (LatLng point : track) {
            coordinates.put(new JSONObject().put("lat", point.latitude).put("lng", point.longitude));
        }
        JSONObject route = new JSONObject().put("Coordinates", coordinates)
                .put("Waypoints", new JSONObject().put("start", "Wien").put("mid", "Wiener Neudorf").put("end", "Mödling"));
        // The route travels as JSON text in the json extra, the form displayMap sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GMapActivity.class).putExtra("json", route.toString());
        GMapActivity map = Robolectric.buildActivity(GMapActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return map;
    }

    static GMapActivity openSnapped(List<LatLng> track) throws Exception {
        GMapActivity map = open(track);
        // Snapping completes asynchronously; await pumps the looper until snappedCoordinates is
        // set, for up to 10 seconds.
        DriveHost.await(() -> map.snappedCoordinates != null);
        return map;
    }

    static List<LatLng> drawn(GMapActivity map) {
        // Exactly one polyline is expected at any time, so each redraw must replace the line.
        assertEquals(1, map.googleMap.polylines.size());
        return map.googleMap.polylines.get(0).points;
    }

    @Test
    public void displayMapOpensTheMapWithTheRoute() throws Exception {
        DriveHost host = new DriveHost();
        Map<String, Object> route = Map.of("Coordinates", List.of(Map.of("lat", 48.2, "lng", 16.37)),
                "Waypoints", Map.of("start", "Wien", "mid", "Wien", "end", "Wien"));
        assertEquals(true, host.call("displayMap", route).value);
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(GMapActivity.class.getName(), started.intent.getComponent().getClassName());
        // displayMap answers true at once and starts the map for a result under request code 4711,
        // with the route map as JSON text.
        assertEquals(4711, started.requestCode);
        assertEquals(new JSONObject(route).toString(), started.intent.getStringExtra("json"));
    }

    @Test
    public void chunksOfTenAreSnappedAndMergedInRequestOrder() throws Exception {
        GMapActivity map = openSnapped(track(20));
        assertEquals(3, server.requests.size());
        // Chunks share their end points: points 0 to 9, 9 to 18 and 18 to 19, so 20 points take
        // three requests; coordinates print without trailing zeros.
        String[][] ends = {{"origin=48.2,16.37", "destination=48.191,16.361"},
                {"origin=48.191,16.361", "destination=48.182,16.352"},
                {"origin=48.182,16.352", "destination=48.181,16.351"}};
        // Requests may reach the server in any order, so each chunk is looked for anywhere in its
        // list.
        for (String[] chunk : ends) {
            assertTrue(server.requests.stream().anyMatch(q -> q.startsWith(chunk[0]) && q.contains(chunk[1])));
        }
        // each leg between neighbouring points is drawn with both its ends
        List<LatLng> drawn = drawn(map);
        // Each full chunk has 9 legs and so 18 points, the last chunk 1 leg and 2 points; point 8
        // opens leg 9 at index 16, and point 9 opens the second chunk at 18.
        assertEquals(18 + 18 + 2, drawn.size());
        assertEquals(point(0), drawn.get(0));
        assertEquals(point(8), drawn.get(16));
        assertEquals(point(9), drawn.get(18));
        assertEquals(point(18), drawn.get(36));
        assertEquals(point(19), drawn.get(37));
        List<Marker> markers = map.googleMap.markers;
        // Only the first two markers are checked: titles Startort and Zielort, snippets the start
        // and end waypoint names.
        assertEquals(List.of("Startort", "Zielort"), List.of(markers.get(0).title, markers.get(1).title));
        assertEquals(List.of("Wien", "Mödling"), List.of(markers.get(0).snippet, markers.get(1).snippet));
        // The track runs south-west, so its last point bounds the camera south-west and its first
        // north-east.
        assertEquals(point(19), map.googleMap.camera.bounds.southwest);
        assertEquals(point(0), map.googleMap.camera.bounds.northeast);
        // Without debugEnabled the toggle stays hidden.
        assertEquals(View.GONE, map.toggleButton.getVisibility());
        assertTrue(log.toString().contains("action=convertGpsResult label=success"));
    }

    @Test
    public void aFailedChunkStillCountsAndTheRunLogsError() throws Exception {
        List<LatLng> track = track(12);
        // Latitude 91 lies outside the valid range, so the second chunk, points 9 to 11, fails;
        // the first chunk's 18 points are still drawn and the run logs error.
        track.set(11, new LatLng(91, 16));
        GMapActivity map = openSnapped(track);
        assertEquals(1, map.errorCount);
        assertEquals(18, drawn(map).size());
        assertTrue(log.toString().contains("action=convertGpsResult label=error"));
    }

    @Test
    public void buttonsToggleBetweenSnappedAndRawAndClose() throws Exception {
        // Set before opening so the toggle is visible.
        Analytics.debugEnabled = true;
        GMapActivity map = openSnapped(track(5));
        assertEquals(View.VISIBLE, map.toggleButton.getVisibility());
        List<LatLng> snapped = new ArrayList<>(drawn(map));
        map.toggleButton.performClick();
        // One click shows the raw coordinates, a second the snapped line again.
        assertEquals(map.coordinates, drawn(map));
        map.toggleButton.performClick();
        assertEquals(snapped, drawn(map));
        map.findViewById(R.id.buttonClose).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void noNetworkShowsTheDialogAndSendsNoRequestAndTheToggleShowsTheRawTrack() throws Exception {
        Analytics.debugEnabled = true;
        Context context = RuntimeEnvironment.getApplication();
        // With no active default network the map sends no Directions request and shows the dialog
        // instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        GMapActivity map = open(track(5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keine Verbindung", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button opens the data roaming settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
        assertTrue(server.requests.isEmpty());
        // With nothing snapped the toggle still draws the raw track.
        map.toggleButton.performClick();
        assertEquals(map.coordinates, drawn(map));
    }
}
