package app.galtara;

public final class GaltaRaKt {
    /**
     * Also forwards the message to the GpsLogPlugin, when an instance exists, tagged with the
     * logger name and level "debug"; plugin exceptions are swallowed.
     */
    public static final void logDebug(org.slf4j.Logger $this$fsDebug, String message) {
        $this$fsDebug.debug(message);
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
    public static final void logError(org.slf4j.Logger $this$fsError, String message) {
        $this$fsError.debug(message);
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
