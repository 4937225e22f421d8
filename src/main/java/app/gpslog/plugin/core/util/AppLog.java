/*
 * Static logging front for the tracker: trace, debug, warn and error all go to one shared slf4j
 * logger with tag and message joined as "tag: message", while the two metric methods send
 * analytics events through Analytics.logDetail.
 */
package app.gpslog.plugin.core.util;

import dev.gpslog.plugin.core.analytics.Analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging of the GPS tracker service; metrics are analytics events.
 */
public class AppLog {

    public static final Logger LOG = LoggerFactory.getLogger(AppLog.class);

    public static void trace(String where) {
        LOG.trace(where);
    }

    public static void debug(String tag, String message) {
        LOG.debug("{}: {}", tag, message);
    }

    public static void warn(String tag, String message) {
        LOG.warn("{}: {}", tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        LOG.error(tag + ": " + message, throwable);
    }

    public static void metric(String action, String label, int value) {
        // An int metric widens to the same long parameter, so both metric methods produce
        // identical events.
        Analytics.logDetail(action, label, value);
    }

    public static void metricLong(String action, String label, long value) {
        Analytics.logDetail(action, label, value);
    }
}
