package app.galtara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellevio.oeamtc.fs.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The plug-in as the Flutter side reaches it: MainActivity started by Android, calls on the
 * channel oeamtc_gpslog.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsLogPluginTest {

    /** What the Dart side gets back for one call. */
    static class Answer implements MethodChannel.Result {
        Object value;
        String errorCode;
        boolean notImplemented;

        public void success(Object result) {
            value = result;
        }

        public void error(String code, String message, Object details) {
            errorCode = code;
        }

        public void notImplemented() {
            notImplemented = true;
        }
    }

    MainActivity activity;
    BinaryMessenger dart;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getBinaryMessenger();
    }

    Answer call(String method, Object arguments) {
        Answer answer = new Answer();
        dart.invokeMethod("oeamtc_gpslog", method, arguments, answer);
        return answer;
    }

    @Test
    public void startRegistersThePluginThatAnswersThePlatformVersion() {
        assertEquals("Android 15", call("getPlatformVersion", null).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        assertTrue(call("flyToTheMoon", null).notImplemented);
    }
}
