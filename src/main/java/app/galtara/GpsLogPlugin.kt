/*
 * Bridges a Flutter app to a native drive-logging tracker. Dart calls on one method channel start
 * and stop tracking, show a map, check whether the service runs and ask for location permissions.
 * Status updates go back to Dart as "didUpdatePosition" calls, and log lines go out on an event
 * channel. Stopping is asynchronous: its Result waits in pendingResult until the tracker reports
 * it has finished. The constructor registers every listener and stores the plugin as the static
 * instance, so getInstance returns null until registerWith has run.
 */
package app.galtara

import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.galtara.GaltaRaKt.logDebug
import app.galtara.GaltaRaKt.logError
import app.velleren.VelleRenFinishListener
import app.velleren.VelleRenListener
import app.velleren.VelleRenNotifier
import app.velleren.VelleRenStatus
import app.velleren.DriveLogger
import app.tracking.VelleRenStorage
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import io.flutter.plugin.common.PluginRegistry.ViewDestroyListener
import io.flutter.view.FlutterNativeView
import org.json.JSONObject
import org.slf4j.LoggerFactory

class GpsLogPlugin : MethodChannel.MethodCallHandler, RequestPermissionsResultListener, VelleRenFinishListener, ViewDestroyListener, VelleRenListener, LogSink, EventChannel.StreamHandler {

  private val methodChannel : MethodChannel;
  private val eventChannel : EventChannel;
  private val handler : Handler;
  private val registrar: Registrar;
  private val tracker : DriveLogger;
  /**
   * Result of the outstanding stop call. It is set in onMethodCall, then answered and cleared in
   * onVelleRenFinished, or cleared at once when stopLogging returns false.
   */
  private var pendingResult : Result?= null;
  /**
   * Set by onListen and never cleared, because onCancel does nothing; sendLogEvent drops events
   * while it is null.
   */
  private var eventSink : EventSink? = null;

  companion object {
    /**
     * A singleton of this plugin that the outside can use to get an instance of it.
     */
    private var instance: GpsLogPlugin? = null
    /**
     * Each new construction replaces the stored instance, so this returns the most recently built
     * plugin.
     */
    fun getInstance(): GpsLogPlugin? {
      return instance
    }

    /**
     * An RequestCode that we pass to the system so we can track permission request updates.
     */
    private const val REQUEST_CODE = 12


    @JvmStatic
    fun registerWith(registrar: Registrar): GpsLogPlugin {
      return GpsLogPlugin(registrar)
    }

    private val logger = LoggerFactory.getLogger(GpsLogPlugin::class.java)
  }

  constructor(registrar: Registrar) {
    this.methodChannel = MethodChannel(registrar.messenger(), "oeamtc_gpslog");
    this.eventChannel = EventChannel(registrar.messenger(), "oeamtc_gpslog.events");
    // A Handler made with no looper binds to the constructing thread's looper, so the runnables
    // that sendLogEvent posts run on that thread.
    this.handler = Handler()
    instance = this;
    this.registrar = registrar;
    this.methodChannel.setMethodCallHandler(this);
    this.eventChannel.setStreamHandler(this);
    registrar.addViewDestroyListener(this);
    registrar.addRequestPermissionsResultListener(this)
    val storage = VelleRenStorage(registrar.context())
    // The tracker keeps the activity that exists at construction time and sends its log events
    // back through this plugin.
    this.tracker = DriveLogger(registrar.activity(), this, storage);
    VelleRenNotifier.INSTANCE.addListener(this)
  }

  override fun onStatusChanged(status: VelleRenStatus) {
    logDebug(logger,"Received drive log status. $status")
    methodChannel.invokeMethod("didUpdatePosition", status.toMap());
  }

  override fun sendLogEvent(name: String, level: String, message: String) {
    // Posted through the handler so the sink is used on the plugin's own thread, whichever thread
    // produced the log line.
    handler.post {
      getEventSink()?.success(mapOf<String,String>("name" to name, "level" to level, "message" to message))
    };
  }

