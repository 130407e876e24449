package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Addresses of this device, read from its network interfaces (nothing is sent).
 */
public class NetworkUtil {
	/** Shown when the Wi-Fi MAC cannot be read (newer Android versions hide it from apps). */
	private static final String DEFAULT_MAC = "02:00:00:00:00:00";

	/**
	 * The last non-loopback IPv4 address of this device's interfaces, or null when there is none.
	 */
	public static String getLocalIp() {
		String ip = null;
		try {
			// Each match overwrites the last, so with several interfaces the one listed last wins,
			// and it need not be the Wi-Fi address DeviceScanManager scans. A null from
			// getNetworkInterfaces lands in the catch and the method returns null.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						ip = address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ip;
	}

	/**
	 * The MAC of the Wi-Fi interface (wlan0) as "AA:BB:CC:DD:EE:FF"; DEFAULT_MAC when it cannot be
	 * read. Never null.
	 */
	public static String getMac() {
		try {
			NetworkInterface ni = NetworkInterface.getByName("wlan0");
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			// A null address, or one that is not six bytes long, falls back to DEFAULT_MAC.
			if (mac != null && mac.length == 6) {
				StringBuilder builder = new StringBuilder();
				for (byte b : mac) {
					if (builder.length() > 0) {
						builder.append(':');
					}
					// & 0xff turns the signed byte into 0 to 255, so -1 prints as FF.
					builder.append(String.format(Locale.US, "%02X", b & 0xff));
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEFAULT_MAC;
	}
}
