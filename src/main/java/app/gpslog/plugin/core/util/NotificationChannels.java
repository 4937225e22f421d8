package app.gpslog.plugin.core.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification channel of the GPS tracker's foreground notification.
 */
public class NotificationChannels {

    public static final String CHANNEL_ID = "gpslog";

    private static final NotificationChannels INSTANCE = new NotificationChannels();

    public static NotificationChannels getInstance() {
        return INSTANCE;
    }

    /**
     * From API 26 on, creates the channel; creating it again changes nothing.
     */
    public String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "GPS Aufzeichnung", NotificationManager.IMPORTANCE_LOW));
        }
        return CHANNEL_ID;
    }
}
