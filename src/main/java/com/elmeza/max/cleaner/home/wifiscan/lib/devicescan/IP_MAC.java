package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

/**
 * One device on the network: IPv4 address, MAC ("AA:BB:CC:DD:EE:FF") and vendor name. Two
 * devices are equal when both IP and MAC are equal.
 */
public class IP_MAC {
	public String mIp;
	public String mMac;
	/**
	 * Set after construction and null until then; left out of equals and hashCode.
	 */
	public String mManufacture;

	public IP_MAC(String ip, String mac) {
		this.mIp = ip;
		this.mMac = mac;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof IP_MAC)) {
			return false;
		}
		IP_MAC other = (IP_MAC) o;
		return (mIp == null ? other.mIp == null : mIp.equals(other.mIp))
				&& (mMac == null ? other.mMac == null : mMac.equals(other.mMac));
	}

	@Override
	public int hashCode() {
		// Combines the same two fields as equals, so equal devices hash alike; a null field counts
		// as 0.
		return 31 * (mIp == null ? 0 : mIp.hashCode()) + (mMac == null ? 0 : mMac.hashCode());
	}
}
