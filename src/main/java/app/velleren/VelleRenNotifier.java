package app.velleren;

import java.util.ArrayList;
import java.util.List;

public final class VelleRenNotifier {

    public static final VelleRenNotifier INSTANCE = new VelleRenNotifier();

    /**
     * Static and shared by all callers. No method here removes listeners, and a listener added
     * twice is notified twice.
     */
    public static final List<VelleRenListener> listeners = new ArrayList<VelleRenListener>();

    /**
     * send a status event to all registered subscribers
     * @param status status event which will be sent
     */
    public final void notifyStatus(VelleRenStatus status) {
        // Adding a listener from inside onStatusChanged during this loop throws
        // ConcurrentModificationException.
        for (VelleRenListener listener: listeners) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * add a new drive log event listener
     * @param velleRenStatusListener the listener which will receive status updates
     */
    public final void addListener(VelleRenListener velleRenStatusListener) {
        listeners.add(velleRenStatusListener);
    }

}
