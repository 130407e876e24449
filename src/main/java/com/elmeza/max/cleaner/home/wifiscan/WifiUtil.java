package com.elmeza.max.cleaner.home.wifiscan;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WifiUtil {

    /**
     * Reads the whole body and throws it away, only to generate traffic for bandwidth sampling.
     * Errors are logged and swallowed.
     */
    public static void download(String url) {
        URL urlTarget;
        try {
            urlTarget = new URL(url);
            URLConnection urlConnection = urlTarget.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(2000);
            urlConnection.setReadTimeout(10000);
            // getResponseCode() already connects, so the later connect() does nothing. The cast
            // fails for non-HTTP URLs with a ClassCastException, which is not caught here.
            int response = ((HttpURLConnection) urlConnection).getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                return;
            }
            urlConnection.connect();
            InputStream is = urlConnection.getInputStream();
            try {
                byte[] bs = new byte[1024];
                while (is.read(bs) != -1);
            } finally {
                is.close();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Input is in kilobits per second. Values under 1000 stay in Kbps. Otherwise the value is
     * divided by 1000 and labelled Mbps, so 2560 becomes "2.56 Mbps". Mbps is the last unit, so
     * it is used however large the value is.
     */
    public static String makeSpeed(double kbits) {
        String[] units = {"Kbps", "Mbps",};
        for (int i = 0; i < units.length; i++) {
            if (kbits < 1000 || i == units.length - 1) {
                // The format uses the default locale, so the decimal separator may be a comma.
                return String.format("%.2f ", kbits) + units[i];
            }
            kbits /= 1000;
        }
        return "0Kbps";
    }
}
