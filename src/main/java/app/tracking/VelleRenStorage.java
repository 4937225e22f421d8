package app.tracking;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records analytics events. No analytics service is bound in this app: each event is written to
 * the slf4j log at info.
 */
public class VelleRenStorage {

    public static final Logger LOG = LoggerFactory.getLogger(VelleRenStorage.class);

    public VelleRenStorage(Context context) {
    }

    public void logEvent(String category, String action, String label, long value) {
        LOG.info("event category={} action={} label={} value={}", category, action, label, value);
    }
}
