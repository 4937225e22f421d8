package app.velleren;

/**
 * Called synchronously on whichever thread calls VelleRenNotifier.notifyStatus.
 */
public interface VelleRenListener {

    /**
     * receive a status update event from the drive logger
     * @param driveLoggerStatus received status update
     */
    void onStatusChanged(VelleRenStatus driveLoggerStatus);

}
