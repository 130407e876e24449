/*
 * Drives the app's real-time scan end to end under Robolectric. install() registers a package and
 * returns its APK's MD5, server() starts ScanServer on Global.DOMAIN's port with the MD5s it
 * should report, and added() sends PACKAGE_ADDED and runs each service the app starts in reply
 * until ScanService stops itself. The tests then read what the scan left behind: the
 * VirusDialogActivity popup, the scan notification, the size and virus tables of RecordDatabase,
 * or nothing at all once protection is off. mServer is shared between a test and tearDown, so each
 * test has to call server().
 */
package com.elmeza.max.cleaner.home.antivirus.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.home.antivirus.danger.DangerActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.stub.ScanServer;
import com.elmeza.max.cleaner.user.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The real-time scan of a newly installed app, from the PACKAGE_ADDED broadcast the app listens to. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {

    /**
     * Application the broadcasts are sent from; its shadow records the activities and services
     * started through it.
     */
    private Application mContext;
    /**
     * Set by server(); tearDown stops it, so a test that never calls server() would hit a null
     * field there.
     */
    private ScanServer mServer;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // 4096L << 20 and 1024L << 20 are 4096 MiB and 1024 MiB in bytes; the File that
        // Device.setUp returns is not needed here.
        Device.setUp(4096L << 20, 1024L << 20);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can bind the same port again.
        mServer.stop();
    }

    @Test
    public void oneThreatPopupUninstallsIt() throws Exception {
        // The MD5 returned by install() is the one threat the server will report, so the scan of
        // this package must flag it.
        server(install("com.example.bad", "Bad App"));
        added("com.example.bad");
        Activity popup = popup();
        // Texts come in layout order: the app label first, then the threat name.
        List<String> texts = Screens.texts(popup.getWindow().getDecorView());
        assertEquals("Bad App", texts.get(0));
        assertTrue(texts.get(1), texts.get(1).startsWith("Trojan.Android.agent."));
        popup.findViewById(R.id.virus_info_uninstall).performClick();
        // The uninstall button hands removal to the system's ACTION_DELETE screen for the package
        // URI and closes the popup.
        Intent delete = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.bad", delete.getDataString());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void twoThreatsPopupOpensTheDangerScreen() throws Exception {
        server(install("com.example.bad", "Bad App"), install("com.example.worse", "Worse App"));
        added("com.example.bad");
        // Takes the first popup's intent off the started-activity queue, so the next popup() sees
        // only the one started by the second scan.
        popup();
        added("com.example.worse");
        Activity popup = popup();
        // The second popup counts both detections instead of naming one app, so the number of
        // threats is kept between scans.
        assertEquals("2 threats found", Screens.texts(popup.getWindow().getDecorView()).get(0));
        popup.findViewById(R.id.virus_info_uninstall).performClick();
        Intent intent = shadowOf(popup).getNextStartedActivity();
        // With more than one threat the same button opens DangerActivity instead of uninstalling.
        assertEquals(DangerActivity.class.getName(), intent.getComponent().getClassName());
        Activity danger = Robolectric.buildActivity(DangerActivity.class, intent).setup().get();
        List<String> rows = Screens.rows((ListView) danger.findViewById(R.id.listview_dangers));
        // containsAll leaves the order of the two rows open.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Bad App", "Worse App")));
    }

    @Test
    @Config(shadows = ShadowProcessMemory.class)
    public void cleanAppNotificationOpensItsInfoAndLaunchesIt() throws Exception {
        install("com.example.clean", "Clean App");
        // Gives the package a running service in the shadow ActivityManager, which together with
        // ShadowProcessMemory backs the "Memory used" check on the info screen.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.example.clean", "com.example.clean.SyncService");
        shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(service));
        // An empty list of bad MD5s makes every scan come back clean.
        server();
        added("com.example.clean");
        // A clean result opens no popup; it only posts the scan notification.
        assertNull(shadowOf(mContext).getNextStartedActivity());
        Notification notification = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Global.NOTIFICATION_SCAN_SERVICE);
        // The RemoteViews are inflated with apply() to read their texts; 5.0M is install()'s
        // default size, 5L << 20 bytes.
        assertEquals(Arrays.asList("Clean App is safe", "Uses 5.0M of storage"),
                Screens.texts(notification.contentView.apply(mContext, null)));

        // The PendingIntent's saved intent is what a tap on the notification would start.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        Activity show = Robolectric.buildActivity(AppShowActivity.class, intent).setup().get();
        // "2.1 (21)" comes from the versionName and versionCode that install() writes into the
        // package info.
        assertEquals(Arrays.asList("Clean App", "Version 2.1 (21)", "com.example.clean"),
                Screens.texts(show.findViewById(R.id.app_show_label).getRootView()).subList(0, 3));
        assertTrue(Screens.texts(show.getWindow().getDecorView()).contains("Storage used： 5.0M"));
        // 2.0M is ShadowProcessMemory's 2048 kB of Dalvik memory divided by 1024.
        assertTrue(Screens.texts(show.getWindow().getDecorView()).contains("Memory used： 2.0M"));
        assertNotNull(((ImageView) show.findViewById(R.id.app_show_icon)).getBackground());
        show.findViewById(R.id.app_show_open).performClick();
        Intent launch = shadowOf(show).getNextStartedActivity();
        // The open button starts the package's own activity.
        assertEquals("com.example.clean.MainActivity", launch.getComponent().getClassName());
    }

    @Test
    public void aSecondAppScannedByTheSameServiceShowsItsOwnSize() throws Exception {
        install("com.example.clean", "Clean App");
        install("com.example.big", "Big App", 9L << 20);
        server();
        // One ScanService instance handles both packages, so anything left from the first command
        // could show up in the second.
        ServiceController<ScanService> scan = Robolectric.buildService(ScanService.class).create();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        int startId = 0;
        for (String packageName : Arrays.asList("com.example.clean", "com.example.big")) {
            // Copied to a final local because the lambda below cannot capture startId, which
            // changes each round.
            final int id = ++startId;
            // Each command carries only the package name extra and a new start id: 1 for the clean
            // app, 2 for the big one.
            scan.withIntent(new Intent().putExtra("APPMANAGER_PACKAGENAME", packageName)).startCommand(0, id);
            // Waits until the service calls stopSelf with this command's id, so the second command
            // starts only after the first scan is done.
            Screens.waitFor(() -> shadowOf(scan.get()).getStopSelfId() == id);
        }
        // The notification shows the last package's 9.0M (9L << 20 bytes), not the first one's
        // 5.0M.
        assertEquals(Arrays.asList("Big App is safe", "Uses 9.0M of storage"), Screens.texts(
                shadowOf(manager).getNotification(Global.NOTIFICATION_SCAN_SERVICE).contentView.apply(mContext, null)));
        // The size table is keyed by the MD5 of the package name, not of the APK file.
        assertEquals(9L << 20, RecordDatabase.getInstance().sizeDatabase.getSize(MyUtil.getKeyMd5("com.example.big")));
    }

    @Test
    public void realTimeProtectionTurnedOffInSettingsScansNothing() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the switch on the antivirus protection row turns real-time protection off
        // before anything is installed.
        Screens.row((ListView) settings.findViewById(R.id.settings_lv),
                settings.getString(R.string.settings_antivirus_protection)).findViewById(R.id.item6_switch).performClick();
        // The package is listed as a threat, so any scan would open a popup; the asserts below
        // show none ran.
        server(install("com.example.bad", "Bad App"));
        added("com.example.bad");
        assertNull(shadowOf(mContext).getNextStartedActivity());
        assertEquals(0, shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, RecordDatabase.getInstance().virusDatabase.getCount());
    }

    /** Installs a signed app with its APK file, its size and its archive info; returns the APK's MD5. */
    private String install(String packageName, String label) throws Exception {
        return install(packageName, label, 5L << 20);
    }

    /**
     * Device.installApk registers the package; its info is fetched again to set version 2.1 (21)
     * and re-added with a PackageStats whose codeSize is the given size.
     */
    private String install(String packageName, String label, long size) throws Exception {
        PackageManager pm = mContext.getPackageManager();
        Device.installApk(packageName, label, packageName);
        PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        info.versionName = "2.1";
        info.versionCode = 21;
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = size;
        shadowOf(pm).addPackage(info, stats);
        // Makes getPackageArchiveInfo on the APK path return the same info, for code that reads
        // the APK file instead of the installed package.
        shadowOf(pm).setPackageArchiveInfo(info.applicationInfo.sourceDir, info);
        return MyUtil.getFileMd5(info.applicationInfo.sourceDir);
    }

    private void server(String... badMd5) throws Exception {
        // Listens on the port of Global.DOMAIN so the app's requests reach it; the directory given
        // is the current working directory.
        mServer = new ScanServer(URI.create(Global.DOMAIN).getPort(), Arrays.asList(badMd5), new File("."));
    }

    /** Sends the system's PACKAGE_ADDED broadcast and runs the services the app starts for it, as the system would. */
    private void added(String packageName) throws Exception {
        mContext.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        // Runs the main looper so the registered receivers handle the broadcast and start their
        // services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Loops until the started-service queue is empty, so services started while handling
        // earlier ones are run too.
        while ((intent = shadowOf(mContext).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(AppManagerService.class.getName())) {
                // AppManagerService is an IntentService; handleIntent runs its work right here on
                // the test thread.
                Robolectric.buildIntentService(AppManagerService.class, intent).handleIntent();
                continue;
            }
            // Any other started service is run as ScanService with start id 1, whatever its
            // component names.
            ServiceController<ScanService> scan = Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1);
            // At most 200 polls, each advancing the main looper 100 ms and sleeping 50 ms of real
            // time for the scan's own threads, about 10 s in all.
            for (int i = 0; i < 200 && !shadowOf(scan.get()).isStoppedBySelf(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertTrue(shadowOf(scan.get()).isStoppedBySelf());
        }
    }

    /** The memory figures the system gives for a process, which Robolectric does not: 2048 kB of Dalvik memory. */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 2048;
            return new Debug.MemoryInfo[] {info};
        }
    }

    private Activity popup() {
        // Consumes the next started activity from the application's queue, which must be the
        // threat popup.
        Intent intent = shadowOf(mContext).getNextStartedActivity();
        assertEquals(VirusDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VirusDialogActivity.class, intent).setup().get();
    }
}
