/*
 * Records errors as analytics events through the VelleRenStorage passed to the constructor and
 * writes trace messages to an slf4j logger; both trace overloads are static and need no instance.
 */
package app.tracking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records errors as analytics events and traces where the code passes.
 */
public class ErrorLogger {

    public static final Logger LOG = LoggerFactory.getLogger(ErrorLogger.class);

    public VelleRenStorage storage;

    public ErrorLogger(VelleRenStorage storage) {
        this.storage = storage;
    }

    public void record(String action, String detail) {
        storage.logEvent("error", action, detail, 0L);
    }

    public static void trace(String where) {
        LOG.trace(where);
    }

    public static void trace(String where, String message) {
        // The two-argument trace logs at debug level.
        LOG.debug("{}: {}", where, message);
    }
}
