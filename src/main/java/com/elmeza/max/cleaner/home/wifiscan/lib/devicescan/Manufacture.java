package com.elmeza.max.cleaner.home.wifiscan.lib.devicescan;

import android.content.Context;

import com.elmeza.max.cleaner.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vendor lookup by MAC prefix (OUI). The table is res/raw/oui_vendor.txt: one "OUI vendor" pair
 * a line, the OUI as six hex digits; lines starting with '#' are comments.
 */
public class Manufacture {
	/**
	 * Created eagerly; the table stays empty until init is called.
	 */
	private static final Manufacture sInstance = new Manufacture();

	/** Loaded table, replaced whole once loaded; empty until then. */
	private volatile Map<String, String> mTable = Collections.emptyMap();

	private Manufacture() {
	}

	public static Manufacture getInstance() {
		return sInstance;
	}

	/**
	 * Loads the table once; later calls do nothing. A missing or unreadable table leaves the lookup
	 * empty and is tried again on the next call.
	 */
	public synchronized void init(Context context) {
		// An empty table counts as not loaded, so a file with no valid lines is read again on
		// every call.
		if (!mTable.isEmpty()) {
			return;
		}
		Map<String, String> table = new HashMap<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.oui_vendor), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\s+", 2);
				// Lines whose first token is not six characters are skipped. The vendor is the
				// rest of the line, spaces included: "a1b2c3 Some Vendor Ltd" stores A1B2C3 ->
				// "Some Vendor Ltd".
				if (parts.length == 2 && parts[0].length() == 6) {
					table.put(parts[0].toUpperCase(Locale.US), parts[1].trim());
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
		// Published only after the whole file is read, so getManufacture never sees a half-filled
		// map.
		mTable = table;
	}

	/**
	 * Vendor for a MAC written with ':' or '-' separators (or none), or null when unknown.
	 */
	public String getManufacture(String mac) {
		if (mac == null) {
			return null;
		}
		// e.g. "aa:bb:cc:11:22:33" becomes "AABBCC112233", looked up as "AABBCC".
		String hex = mac.replace(":", "").replace("-", "").toUpperCase(Locale.US);
		if (hex.length() < 6) {
			return null;
		}
		return mTable.get(hex.substring(0, 6));
	}
}
