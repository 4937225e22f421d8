package app.velleren;

import java.util.Map;

/**
 * Receives the finished drive log, built by DriveLogger.buildJson, once the waypoints are named.
 */
public interface VelleRenFinishListener {

    void onVelleRenFinished(Map<String, Object> output);
}
