package com.elmeza.max.cleaner.max.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elmeza.max.cleaner.max.net.IOReader;
import com.elmeza.max.cleaner.max.net.UrlRequest;

import java.io.InputStream;
import java.util.Map;

/**
 * Network state checks and a form POST. httpPost blocks, so call it off the main thread.
 */
public class NetUtil {

    /**
     * Sends params as an application/x-www-form-urlencoded POST with the given headers and
     * returns the response body; null when the request fails or the status is not 200.
     */
    public static String httpPost(String url, Map<String, String> headers, Map<String, String> params) {
        try {
            UrlRequest request = new UrlRequest(url, UrlRequest.REQUEST_METHOD.METHOD_POST);
            request.setHeader(headers);
            request.setParam(params);
            InputStream inputStream = request.send();
            // A null stream is handled like a failed request.
            if (inputStream == null) {
                return null;
            }
            return IOReader.readInputStream(inputStream);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is a connected Wi-Fi network.
     */
    public static boolean isNetworkConnectedByWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the active network is checked; a connected Wi-Fi network that is not the active one
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service the device counts as offline.
        if (manager == null) {
            return null;
        }
        // Null when there is no active network; both callers treat that as not connected.
        return manager.getActiveNetworkInfo();
    }
}
