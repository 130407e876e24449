/*
 * Opens WifiActivity the way a user does, through home button 4 of MainActivity, and checks both
 * outcomes. On mobile data it toasts and closes; on Wi-Fi it runs a speed test against a local
 * HttpServer and a device scan of 127.0.0.x, while the test polls the main looper until the
 * results frame appears. makeSpeed's switch of units is checked on its own.
 */
package com.elmeza.max.cleaner.home.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.Global;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Home button 4 opens the Wi-Fi security screen: without Wi-Fi it closes, with Wi-Fi it scans and tests speed. */
@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    /**
     * Shared by both tests: builds MainActivity on a fresh device, clicks home button 4 and
     * returns the intent it started, so WifiActivity is built with the same extras.
     */
    private static Intent openFromHome() {
        Device.setUp(4096L << 20, 1024L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_fragment_button4).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void withoutWifiToastsAndCloses() {
        Context context = RuntimeEnvironment.getApplication();
        // A connected active network of TYPE_MOBILE: there is a network, but it is not Wi-Fi.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, openFromHome()).setup().get();
        assertEquals(wifi.getString(R.string.wifi_no_available), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void listsDevicesOfTheNetworkAndItsSpeed() throws Exception {
        Device.connectWifi("HomeNet");
        URI test = URI.create(Global.URL_TEST[0]);
        // The speed test URL must point to this machine, or the server below would never be
        // reached.
        assertEquals("127.0.0.1", test.getHost());
        final List<String> served = Collections.synchronizedList(new ArrayList<String>());
        // Binds to the host and port of that URL; a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(test.getHost(), test.getPort()), 0);
        server.createContext("/test/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Each request path is recorded; the list is synchronized because handlers run on
                // the server's threads.
                served.add(exchange.getRequestURI().getPath());
                // Every reply is a 64 KiB body of zeros with its length declared up front.
                byte[] body = new byte[64 * 1024];
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        ServerSocket device2 = new ServerSocket(62078, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
        ServerSocket device3 = new ServerSocket(62078, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 3}));
        try {
            WifiActivity wifi = Robolectric.buildActivity(WifiActivity.class, openFromHome()).setup().get();
            View list = wifi.findViewById(R.id.frame_wifi);
            // Polls for up to 30 s, running the main looper every 50 ms, until the results frame
            // is shown.
            for (long end = System.currentTimeMillis() + 30000; list.getVisibility() != View.VISIBLE
                    && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, wifi.findViewById(R.id.wifi_loading).getVisibility());
            assertEquals(View.GONE, wifi.findViewById(R.id.wifi_menu).getVisibility());
            assertEquals("HomeNet", ((TextView) wifi.findViewById(R.id.wifi_name)).getText().toString());
            assertEquals("3 devices on this network", ((TextView) wifi.findViewById(R.id.devices_num)).getText().toString());
            // The shown speed is whatever ConnectionClassManager measured, formatted the same way,
            // so the check does not depend on the actual rate.
            assertEquals(WifiUtil.makeSpeed(ConnectionClassManager.getInstance().getDownloadKBitsPerSecond()),
                    ((TextView) wifi.findViewById(R.id.wifi_speed_num)).getText().toString());
            // The speed test fetched from the server exactly twice.
            assertEquals(2, served.size());
            List<String> rows = Screens.rows((ListView) wifi.findViewById(R.id.listview_wifi));
            // The first row is this device, marked with the "my device" string.
            assertTrue(rows.get(0).endsWith("(" + wifi.getString(R.string.wifi_my_device) + ")"));
            assertTrue(rows.contains("127.0.0.2"));
            assertTrue(rows.contains("127.0.0.3"));
        } finally {
            // Closes the listeners and the server even when an assert fails, freeing the port and
            // addresses for other tests.
            device2.close();
            device3.close();
            server.stop(0);
        }
    }

    @Test
    public void speedIsShownInKbpsUnder1000AndInMbpsFrom1000() {
        // 512 stays in Kbps; 2560 / 1000 = 2.56 and 200000 / 1000 = 200.00 are shown in Mbps,
        // always with two decimals.
        assertEquals("512.00 Kbps", WifiUtil.makeSpeed(512));
        assertEquals("2.56 Mbps", WifiUtil.makeSpeed(2560));
        assertEquals("200.00 Mbps", WifiUtil.makeSpeed(200000));
    }
}
