package dev.gpslog.plugin.core.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics events of the map screen and the tracker. No analytics service is bound in this app:
 * each event is written to the slf4j log at info.
 */
public class Analytics {

    public static final Logger LOG = LoggerFactory.getLogger(Analytics.class);

    /** Shows debug controls such as the map's route toggle; false unless a debug build sets it. */
    public static boolean debugEnabled = false;

    public static void logEvent(String action, String label) {
        LOG.info("event action={} label={}", action, label);
    }

    public static void logDetail(String action, String label, long value) {
        LOG.info("event action={} label={} value={}", action, label, value);
    }
}
