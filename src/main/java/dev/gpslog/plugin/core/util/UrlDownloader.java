/*
 * Downloads a URL with a plain HTTP GET and returns the whole body decoded as UTF-8; any failure
 * is logged and yields an empty string, so an empty result may mean a failed download.
 */
package dev.gpslog.plugin.core.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL's body as text.
 */
public class UrlDownloader {

    public static final String TAG = UrlDownloader.class.getName();

    /**
     * HTTP GET of the url. A failed download gives an empty text.
     */
    public static String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // For HTTP error statuses getInputStream throws, which ends in the catch and the empty
            // result.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "Download of " + url + " failed: " + e, e);
            return "";
        } finally {
            // The connection is still null when building the URL or opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
