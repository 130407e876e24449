package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Finds devices in the /24 of the Wi-Fi address that WifiManager reports (never this device's
 * other interfaces), skipping that address itself. Each host gets short TCP connects on a few
 * common ports from a small thread pool and is found when one succeeds. Its MAC comes from the
 * ARP table (/proc/net/arp) when that has it (only addresses of this /24 are looked up), the
 * vendor from Manufacture. Results and the single finish callback are posted to the main thread.
 */
public class DeviceScanManager {
	/**
	 * Tried in this order for each host; a host counts as found at the first port that accepts a
	 * connection, and the rest are not tried.
	 */
	private static final int[] PORTS = {80, 443, 22, 139, 445, 554, 62078};
	/**
	 * Milliseconds per connect. Worst case per host is 7 × 200 = 1400 ms; 253 hosts on 16 threads
	 * take about 16 rounds, roughly 22 s.
	 */
	private static final int CONNECT_TIMEOUT = 200;
	private static final int THREAD_COUNT = 16;
	private static final String ARP_TABLE = "/proc/net/arp";
	private static final String UNKNOWN_MAC = "00:00:00:00:00:00";
	private static final String UNKNOWN_MANUFACTURE = "Unknown";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Object mLock = new Object();
	private ExecutorService mExecutor = null;
	private Thread mScanThread = null;
	/**
	 * Read by the scan thread and pool workers without the lock; volatile makes a stopScan visible
	 * to them.
	 */
	private volatile boolean mStopped = false;

	public DeviceScanManager() {
	}

	/**
	 * Starts the scan in the background and returns at once.
	 */
	public void startScan(final Context context, final DeviceScanResult result) {
		synchronized (mLock) {
			mStopped = false;
			// A new pool for each scan, because stopScan shuts the previous one down and a
			// shut-down executor takes no more tasks.
			mExecutor = Executors.newFixedThreadPool(THREAD_COUNT);
			// The thread uses this local rather than mExecutor, so a later startScan replacing the
			// field does not change which pool this scan shuts down.
			final ExecutorService executor = mExecutor;
			mScanThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						scan(context, executor, result);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Runs on every exit, including early returns, stops and exceptions, so
						// the pool threads end and deviceScanFinish is posted exactly once per
						// scan.
						executor.shutdownNow();
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								result.deviceScanFinish();
							}
						});
					}
				}
			}, "DeviceScan");
			mScanThread.start();
		}
	}

	/**
	 * Stops the workers. Safe from any thread, more than once, and after the scan has ended.
	 */
	public void stopScan() {
		synchronized (mLock) {
			// Set first, so running probes return at their next port check and scan posts no
			// further devices.
			mStopped = true;
			if (mExecutor != null) {
				mExecutor.shutdownNow();
			}
			if (mScanThread != null) {
				// shutdownNow drops queued probes without completing their futures, so get() on
				// them would block forever; the interrupt makes it throw instead, and the finally
				// still posts the finish callback.
				mScanThread.interrupt();
			}
		}
	}

	private void scan(Context context, ExecutorService executor, final DeviceScanResult result) throws Exception {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		int wifiIp = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// 0 means no Wi-Fi address, so the scan ends at once with only the finish callback.
		if (wifiIp == 0) {
			return;
		}
		// getIpAddress() holds the first octet in the lowest byte.
		final byte[] self = {(byte) wifiIp, (byte) (wifiIp >> 8), (byte) (wifiIp >> 16), (byte) (wifiIp >> 24)};
		final String prefix = (self[0] & 0xff) + "." + (self[1] & 0xff) + "." + (self[2] & 0xff) + ".";
		List<Future<Boolean>> futures = new ArrayList<>();
		// Hosts 1 to 254 leave out .0 and .255 of the /24. The null placeholder for this device
		// keeps index i matching host i + 1.
		for (int host = 1; host < 255; host++) {
			if (host == (self[3] & 0xff)) {
				futures.add(null);
				continue;
			}
			// A fresh array per task, since each closure runs later on a pool thread.
			final byte[] address = {self[0], self[1], self[2], (byte) host};
			futures.add(executor.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return probe(address);
				}
			}));
		}
		List<String> alive = new ArrayList<>();
		for (int i = 0; i < futures.size(); i++) {
			Future<Boolean> future = futures.get(i);
			// get() blocks until that probe ends; nothing is posted before every probe has
			// finished.
			if (future != null && future.get()) {
				alive.add(prefix + (i + 1));
			}
		}
		// After a stop no devices are posted, but the finally still posts deviceScanFinish.
		if (mStopped || alive.isEmpty()) {
			return;
		}
		// Read after all probes, which have made the kernel resolve the MACs of the hosts found.
		Map<String, String> arp = readArp();
		for (String ip : alive) {
			String mac = arp.get(ip);
			// The vendor lookup returns null until Manufacture.init has loaded its table. A host
			// missing from the ARP table is still reported, with UNKNOWN_MAC and "Unknown".
			String manufacture = mac == null ? null : Manufacture.getInstance().getManufacture(mac);
			final IP_MAC device = new IP_MAC(ip, mac == null ? UNKNOWN_MAC : mac);
			device.mManufacture = manufacture == null ? UNKNOWN_MANUFACTURE : manufacture;
			// Checked before each post, so a stop in the middle of the list ends posting.
			if (mStopped) {
				return;
			}
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					result.deviceScanResult(device);
				}
			});
		}
	}

	/**
	 * True when a TCP connect to one of PORTS succeeds within CONNECT_TIMEOUT.
	 */
	private boolean probe(byte[] address) {
		for (int port : PORTS) {
			// Checked before every port, so a stop ends a probe within one CONNECT_TIMEOUT.
			if (mStopped || Thread.currentThread().isInterrupted()) {
				return false;
			}
			Socket socket = new Socket();
			try {
				// Any failure, whether refused, timed out or unreachable, counts as no answer on
				// this port.
				socket.connect(new InetSocketAddress(InetAddress.getByAddress(address), port), CONNECT_TIMEOUT);
				return true;
			} catch (Exception e) {
				// no answer on this port
			} finally {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Complete entries of the ARP table: IP -> MAC in upper case. Empty when it cannot be read.
	 */
	private Map<String, String> readArp() {
		Map<String, String> arp = new HashMap<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(ARP_TABLE));
			// The first line is the column header: IP address, HW type, Flags, HW address, Mask, Device.
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] columns = line.trim().split("\\s+");
				// columns[2] is Flags, where 0x0 marks an incomplete entry; the MAC must be six
				// colon-separated hex pairs and not all zeros.
				if (columns.length >= 4 && !"0x0".equals(columns[2])
						&& columns[3].matches("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}")
						&& !UNKNOWN_MAC.equals(columns[3])) {
					// Upper case matches the "AA:BB:CC:DD:EE:FF" form IP_MAC documents.
					arp.put(columns[0], columns[3].toUpperCase(Locale.US));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return arp;
	}
}
