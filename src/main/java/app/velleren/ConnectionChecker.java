package app.velleren;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

/**
 * check if there is a network connection and request activation,
 * if there is no connection.
 */
public class ConnectionChecker {

    public Context context;

    public ConnectionChecker(Context con) {
        this.context = con;
    }

    /**
     * test for network connectivity, open a settings dialog,
     * if no network is connected.
     *
     * @return true if any network is connected
     */
    public boolean isConnected() {
        // Returns true as soon as any network reports CONNECTED; a missing service or a null info
        // list counts as not connected.
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        // Every false result also opens the dialog, so this check has a visible side effect.
        showNoConnectionDialog();
        return false;
    }

    /**
     * Show a dialog box which allows enabling the network connection.
     * The positive button opens the mobile data settings screen.
     */
    public void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Keine Verbindung");
        builder
                .setMessage("Verbindung konnte nicht hergestellt werden - Sind die Datendienste inaktiv?");
        builder.setPositiveButton("Mobilfunknetze", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Wiederholen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry only closes the dialog; the connection check is not run again here.
                dialog.cancel();
            }
        });
        builder.show();
    }


}
