/*
 * Tests DriveLogger's parts by calling them directly, without the plug-in channel: sampleEvery19,
 * the waypoint lookup of RouteLookupTask run synchronously, and VelleRenStatus.toMap.
 */
package app.velleren;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.tracking.VelleRenStorage;

import com.google.android.gms.maps.model.LatLng;
import com.tellevio.oeamtc.fs.DriveHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules that stopping a drive log rests on: sampling, the named waypoints, the status map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveHost.PlaceNames.class)
public class DriveLoggerTest {

    static List<LatLng> points(int count) {
        List<LatLng> points = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each point lies 0.001 degrees north of the previous one, starting at 48,16, so index
            // and position map one to one.
            points.add(new LatLng(48 + i / 1000.0, 16));
        }
        return points;
    }

    DriveLogger logger() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        return new DriveLogger(activity, null, new VelleRenStorage(activity));
    }

    @Test
    public void samplingKeepsShortTracksWholeAndTheLastPoint() {
        DriveLogger logger = logger();
        // A 19-point track comes back unchanged; 100 points shrink to 17, with index 6 second and
        // index 99 last; no points give none.
        assertEquals(points(19), logger.sampleEvery19(points(19)));
        List<LatLng> hundred = points(100);
        List<LatLng> sampled = logger.sampleEvery19(hundred);
        assertEquals(17, sampled.size());
        assertEquals(hundred.get(6), sampled.get(1));
        assertEquals(hundred.get(99), sampled.get(16));
        assertEquals(0, logger.sampleEvery19(points(0)).size());
    }

    @Test
    public void waypointsNameTheFirstMiddleAndLastPoint() {
        DriveHost.name(48.000, 16, "Start");
        DriveHost.name(48.002, 16, "Mitte");
        DriveHost.name(48.004, 16, "Ziel");
        // doInBackground runs on the test thread; of five points the middle is index 2 at 48.002,
        // so Start, Mitte and Ziel come from indexes 0, 2 and 4.
        Map<String, String> waypoints = logger().new RouteLookupTask().doInBackground(points(5));
        assertEquals(Map.of("start", "Start", "mid", "Mitte", "end", "Ziel"), waypoints);
    }

    @Test
    public void statusMapCarriesDistanceAndStateLabel() {
        // The state appears as its lowercase label next to the distance.
        assertEquals(Map.of("distance", 12.5, "state", "stopped"),
                new VelleRenStatus(12.5, VelleRenStatus.VelleRenState.Stopped).toMap());
    }
}
