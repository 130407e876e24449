/*
 * Test helpers that put the Robolectric device into a known state before the app under test reads
 * it: memory figures and a mounted primary storage volume, installed user apps with launcher
 * activities, a connected Wi-Fi network, and signed apps backed by real files. Each method works
 * through the shadows of the application's system services. They must therefore run inside a
 * Robolectric test, after the application exists and before the code that reads this state.
 * installApk builds on installApp and then edits that same package entry in place.
 */
package com.elmeza.max.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.net.InetAddress;
import java.io.FileOutputStream;

/**
 * The device state the first screens read, set through Robolectric's shadows: the memory figures of
 * the RAM gauge and one storage volume.
 */
public class Device {

    /**
     * Returns the external storage root after creating it, so callers can put files where the
     * storage screens look. Sizes are in bytes; for example, Launcher passes 4096L << 20 as the
     * total, which is 4096 MiB.
     */
    public static File setUp(long totalMem, long availMem) {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalMem;
        info.availMem = availMem;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // Registers that same root as a mounted primary volume, so code that lists volumes through
        // StorageManager finds one at this root.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal storage",
                UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        return root;
    }

    /** Installs a user app with a launcher activity through the PackageManager shadow. */
    public static PackageInfo installApp(String packageName, String label) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // This is only a path, and no file exists there. Callers that need a real file, such as
        // installApk and MyApplicationTest.install, replace sourceDir afterwards.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        // The activity together with a MAIN/LAUNCHER filter makes the package appear in
        // launcher-intent queries, which is how the home screen finds apps.
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        // Read back through the PackageManager rather than returning the local object, so the
        // caller sees what the shadow actually stores.
        return pm.getPackageInfo(packageName, 0);
    }

    /**
     * Connects the device to the Wi-Fi network ssid with the address 127.0.0.1, and checks that the
     * WifiManager reports that address: a LAN scan covers its /24, which must stay on this machine.
     */
    public static void connectWifi(String ssid) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Marks Wi-Fi as the active, connected network, for code that checks connectivity before
        // it uses the Wi-Fi address.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        if (wifi.getConnectionInfo().getIpAddress() != 0x0100007f) {
            throw new AssertionError("Wi-Fi address is not 127.0.0.1");
        }
    }

    /**
     * Installs a signed user app whose APK file holds the given text, with a data folder, as a device has
     * them; the first call also signs this app's own package, which Robolectric installs unsigned.
     */
    public static PackageInfo installApk(String packageName, String label, String content) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        // Edits the shadow's mutable entry directly. The null check means only the first call
        // signs the app's own package, and later calls leave that signature unchanged.
        PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName());
        if (self.signatures == null) {
            self.signatures = new Signature[] {new Signature("self".getBytes())};
        }
        installApp(packageName, label);
        // The parent folders are created first because FileOutputStream does not create missing
        // directories.
        File apk = new File(context.getCacheDir(), "app/" + packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        // The file holds exactly the given text in UTF-8, so two calls with the same content
        // produce byte-identical APKs.
        out.write(content.getBytes("UTF-8"));
        out.close();
        PackageInfo info = shadowOf(pm).getInternalMutablePackageInfo(packageName);
        // Both source paths point at the written file. The data folder path is set here but the
        // folder itself is not created.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.dataDir = new File(context.getCacheDir(), "data/" + packageName).getPath();
        // Each package is signed with the bytes of its own name, so different packages get
        // different signatures.
        info.signatures = new Signature[] {new Signature(packageName.getBytes())};
        // GET_SIGNATURES is needed for the returned info to carry the signatures that were just
        // set.
        return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }
}
