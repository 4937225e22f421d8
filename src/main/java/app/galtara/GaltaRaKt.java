/*
 * Writes a message to an SLF4J logger and also forwards it to the GpsLogPlugin instance, tagged
 * with the logger's name and a level string; any exception on the forwarding path is caught, so it
 * does not reach the caller.
 */
package app.galtara;

import org.slf4j.Logger;

public final class GaltaRaKt {
    public static void logDebug(Logger logger, String message) {
        logger.debug(message);
        try {
            GpsLogPlugin gpsLogger = GpsLogPlugin.Companion.getInstance();
            // When no plugin instance is available, the message is only written to the local
            // logger.
            if (gpsLogger != null) {
                String name = logger.getName();
                gpsLogger.sendLogEvent(name, "debug", message);
            }
        } catch (Exception e) {
        }
    }

    public static void logError(Logger logger, String message) {
        logger.debug(message);
        try {
            GpsLogPlugin gpsLogger = GpsLogPlugin.Companion.getInstance();
            if (gpsLogger != null) {
                String name = logger.getName();
                gpsLogger.sendLogEvent(name, "error", message);
            }
        } catch (Exception e) {
        }
    }
}
