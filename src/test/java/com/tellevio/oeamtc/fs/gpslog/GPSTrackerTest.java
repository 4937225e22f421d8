/*
 * Runs the GPS tracker under Robolectric: each test gets a fresh DriveHost, which starts the
 * tracker, then feeds it fixes, a provider status change or main-looper time, and checks the
 * tracker's counters, the positions the host collected, the latest toast and whether the service
 * stopped itself.
 */
package com.tellevio.oeamtc.fs.gpslog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.tellevio.oeamtc.fs.DriveHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The recording rules of the GPS tracker service, started as the plug-in asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    DriveHost host;
    GPSTracker tracker;

    @Before
    public void start() {
        // A new host per test keeps positions and counters from carrying over between tests.
        host = new DriveHost();
        tracker = host.startTracker();
    }

    @Test
    public void oldFixesAreIgnoredAndInaccurateOnesCountBadWithoutDistance() {
        host.fix(48.2000, 16.3700, 10, 0);
        host.fix(48.2100, 16.3700, 10, 31000);
        host.fix(48.2200, 16.3700, 66, 0);
        // Of three fixes only two reach the host's positions: one counted good, one bad, and the
        // bad one carries distance 0.0 with a single recorded entry.
        assertEquals(1, tracker.goodPositions);
        assertEquals(1, tracker.badPositions);
        assertEquals(2, host.positions.size());
        assertEquals(0.0, host.positions.get(1).get("distance"));
        assertEquals(1, tracker.trackRecorder.getAll().size());
    }

    @Test
    public void providerOutagePostsErrorAndDisablingShowsAToast() {
        tracker.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
        assertEquals("error", host.positions.get(0).get("state"));
        LocationManager locationManager = (LocationManager) host.application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Idling the main looper delivers the provider change before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GPS Deaktiviert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopsItselfAfterTwelveHours() {
        // One second short of twelve hours the tracker still runs; the next second pins the exact
        // boundary.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12).minusSeconds(1));
        assertEquals(false, shadowOf(tracker).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(tracker).isStoppedBySelf());
    }
}
