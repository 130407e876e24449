package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

/**
 * Callbacks of DeviceScanManager. Both arrive on the main thread: deviceScanResult once per device
 * found, then deviceScanFinish exactly once when the scan ends, also when nothing was found.
 */
public interface DeviceScanResult {
	/**
	 * At most once per address of the /24, and never for this device's own Wi-Fi address.
	 */
	void deviceScanResult(IP_MAC ip_mac);

	void deviceScanFinish();
}
