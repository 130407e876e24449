package com.elmeza.max.cleaner.max.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Display texts about the device for the device info screen: memory, internal storage, CPU and
 * battery. Values are read when each method is called.
 */
public class DeviceInfoUtil {

    /**
     * Used for system services, size formatting and the sticky battery broadcast.
     */
    private Context mContext;

    public DeviceInfoUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Total RAM, e.g. "3.62 GB".
     */
    public String getBasicInfoRam() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes; formatFileSize picks the unit.
        return Formatter.formatFileSize(mContext, memoryInfo.totalMem);
    }

    /**
     * Size of the internal storage (the data partition).
     */
    public String getStorageTotal() {
        return Formatter.formatFileSize(mContext, getTotalBytes());
    }

    /**
     * Used part of the internal storage.
     */
    public String getStorageUsed() {
        // Available counts only blocks free to apps, so blocks reserved by the system count as
        // used.
        return Formatter.formatFileSize(mContext, getTotalBytes() - getAvailableBytes());
    }

    /**
     * Used share of the internal storage, 0 to 100 (0 when the size is unknown).
     */
    public float getStoragePercent() {
        long total = getTotalBytes();
        if (total <= 0) {
            return 0;
        }
        // e.g. 64 GB total with 16 GB available gives 75. Math.round keeps the value whole though
        // the return type is float.
        return Math.round((total - getAvailableBytes()) * 100f / total);
    }

    /**
     * The CPU name from /proc/cpuinfo ("Hardware", else "model name" or "Processor"), else the
     * hardware name the system reports.
     */
    public String getCpuModel() {
        String hardware = null;
        String model = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (value.isEmpty()) {
                    continue;
                }
                // Only the first non-empty value of each key is kept, since per-core blocks repeat
                // the same keys.
                if (hardware == null && key.equals("Hardware")) {
                    hardware = value;
                } else if (model == null && (key.equals("model name") || key.equals("Processor"))) {
                    model = value;
                }
            }
        } catch (IOException ignored) {
        } finally {
            close(reader);
        }
        if (hardware != null) {
            return hardware;
        }
        if (model != null) {
            return model;
        }
        // Reached also when /proc/cpuinfo cannot be read, because both values then stay null.
        return Build.HARDWARE;
    }

    /**
     * Number of CPU cores.
     */
    public int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Lowest and highest clock of all cores, e.g. "300 MHz - 2208 MHz"; "" when the system does
     * not expose them.
     */
    public String getCpuClockRange() {
        long min = Long.MAX_VALUE;
        long max = 0;
        // Cores 0 to availableProcessors() - 1; a core whose cpufreq files are missing or
        // unreadable reads as 0 and is skipped.
        for (int i = 0; i < getCpuCount(); i++) {
            String dir = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
            long coreMin = readLong(dir + "cpuinfo_min_freq");
            long coreMax = readLong(dir + "cpuinfo_max_freq");
            // 0 means unreadable, so only positive values lower the minimum; starting at
            // Long.MAX_VALUE lets the first real value replace it.
            if (coreMin > 0 && coreMin < min) {
                min = coreMin;
            }
            if (coreMax > max) {
                max = coreMax;
            }
        }
        // A missing bound gives "" rather than half a range. e.g. 300000 and 2208000 kHz print as
        // "300 MHz - 2208 MHz".
        if (max <= 0 || min == Long.MAX_VALUE) {
            return "";
        }
        // The files hold kHz.
        return String.format(Locale.US, "%d MHz - %d MHz", min / 1000, max / 1000);
    }

    /**
     * Battery charge, e.g. "85%"; "" when the battery state is not known.
     */
    public String getBatteryUsage() {
        Intent battery = getBatteryIntent();
        if (battery == null) {
            return "";
        }
        // The -1 defaults mark missing extras.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return "";
        }
        // Integer division rounds down: level 170 on scale 200 gives 85%, and 199 on 200 gives
        // 99%.
        return String.format(Locale.US, "%d%%", level * 100 / scale);
    }

    /**
     * Battery temperature, e.g. "31.5°C"; "" when the battery state is not known.
     */
    public String getBatteryTemperature() {
        Intent battery = getBatteryIntent();
        if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            return "";
        }
        // Reported in tenths of a degree Celsius.
        int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // e.g. 315 prints as "31.5°C".
        return String.format(Locale.US, "%.1f\u00B0C", temperature / 10f);
    }

    /**
     * The last battery broadcast the system kept (no receiver is registered).
     */
    private Intent getBatteryIntent() {
        // A null receiver registers nothing, so there is nothing to unregister; the result is null
        // when no such broadcast has been sent.
        return mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private long getTotalBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are long, so partitions beyond 2 GB do not overflow.
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    private long getAvailableBytes() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }

    /**
     * The number in the first line of the file, or 0 when it cannot be read.
     */
    private long readLong(String path) {
        // An unreadable file gives 0 without being opened.
        if (!new File(path).canRead()) {
            return 0;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // An empty file or a non-numeric line also gives 0.
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        } finally {
            close(reader);
        }
    }

    private void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }
}