  override fun onVelleRenFinished(output: Map<String, Any>) {
    logDebug(logger,"Successfully stopped velleren.");
    // A finish with no pending stop only logs an error; the safe call below then does nothing.
    if (pendingResult == null) {
      logError(logger,"onFinished for gps log was called, but we did not recevie a 'stop' call?!");
    }
    pendingResult?.success(output);
    // Cleared so a later finish cannot answer the same Result twice.
    pendingResult = null
  }

  override fun onCancel(arguments: Any?) {

  }

  override fun onListen(arguments: Any?, events: EventSink?) {
    eventSink = events
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")

      "displayMap" -> {
        // The argument must be a Map, or the cast throws inside this runnable; true is returned
        // before the map is shown.
        registrar.activity().runOnUiThread {
          val route = call.arguments as Map<*, *>;
          tracker.showMap(JSONObject(route).toString())
        }
        result.success(true);
      }
      "stopVelleRenTrackerAndRetrieveTrack" -> {
        // On a second stop, the earlier caller receives "duplicateStopVelleRenCall" and is then
        // replaced by the new Result.
        if (pendingResult != null) {
          logError(logger, "Error, stopVelleRenTrackerAndRetrieveTrack was called twice before being finished?")
          pendingResult!!.error("duplicateStopVelleRenCall", null,null);
        }
        logDebug(logger,"stopVelleRenTrackerAndRetrieveTrack starting drive log.");
        // This result is answered later by onVelleRenFinished, unless stopping fails straight away
        // below.
        pendingResult = result;
        registrar.activity().runOnUiThread {
          // False means stopping failed immediately, so the pending Result is dropped and answered
          // with an error; on true, onVelleRenFinished answers it later.
          if (!tracker.stopLogging()) {
            setPendingResult(null);
            result.error("Error Stopping", "Error while trying to stop location tracking service.", null);
          }
        }
      }
      "isVelleRenTrackerRunning" -> {
        result.success(tracker.isGpsServiceRunning())
      }

      "geoRequestPermission" -> {
        val hasFine = ContextCompat.checkSelfPermission(registrar.context(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        // Below Android Q, background location is not a separate permission and counts as granted.
        // Example: on Q with fine granted and background missing, the request holds both
        // permissions.
        val hasBackground = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ContextCompat.checkSelfPermission(registrar.context(), "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED else true;
        if (!hasFine || !hasBackground) {
          var accessPermissions = mutableListOf("android.permission.ACCESS_FINE_LOCATION");
          if (!hasBackground) {
            accessPermissions.add("android.permission.ACCESS_BACKGROUND_LOCATION");
          }
          ActivityCompat.requestPermissions(registrar.activity(), accessPermissions.toTypedArray(), REQUEST_CODE);
        }
        // Answers true whether or not anything was granted; the user's choice only reaches
        // onRequestPermissionsResult.
        result.success(true);
      }

      "startVelleRenTracker" -> {
        registrar.activity().runOnUiThread {
          tracker.startLogging();
          // Answered only after startLogging has run on the UI thread.
          result.success(true);
        };
      }
      else -> result.notImplemented()
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray):Boolean {
    logDebug(logger,"onRequestPermissionsResult Got permission result for $requestCode");
    // The request code is not checked, and returning false leaves the result unconsumed.
    return false;
  }

  private fun setPendingResult(result: Result?) {
    pendingResult = result;
  }


  private fun getEventSink(): EventSink? = eventSink
  override fun onViewDestroy(view: FlutterNativeView?): Boolean {
    logDebug(logger, "onViewDestroy received onViewDestroy. stopping service.");
    // A stop started here has no pending Result, so its finish takes the error-logging path in
    // onVelleRenFinished.
    tracker.stopLogging();
    return false;
  }
}
