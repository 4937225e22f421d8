package app.galtara;

public final class GaltaRaKt {
    /**
     * Also forwards the message to the GpsLogPlugin, when an instance exists, tagged with the
     * logger name and level "debug"; plugin exceptions are swallowed.
     */
    public static final void logDebug(m.a.c_2 $this$fsDebug, String message) {
        $this$fsDebug.b(message);
        try {
            GpsLogPlugin gpsLogger = GpsLogPlugin.Companion.getInstance();
            if (gpsLogger != null) {
                String name = $this$fsDebug.getName();
                gpsLogger.sendLogEvent(name, "debug", message);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same as logDebug, but sent with level "error".
     */
    public static final void logError(m.a.c_2 $this$fsError, String message) {
        $this$fsError.b(message);
        try {
            GpsLogPlugin gpsLogger = GpsLogPlugin.Companion.getInstance();
            if (gpsLogger != null) {
                String name = $this$fsError.getName();
                gpsLogger.sendLogEvent(name, "error", message);
            }
        } catch (Exception e) {
        }
    }
}
