/*
 * Robolectric tests of the plug-in as the Dart side uses it, through a DriveHost that sends method
 * calls on the channel and plays Android. A fresh host is built before each test, so positions,
 * log events and place names start empty. Tests that record call startTracker first; each fix then
 * arrives as a didUpdatePosition status in host.positions, and each call's outcome is read from
 * its Answer as a value, an error code or notImplemented.
 */
package app.galtara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tellevio.oeamtc.fs.DriveHost;
import com.tellevio.oeamtc.fs.DriveHost.Answer;
import com.tellevio.oeamtc.fs.gpslog.GPSTracker;

import app.velleren.CoordinateDb;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.slf4j.LoggerFactory;

/**
 * The plug-in's jobs as the Flutter side reaches them: MainActivity started by Android, calls on
 * the channel oeamtc_gpslog, statuses and log events back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveHost.PlaceNames.class)
public class GpsLogPluginTest {

    DriveHost host;

    @Before
    public void start() {
        host = new DriveHost();
    }

    @Test
    public void startRegistersThePluginThatAnswersThePlatformVersion() {
        // Success here shows that setting up MainActivity in the host registered the plug-in on
        // the channel.
        assertEquals("Android 15", host.call("getPlatformVersion", null).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(host.call("flyToTheMoon", null).notImplemented);
    }

    @Test
    public void geoRequestPermissionAsksForMissingLocation() {
        // With no location granted yet, the call answers true at once and asks for fine and
        // background location in one request with code 12.
        assertEquals(true, host.call("geoRequestPermission", null).value);
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"),
                Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void startVelleRenTrackerStartsTheForegroundServiceOnce() {
        // The host lists no running service yet, so the tracker counts as stopped.
        assertEquals(false, host.call("isVelleRenTrackerRunning", null).value);
        GPSTracker tracker = host.startTracker();
        Notification notification = shadowOf(tracker).getLastForegroundNotification();
        assertEquals("gpslog", notification.getChannelId());
        NotificationManager manager = (NotificationManager) host.application.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 on a notification needs its channel to exist, so the channel is checked in
        // the notification manager as well.
        assertNotNull(manager.getNotificationChannel("gpslog"));
        assertEquals(true, host.call("isVelleRenTrackerRunning", null).value);

        // Once the service is listed as running, starting again still answers true but asks
        // Android to start no second service.
        assertEquals(true, host.call("startVelleRenTracker", null).value);
        assertNull(shadowOf(host.application).getNextStartedService());
    }

    @Test
    public void recordingThenStopAnswersTheNamedTrackAndClearsTheStore() throws Exception {
        host.startTracker();
        // Fixes 0.003 degrees of latitude apart are about 333.6 m each, so two legs give about 667
        // m, checked within 3 m.
        host.fix(48.2000, 16.3700, 10, 0);
        host.fix(48.2030, 16.3700, 10, 0);
        host.fix(48.2060, 16.3700, 10, 0);
        assertEquals(3, host.positions.size());
        assertEquals("running", host.positions.get(2).get("state"));
        double distance = (Double) host.positions.get(2).get("distance");
        assertEquals(667, distance, 3);
        host.name(48.2000, 16.3700, "Wien");
        host.name(48.2030, 16.3700, "Floridsdorf");
        host.name(48.2060, 16.3700, "Stammersdorf");

        Answer answer = host.call("stopVelleRenTrackerAndRetrieveTrack", null);
        assertNotNull(host.stopRequestedService());
        // Stopping brings a fourth status, stopped, with the distance unchanged, so the stop
        // itself adds no distance.
        assertEquals("stopped", host.positions.get(3).get("state"));
        assertEquals(distance, (Double) host.positions.get(3).get("distance"), 0);
        // The track is answered only after the waypoints are looked up, so the test pumps the main
        // looper until the answer arrives.
        DriveHost.await(() -> answer.answered);
        Map<?, ?> track = (Map<?, ?>) answer.value;

        List<?> coordinates = (List<?>) track.get("Coordinates");
        assertEquals(3, coordinates.size());
        assertEquals(48.2060, ((Map<?, ?>) coordinates.get(2)).get("lat"));
        assertEquals(16.3700, ((Map<?, ?>) coordinates.get(2)).get("lng"));
        Map<?, ?> waypoints = (Map<?, ?>) track.get("Waypoints");
        assertEquals("Wien", waypoints.get("start"));
        assertEquals("Floridsdorf", waypoints.get("mid"));
        assertEquals("Stammersdorf", waypoints.get("end"));
        CoordinateDb store = new CoordinateDb(host.application);
        store.open();
        // Once the track is answered the coordinate store is empty, so the next recording starts
        // without old fixes.
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void stopWithoutRecordingAnswersErrorStopping() {
        // Stopping fails with Error Stopping both when nothing runs and when the service runs but
        // has received no fix.
        assertEquals("Error Stopping", host.call("stopVelleRenTrackerAndRetrieveTrack", null).errorCode);
        host.startTracker();
        assertEquals("Error Stopping", host.call("stopVelleRenTrackerAndRetrieveTrack", null).errorCode);
    }

    @Test
    public void secondStopBeforeTheFirstIsAnsweredFailsTheFirst() {
        host.startTracker();
        host.fix(48.2000, 16.3700, 10, 0);
        Answer first = host.call("stopVelleRenTrackerAndRetrieveTrack", null);
        host.call("stopVelleRenTrackerAndRetrieveTrack", null);
        // A second stop while the first still waits for its track makes the first answer fail with
        // duplicateStopVelleRenCall.
        assertEquals("duplicateStopVelleRenCall", first.errorCode);
    }

    @Test
    public void logEventsReachTheEventChannel() {
        GaltaRaKt.logError(LoggerFactory.getLogger("drive"), "no fix");
        // The event is not on the channel until the main looper runs; it then arrives as a map of
        // logger name, level and message.
        assertTrue(host.logEvents.isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Map.of("name", "drive", "level", "error", "message", "no fix")), host.logEvents);
    }

    @Test
    public void destroyingTheViewStopsTheServiceAndItsTrackFindsNoWaitingCall() throws Exception {
        host.startTracker();
        host.fix(48.2000, 16.3700, 10, 0);
        host.activityController.destroy();
        // Destroying the activity asks Android to stop GPSTracker; its track then finds no waiting
        // stop call, and an error-level log event is awaited for up to 10 seconds.
        assertEquals(GPSTracker.class.getName(), host.stopRequestedService().getComponent().getClassName());
        BooleanSupplier errorLogged = () -> host.logEvents.stream().anyMatch(event -> "error".equals(((Map<?, ?>) event).get("level")));
        DriveHost.await(errorLogged);
        assertTrue(errorLogged.getAsBoolean());
    }
}
