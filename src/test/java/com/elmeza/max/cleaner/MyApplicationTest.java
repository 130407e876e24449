/*
 * Tests the app's response to package and unlock broadcasts end to end in Robolectric. broadcast
 * sends an intent and drains the main looper. runStartedServices then takes the started services
 * in order, runs each AppManagerService intent and records its action, and packages reads the
 * resulting app table from RecordDatabase. The boost test swaps in FreeingActivityManager so
 * memory readings rise, runs BoostService's work on a separate thread, and checks both the
 * notification it posts and the page that notification's intent opens. Preference values such as
 * APPMANAGER_INIT_TIME, BOOST_AUTO and BOOST_TIME are set before each broadcast to choose which
 * jobs an unlock starts.
 */
package com.elmeza.max.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.auto.BoostService;
import com.elmeza.max.cleaner.home.antivirus.realtime.ScanService;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.max.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs the Application's receivers start: the installed-app inventory and the auto boost on
 * unlock. Started services are run the way the system would, one intent at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void inventoryFollowsInstallsRemovalsAndTheDailyRescan() throws Exception {
        // Both apps are installed before the first runStartedServices, so the initial scan finds
        // them alongside the app itself.
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        // The app start asked for the first scan of the then empty apptable.
        assertEquals("[APPMANAGER_INIT]", runStartedServices().toString());
        assertEquals("[com.elmeza.max.cleaner, com.example.notes, com.example.maps]", packages());
        // The icon is keyed by MyUtil.getKeyMd5 of the package name.
        assertNotNull(RecordDatabase.getInstance().iconDatabase.getIconById(MyUtil.getKeyMd5("com.example.maps")));

        install("com.example.chat", "Chat");
        // The package is installed in the shadow before the broadcast is sent. The same broadcast
        // also starts ScanService, which is only named here and is not run.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chat")));
        assertEquals("[APPMANAGER_ADD, " + ScanService.class.getName() + "]", runStartedServices().toString());
        assertEquals("[com.elmeza.max.cleaner, com.example.notes, com.example.maps, com.example.chat]", packages());

        // The package is deleted before its removal broadcast is sent, so the removal job finds it
        // gone.
        shadowOf(mApp.getPackageManager()).deletePackage("com.example.chat");
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
        assertEquals("[APPMANAGER_REMOVE]", runStartedServices().toString());
        assertEquals("[com.elmeza.max.cleaner, com.example.notes, com.example.maps]", packages());

        shadowOf(mApp.getPackageManager()).deletePackage("com.example.maps");
        // Auto boost is turned off so that this unlock starts only the rescan. An init time 25
        // hours back triggers APPMANAGER_RE_INIT, which drops the maps entry that was deleted
        // without any broadcast.
        PreferencesUtil.setPreferences(mApp, "BOOST_AUTO", false);
        PreferencesUtil.setPreferences(mApp, "APPMANAGER_INIT_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("[APPMANAGER_RE_INIT]", runStartedServices().toString());
        assertEquals("[com.elmeza.max.cleaner, com.example.notes]", packages());

        // Within a day of that scan an unlock starts nothing.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("[]", runStartedServices().toString());
    }

    @Test
    @Config(shadows = FreeingActivityManager.class)
    public void unlockBoostsAndTheNotificationOpensTheHomePage() throws Exception {
        // The boost executable that MyApplication points to must already be runnable before
        // anything is broadcast.
        assertTrue(new File(MyApplication.sBoostExecutable).canExecute());
        // A fresh init time keeps the unlock from also starting a rescan. A boost four hours back
        // lets a new one start, unlike the two hours used in the next test.
        PreferencesUtil.setPreferences(mApp, "APPMANAGER_INIT_TIME", System.currentTimeMillis());
        PreferencesUtil.setPreferences(mApp, "BOOST_TIME", System.currentTimeMillis() - 4 * 3600 * 1000L);
        shadowOf(mApp).clearStartedServices();
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent boost = shadowOf(mApp).getNextStartedService();
        assertEquals(BoostService.class.getName(), boost.getComponent().getClassName());
        // BOOST_TIME is updated when the unlock starts the boost, so it falls within the last
        // minute.
        assertTrue(PreferencesUtil.getPreferences(mApp, "BOOST_TIME", 0L) > System.currentTimeMillis() - 60 * 1000L);

        // The service keeps its notification up for 30 s on its own thread; it is stopped after the check.
        final BoostService service = Robolectric.buildIntentService(BoostService.class, boost).create().get();
        // onHandleIntent does not return while its notification stays up, so it runs on its own
        // thread. The test polls for notification id 9 for up to 200 × 50 ms = 10 s.
        Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, boost)));
        worker.start();
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200 && shadowOf(manager).getNotification(9) == null; i++) {
            Thread.sleep(50);
        }
        Notification notification = shadowOf(manager).getNotification(9);
        // Stops the worker once the notification has been read, instead of waiting out its 30 s.
        // join waits up to 5 s for the thread to end.
        worker.interrupt();
        worker.join(5000);
        assertEquals("Boost", shadowOf(notification).getContentTitle().toString());
        // The freed amount shown matches the 256 MB that FreeingActivityManager adds between two
        // consecutive readings.
        assertEquals("Freed 256.0M of memory", shadowOf(notification).getContentText().toString());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Switching to another tab first makes the page change observable: the notification's
        // intent must bring the pager back to item 0.
        controller.get().findViewById(R.id.id_tab_bottom_user).performClick();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("IS_FROM_AUTO_BOOST", false));
        // A singleTop activity on top is paused, handed the intent and resumed.
        controller.pause().newIntent(open).resume();
        assertEquals(0, ((ViewPager) controller.get().findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    @Test
    public void unlockWithAutoBoostOffOrBoostedLatelyStartsNoBoost() {
        PreferencesUtil.setPreferences(mApp, "APPMANAGER_INIT_TIME", System.currentTimeMillis());
        shadowOf(mApp).clearStartedServices();
        PreferencesUtil.setPreferences(mApp, "BOOST_AUTO", false);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // With auto boost off, an unlock starts no service and leaves BOOST_TIME unset.
        assertEquals(null, shadowOf(mApp).getNextStartedService());
        assertEquals(0L, PreferencesUtil.getPreferences(mApp, "BOOST_TIME", 0L));

        PreferencesUtil.setPreferences(mApp, "BOOST_AUTO", true);
        // A boost two hours back is too recent, so even with auto boost on, the unlock starts no
        // service.
        PreferencesUtil.setPreferences(mApp, "BOOST_TIME", System.currentTimeMillis() - 2 * 3600 * 1000L);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(null, shadowOf(mApp).getNextStartedService());
    }

    /** Memory as the system reports it while a boost frees it: 256 MB more is free at each reading. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {
        /**
         * Starts at 1024 MB free out of 4096 MB. Each call reports the current value and then adds
         * 256 MB, so the first two readings are 1024 MB and 1280 MB.
         */
        private long mAvailMem = 1024L << 20;

        @Implementation
        protected void getMemoryInfo(ActivityManager.MemoryInfo info) {
            info.totalMem = 4096L << 20;
            info.availMem = mAvailMem;
            mAvailMem += 256L << 20;
        }
    }

    /** Installs a user app whose package file is on disk, as an installed app's is. */
    private void install(String packageName, String label) throws Exception {
        // Device.installApp points sourceDir at a path with no file behind it. Here a 1024-byte
        // file is written, and the package is installed again with that path.
        PackageInfo info = Device.installApp(packageName, label);
        File apk = new File(mApp.getCacheDir(), packageName + ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[1024]);
        out.close();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // test checks what they started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app-manager intents that were started and names each started service. */
    private List<String> runStartedServices() {
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains the started-service queue in order. getNextStartedService removes each intent it
        // returns, so a later call sees only the services started since then.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (AppManagerService.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent.getAction());
                // Each AppManagerService intent runs synchronously through handleIntent, so its
                // database writes are finished before the next assertion.
                Robolectric.buildIntentService(AppManagerService.class, intent).create().handleIntent();
            } else {
                started.add(intent.getComponent().getClassName());
            }
        }
        return started;
    }

    private static String packages() {
        List<String> packages = new ArrayList<>();
        // The list keeps the table's own order, and the assertions compare that order exactly.
        for (AppRecord record : RecordDatabase.getInstance().appDataBase.getList()) {
            packages.add(record.getPackageName());
        }
        return packages.toString();
    }
}
