/*
 * Runs DeviceScanManager against real sockets on loopback addresses of 127.0.0.x. scan() starts a
 * scan, records each result and finish call along with whether any arrived off the main thread,
 * and polls the main looper until the finish comes. listen() and connected() then show which
 * addresses the scan actually tried, because a connection waits in the listener's backlog until it
 * is accepted.
 */
package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmeza.max.cleaner.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** The scan's rules, on a Wi-Fi network at 127.0.0.1 (its /24 is on this machine); callbacks come on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanManagerTest {
    /**
     * Results in arrival order, filled by the callbacks on the main thread.
     */
    private final List<IP_MAC> mFound = new ArrayList<>();
    private int mFinished = 0;
    /**
     * Set once any callback runs on a thread other than the main one, and never cleared.
     */
    private boolean mOffMain = false;

    private DeviceScanManager scan() throws Exception {
        Device.connectWifi("HomeNet");
        Manufacture.getInstance().init(RuntimeEnvironment.getApplication());
        DeviceScanManager manager = new DeviceScanManager();
        manager.startScan(RuntimeEnvironment.getApplication(), new DeviceScanResult() {
            @Override
            public void deviceScanResult(IP_MAC ip_mac) {
                mOffMain |= Looper.myLooper() != Looper.getMainLooper();
                mFound.add(ip_mac);
            }

            @Override
            public void deviceScanFinish() {
                mOffMain |= Looper.myLooper() != Looper.getMainLooper();
                mFinished++;
            }
        });
        // Runs the main looper every 50 ms for at most 30 s, since the callbacks are posted there.
        for (long end = System.currentTimeMillis() + 30000; mFinished == 0 && System.currentTimeMillis() < end;
                Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, mFinished);
        assertFalse(mOffMain);
        return manager;
    }

    private static ServerSocket listen(int a, int b, int c, int d) throws Exception {
        ServerSocket socket = new ServerSocket(62078, 50, InetAddress.getByAddress(new byte[]{(byte) a, (byte) b, (byte) c, (byte) d}));
        // A 1 ms accept timeout lets connected() answer at once.
        socket.setSoTimeout(1);
        return socket;
    }

    private static boolean connected(ServerSocket socket) throws Exception {
        try {
            // A probe from the scan stays queued in the backlog after the scan ends, so accepting
            // one now proves the address was contacted.
            socket.accept().close();
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        }
    }

    @Test
    public void onlyOtherHostsOfTheSlash24AreProbed() throws Exception {
        ServerSocket self = listen(127, 0, 0, 1);
        ServerSocket inside = listen(127, 0, 0, 4);
        ServerSocket outside = listen(127, 0, 1, 4);
        try {
            scan();
            assertEquals(1, mFound.size());
            assertEquals("127.0.0.4", mFound.get(0).mIp);
            // Manufacture was initialised in scan(), so a result carries a manufacturer.
            assertNotNull(mFound.get(0).mManufacture);
            assertTrue(connected(inside));
            if (connected(self) || connected(outside)) {
                fail("probed its own address or outside the /24");
            }
        } finally {
            self.close();
            inside.close();
            outside.close();
        }
    }

    @Test
    public void finishComesOnceWhenNothingAnswers() throws Exception {
        final DeviceScanManager manager = scan();
        Thread stop = new Thread(new Runnable() {
            @Override
            public void run() {
                // A stop from another thread after the scan has already finished.
                manager.stopScan();
            }
        });
        stop.start();
        stop.join(5000);
        // A second stop from the test thread; neither stop may post another finish.
        manager.stopScan();
        // Waits and runs the main looper so any late finish would be counted before the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mFinished);
        assertTrue(mFound.isEmpty());
    }
}
