/*
 * Walks through a whole drive and prints what the Dart side would see instead of asserting: a
 * DriveHost plays Dart and Android while the test calls the plug-in in the Dart side's order. It
 * records 31 fixes from Wien towards Mödling, stops and waits for the named track, then hands that
 * track to displayMap with Directions requests aimed at a local DirectionsServer, and prints the
 * snapped route, markers and camera bounds of the map that opens.
 */
package com.tellevio.oeamtc.fs;

import com.google.android.gms.maps.model.Marker;

import directions.DirectionsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app as its users run it, started by the README's start command: Android starts MainActivity,
 * the Dart side records a short drive through the plug-in and prints each answer and status, then
 * shows the drive on the map, snapped by the stand-in Directions server, and prints what the map holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveHost.PlaceNames.class)
public class DriveLogExample {

    DriveHost host;
    int printedPositions = 0;

    void print(String what, Object answer) {
        // printedPositions marks the next unprinted status, so each didUpdatePosition is printed
        // once, just before the first answer that follows it.
        for (; printedPositions < host.positions.size(); printedPositions++) {
            System.out.println("Dart <- didUpdatePosition " + host.positions.get(printedPositions));
        }
        System.out.println("Dart <- " + what + ": " + answer);
    }

    @Test
    public void driveFromViennaToMoedling() throws Exception {
        host = new DriveHost();
        print("getPlatformVersion", host.call("getPlatformVersion", null));
        print("geoRequestPermission", host.call("geoRequestPermission", null));
        host.grantLocation();
        print("startVelleRenTracker", host.call("startVelleRenTracker", null));
        host.startRequestedService();
        print("isVelleRenTrackerRunning", host.call("isVelleRenTrackerRunning", null));

        DriveHost.name(48.2082, 16.3738, "Wien");
        DriveHost.name(48.1470, 16.3290, "Wiener Neudorf");
        DriveHost.name(48.0856, 16.2834, "Mödling");
        for (int i = 0; i <= 30; i++) {
            // Fixes run in 30 equal steps from Wien: i = 15 gives about 48.1469,16.3286, next to
            // Wiener Neudorf, and i = 30 gives about 48.0856,16.2834, at Mödling.
            host.fix(48.2082 - i * 0.0040867, 16.3738 - i * 0.0030133, 8, 0);
        }
        print("after 31 fixes, log events", host.logEvents.size());

        DriveHost.Answer stop = host.call("stopVelleRenTrackerAndRetrieveTrack", null);
        host.stopRequestedService();
        DriveHost.await(() -> stop.answered);
        print("stopVelleRenTrackerAndRetrieveTrack", stop);
        print("isVelleRenTrackerRunning", host.call("isVelleRenTrackerRunning", null));

        try (DirectionsServer directions = new DirectionsServer()) {
            // The map sends its Directions requests to this URL; the finally clears the property
            // again.
            System.setProperty("gpslog.directions.url", directions.url());
            print("displayMap", host.call("displayMap", stop.value));
            GMapActivity map = host.openRequestedMap();
            System.out.println("Map: snapped route " + map.googleMap.polylines.get(0).points);
            for (Marker marker : map.googleMap.markers) {
                System.out.println("Map: marker " + marker.title + " (" + marker.snippet + ") at " + marker.position);
            }
            System.out.println("Map: camera on " + map.googleMap.camera.bounds);
        } finally {
            System.clearProperty("gpslog.directions.url");
        }
    }
}
