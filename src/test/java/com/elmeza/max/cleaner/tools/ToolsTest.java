/*
 * Robolectric tests for the Tools list on MainActivity and for the screens its rows open: app
 * manager with its uninstall and APK tabs, pre-installed and disabled apps, device info,
 * notification toggle, photo cleaner, big files, duplicate files and the storage analyzer. Each
 * test first builds its world through the helpers, then opens the screen and checks its rows,
 * dialogs, toasts and the intents it starts. The world is packages registered with the
 * PackageManager shadow, files of exact sizes or contents under mRoot, images in an in-memory
 * MediaStore, and StatFs, battery and memory values. openRow clicks a Tools row on a fresh
 * MainActivity and returns the intent, so each screen is built from the same intent a real click
 * sends.
 */
package com.elmeza.max.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.util.SizeUtil;
import com.elmeza.max.cleaner.max.util.TimesUtil;
import com.elmeza.max.cleaner.max.view.PercentCircle;
import com.elmeza.max.cleaner.tools.appmanager.AppManagerActivity;
import com.elmeza.max.cleaner.tools.appmanager.DisabledAppsActivity;
import com.elmeza.max.cleaner.tools.appmanager.PreinstalledActivity;
import com.elmeza.max.cleaner.tools.bigfilecleaner.BigFileActivity;
import com.elmeza.max.cleaner.tools.duplicatefiles.DfsRecord;
import com.elmeza.max.cleaner.tools.duplicatefiles.DuplicateFileActivity;
import com.elmeza.max.cleaner.tools.gamebooster.GameBoostActivity;
import com.elmeza.max.cleaner.tools.photocleaner.PhotoCleanerActivity;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The Tools page and the screens its rows open, run on apps, files, images and device state made here. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Application context from Robolectric; install and apk use its PackageManager shadow and its
     * app-private "apps" folder.
     */
    private Context mContext;
    /**
     * Volume root from Device.setUp; every path-based helper (sized, apk, image, write) resolves
     * its relative path under it.
     */
    private File mRoot;

    @Before
    public void setUp() {
        // Robolectric creates a new application for each test, so packages, toasts and started
        // intents do not carry over from one test to the next.
        mContext = RuntimeEnvironment.getApplication();
        // Passes 4096 MiB and 1024 MiB (each value shifted left by 20 to turn MiB into bytes) and
        // keeps the returned root.
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
    }

    /**
     * Checks each Tools row against the activity its click starts.
     */
    @Test
    public void toolsRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tools = main.findViewById(R.id.tools_fragment_ll);
        int[] titles = {R.string.title_app_manager, R.string.title_storage_analyzer, R.string.title_big_file_clean,
                R.string.title_game_booster, R.string.title_device_info, R.string.title_duplicate_files};
        Class<?>[] screens = {AppManagerActivity.class, SpaceAnalysisActivity.class, BigFileActivity.class,
                GameBoostActivity.class, DeviceInfoActivity.class, DuplicateFileActivity.class};
        // titles and screens are paired by index, so both arrays must keep the same length and
        // order.
        for (int i = 0; i < titles.length; i++) {
            Screens.clickRow(tools, main.getString(titles[i]));
            // getNextStartedActivity removes the intent it returns, so each pass reads only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Three user apps of 3, 9 and 1 MiB with distinct update times drive the sort buttons,
     * multi-select uninstall and the info dialog.
     */
    @Test
    public void uninstallTabListsSortsAndUninstallsUserApps() throws Exception {
        install("com.example.notes", "Notes", 3 << 20, 1500000000000L, 0);
        install("com.example.maps", "Maps", 9 << 20, 1700000000000L, 0);
        install("com.example.alarm", "Zoo Alarm", 1 << 20, 1600000000000L, 0);
        AppManagerActivity am = open();
        ListView list = am.findViewById(R.id.am_uninstaller_in_lv);
        am.findViewById(R.id.am_uninstaller_in_uninstall).performClick();
        // Uninstall with nothing ticked only shows the "select" toast.
        assertEquals(am.getString(R.string.am_select_clean), ShadowToast.getTextOfLatestToast());
        // The icon was registered as a ColorDrawable, yet the row's background is expected to be a
        // BitmapDrawable.
        assertTrue(Screens.row(list, "Maps").findViewById(R.id.am_uninstaller_in_item_icon).getBackground() instanceof BitmapDrawable);

        am.findViewById(R.id.am_uninstaller_in_sort_size).performClick();
        // Size sort is ascending: 1.0M, 3.0M, 9.0M.
        assertEquals(Arrays.asList("Zoo Alarm", "1.0M", "Notes", "3.0M", "Maps", "9.0M"), apps(list));
        am.findViewById(R.id.am_uninstaller_in_sort_date).performClick();
        // Date sort puts the oldest update first (1500000000000 before 1600000000000). Each row's
        // second text is the day, two spaces, then the size, so only the first three texts are
        // compared.
        assertEquals(Arrays.asList("Notes", TimesUtil.stampToDay(1500000000000L) + "  3.0M", "Zoo Alarm"), apps(list).subList(0, 3));
        am.findViewById(R.id.am_uninstaller_in_sort_name).performClick();
        // The expected order follows the package names (alarm, maps, notes), not the labels.
        assertEquals(Arrays.asList("Zoo Alarm", "1.0M", "Maps", "9.0M", "Notes", "3.0M"), apps(list));

        Screens.row(list, "Maps").findViewById(R.id.am_uninstaller_in_item_selected).performClick();
        Screens.row(list, "Notes").findViewById(R.id.am_uninstaller_in_item_selected).performClick();
        am.findViewById(R.id.am_uninstaller_in_uninstall).performClick();
        // uninstalls sorts the URIs, so the order in which the two rows were ticked does not
        // matter.
        assertEquals(Arrays.asList("package:com.example.maps", "package:com.example.notes"), uninstalls(am));

        Screens.row(list, "Zoo Alarm").findViewById(R.id.am_uninstaller_in_item_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Version 2.1 comes from packageInfo in install; the install day comes from
        // lastUpdateTime.
        assertEquals(Arrays.asList("Zoo Alarm", "Size: 1.0M", "Version: 2.1", "Package: com.example.alarm",
                "Installed: " + TimesUtil.stampToDay(1600000000000L), "Cancel", "Uninstall"),
                Screens.texts(info.getWindow().getDecorView()));
        info.findViewById(R.id.am_uninstaller_info_dialog_uninstall).performClick();
        // The earlier call already drained the queue, so only the dialog's single uninstall
        // request is left.
        assertEquals(Arrays.asList("package:com.example.alarm"), uninstalls(am));
        assertFalse(info.isShowing());
    }

    /**
     * Notes is installed and has a matching .apk; game.apk, one folder deeper, has a package that
     * is not installed. The groups must split them by install state and act only on the ticked
     * file.
     */
    @Test
    public void apkTabGroupsApkFilesInstallsAndDeletesThem() throws Exception {
        // The version shown on the APK tab, 5.0, comes from the archive info set in apk, not from
        // the installed 2.1.
        install("com.example.notes", "Notes", 3 << 20, 1500000000000L, 0);
        File notes = apk("Download/notes.apk", "com.example.notes", "Notes", 2 << 20);
        File game = apk("Download/old/game.apk", "com.other.game", "Game", 5 << 20);
        AppManagerActivity am = open();
        ((ViewPager) am.findViewById(R.id.app_manager_view_pager)).setCurrentItem(1);
        // The APK tab fills after a scan, so the test waits until its content is visible before
        // reading the adapter.
        Screens.waitFor(() -> am.findViewById(R.id.am_manager_in_ll).getVisibility() == View.VISIBLE);
        ExpandableListView apks = am.findViewById(R.id.am_manager_in_glv);
        // Every getGroupView and getChildView call below passes a null convertView, so each one
        // builds fresh views from the adapter's current data.
        ExpandableListAdapter groups = apks.getExpandableListAdapter();
        // Group 0 holds installed packages; its size is the sum of their .apk files, here 2.0M.
        assertEquals(Arrays.asList("Installed (1)", "2.0M"), Screens.texts(groups.getGroupView(0, true, null, apks)));
        assertEquals(Arrays.asList("Notes", "Version: 5.0", "2.0M"), Screens.texts(groups.getChildView(0, 0, true, null, apks)));
        assertEquals(Arrays.asList("Game", "Version: 5.0", "5.0M"), Screens.texts(groups.getChildView(1, 0, true, null, apks)));
        groups.getChildView(0, 0, true, null, apks).findViewById(R.id.am_manager_in_child_info).performClick();
        assertEquals(Arrays.asList("Notes", "Size: 2.0M", "Version: 5.0", "Status: Installed", "Package: com.example.notes",
                "Path: " + notes.getPath(), "OK"), Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        // Ticking is done on the checkbox's parent row.
        View gameRow = groups.getChildView(1, 0, true, null, apks);
        ((View) gameRow.findViewById(R.id.am_manager_in_child_selected).getParent()).performClick();
        am.findViewById(R.id.am_manager_in_install).performClick();
        Intent install = shadowOf(am).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the end of the URI path is checked, so the prefix the screen puts before the file
        // path does not matter.
        assertTrue(install.getData().getPath().endsWith(game.getPath()));

        // Delete removes only the ticked file, so game.apk goes, notes.apk stays, and the second
        // group drops to zero files and 0B.
        am.findViewById(R.id.am_manager_in_delete).performClick();
        assertFalse(game.exists());
        assertTrue(notes.exists());
        assertEquals(Arrays.asList("Not installed (0)", "0B"), Screens.texts(groups.getGroupView(1, true, null, apks)));
        // A second Delete has nothing ticked and only shows the toast.
        am.findViewById(R.id.am_manager_in_delete).performClick();
        assertEquals(am.getString(R.string.am_select_delete), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Three system apps, where only Email also has FLAG_UPDATED_SYSTEM_APP. The file named by the
     * PM_DISABLED environment variable decides which of them count as disabled.
     */
    @Test
    public void preinstalledAndDisabledSystemAppsAreSplitByPm() throws Exception {
        install("com.android.calendar", "Calendar", 4 << 20, 0, ApplicationInfo.FLAG_SYSTEM);
        install("com.android.fm", "Radio", 4 << 20, 0, ApplicationInfo.FLAG_SYSTEM);
        install("com.android.email", "Email", 4 << 20, 0, ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // The file is deleted here and again in finally, so the package list written below never
        // outlives this test.
        File disabled = new File(System.getenv("PM_DISABLED"));
        disabled.delete();
        try {
            AppManagerActivity am = open();
            ListView list = am.findViewById(R.id.am_uninstaller_in_lv);
            // Only the updated system app, Email, shows on the uninstall tab; the plain system
            // apps go to the Pre-installed screen.
            assertEquals(Arrays.asList("Email", "4.0M"), apps(list));
            Screens.row(list, "Pre-installed Apps").findViewById(R.id.am_uninstaller_in_preinstalled).performClick();
            ActivityController<PreinstalledActivity> preinstalled = Robolectric.buildActivity(PreinstalledActivity.class,
                    shadowOf(am).getNextStartedActivity()).setup();
            ListView systemApps = preinstalled.get().findViewById(R.id.pre_installed_lv);
            assertOpensAppInfo(preinstalled.get(), systemApps, "Radio", "Disable", "com.android.fm");
            // With no disabled file, both plain system apps are listed and each offers Disable.
            assertEquals(Arrays.asList("Calendar", "4.0M", "Disable", "Radio", "4.0M", "Disable"), Screens.rows(systemApps));

            // The user disables it there (pm now lists it); back here the list is read again.
            Files.write(disabled.toPath(), "com.android.fm\ncom.android.email\n".getBytes());
            // Pausing and resuming makes the screen read the disabled list again, so Radio leaves
            // it.
            preinstalled.pause().resume();
            assertOpensAppInfo(preinstalled.get(), systemApps, "Calendar", "Disable", "com.android.calendar");
            assertEquals(Arrays.asList("Calendar", "4.0M", "Disable"), Screens.rows(systemApps));
            preinstalled.get().findViewById(R.id.pre_installed_disabled_apps).performClick();
            DisabledAppsActivity disabledApps = Robolectric.buildActivity(DisabledAppsActivity.class,
                    shadowOf(preinstalled.get()).getNextStartedActivity()).setup().get();
            ListView off = disabledApps.findViewById(R.id.disabled_apps_lv);
            assertOpensAppInfo(disabledApps, off, "Radio", "Enable", "com.android.fm");
            // The written file also names com.android.email, yet only Radio is expected here,
            // because Email is not a plain system app.
            assertEquals(Arrays.asList("Radio", "4.0M", "Enable"), Screens.rows(off));
        } finally {
            disabled.delete();
        }
    }

    /**
     * The qualifiers give 360x640 dp at xhdpi, twice the base density, so 720x1280 px, shown as
     * "1280x720".
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfoShowsTheDeviceAndBoostRefreshesRam() throws Exception {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Phone 7");
        // At the shadow's 4096-byte blocks, 1<<20 blocks is 4 GiB (4.29 GB) and 1<<18 free blocks
        // is 1 GiB. Used space is therefore 3 GiB (3.22 GB), which is 75%.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // Battery values go out as a sticky broadcast, so the screen can read them whenever it
        // registers. Level 85 of scale 100 gives 85%, and 315 tenths of a degree gives 31.5°C.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, openRow(R.string.title_device_info)).setup().get();
        ListView list = info.findViewById(R.id.device_info_lv);
        String rows = Screens.rows(list).toString();
        // The expected RAM total, 4.29 GB, equals 4096 MiB written in decimal gigabytes.
        assertTrue(rows, rows.contains("Brand, Acme, Model, Phone 7, RAM, 4.29 GB, Storage, 4.29 GB, Resolution, 1280x720"));
        assertTrue(rows, rows.contains("CPU cores, " + Runtime.getRuntime().availableProcessors() + " cores"));
        assertTrue(rows, rows.contains("Battery level, 85%, Temperature, 31.5°C"));

        View status = Screens.row(list, "Boost");
        // A second of clock lets the status row fill in its values and circles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // RAM reads 3.22 of 4.29 GB, 75%, the same figures as storage.
        assertEquals(Arrays.asList("Storage", "3.22 GB/4.29 GB", "Clean", "RAM", "3.22 GB/4.29 GB", "Boost"), Screens.texts(status));
        assertEquals(75f, ((PercentCircle) status.findViewById(R.id.di_status_info_storage_percent)).getPercent(), 0f);
        PercentCircle ram = status.findViewById(R.id.di_status_info_ram_percent);
        assertEquals(75f, ram.getPercent(), 0f);

        // After the boost, memory reports 2048 MiB available out of 4096 MiB. The row must then
        // show 2 GiB used (2.15 GB) and 50%.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096L << 20;
        memory.availMem = 2048L << 20;
        shadowOf((ActivityManager) info.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        status.findViewById(R.id.di_status_info_boost).performClick();
        // The boost works asynchronously: the test first waits for its toast, then moves the clock
        // so the row redraws.
        Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Freed "));
        // Index 4 is the RAM value; indices 0 to 2 are the storage label, value and button.
        assertEquals("2.15 GB/4.29 GB", Screens.texts(status).get(4));
        assertEquals(50f, ram.getPercent(), 0f);

        status.findViewById(R.id.di_status_info_clean).performClick();
        assertEquals(JunkCleanActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Clean opens the junk cleaner and closes device info.
        assertTrue(info.isFinishing());
    }

    @Test
    public void notificationToggleShowsItsTitleAndBackCloses() {
        Activity toggle = Robolectric.buildActivity(NotificationToggleActivity.class, openRow(R.string.title_notification_toggle)).setup().get();
        // The screen's title must be the literal English title text.
        assertEquals("Notification Toggle", text(toggle, R.id.text_title));
        toggle.findViewById(R.id.button_back).performClick();
        assertTrue(toggle.isFinishing());
    }

    /**
     * Native graphics makes setPixel and compress produce real image data, so the photo cleaner
     * can decode and compare it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoCleanerGroupsLookAlikeImages() throws Exception {
        // Registers MediaImagesProvider under the MediaStore authority, so the screen's image
        // queries reach its in-memory table.
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        MediaImagesProvider images = Robolectric.buildContentProvider(MediaImagesProvider.class).create(media).get();
        // Two identical grey ramps as JPEG and the same ramp brightened by 6 as PNG. All three
        // must land in one group.
        List<File> beaches = Arrays.asList(image("DCIM/beach.jpg", 0), image("Pictures/beach edit.png", 6), image("DCIM/beach 2.jpg", 0));
        long[] taken = {1700000000000L, 1700000500000L, 1600000000000L};
        for (int i = 0; i < 3; i++) {
            images.add(beaches.get(i), taken[i]);
        }
        // The checkerboard looks like none of the ramps and the text file does not decode, so
        // neither may form or join a group.
        images.add(image("DCIM/chess.jpg", -1), 1700001000000L);
        images.add(write("DCIM/broken.jpg", "not an image"), 1700002000000L);

        PhotoCleanerActivity photos = Robolectric.buildActivity(PhotoCleanerActivity.class, openRow(R.string.title_photo_cleaner)).setup().get();
        ExpandableListView list = photos.findViewById(R.id.photo_cleaner_listview);
        Screens.waitFor(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(1, groups.getGroupCount());
        assertEquals(Arrays.asList("3 photos"), Screens.texts(groups.getGroupView(0, true, null, list)));
        // Child rows come in the order beach.jpg, beach 2.jpg, then beach edit.png: the two
        // identical ramps first, then the brightened one.
        int[] order = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            File beach = beaches.get(order[i]);
            // Each child shows the name, the date taken from the provider row, the size and the
            // full path. Only the last child is passed isLastChild true.
            assertEquals(Arrays.asList(beach.getName(), TimesUtil.stampToDate(String.valueOf(taken[order[i]])),
                    SizeUtil.makeSizeToString(beach.length()), beach.getPath()), Screens.texts(groups.getChildView(0, i, i == 2, null, list)));
        }
    }

    /**
     * Files of 30 MiB and 12 MiB are listed; one of exactly 10 MiB is not, so the limit is
     * strictly above 10 MiB.
     */
    @Test
    public void bigFilesListsFilesOver10MbAndDeletesThem() throws Exception {
        File movie = sized("Movies/trip.mp4", 30L << 20);
        File backup = sized("Download/old/backup.zip", 12L << 20);
        sized("Download/ten.bin", 10L << 20);
        BigFileActivity big = Robolectric.buildActivity(BigFileActivity.class, openRow(R.string.title_big_file_clean)).setup().get();
        ListView list = big.findViewById(R.id.big_file_listview);
        Screens.waitFor(() -> big.findViewById(R.id.frame_junk_down).getVisibility() == View.VISIBLE);
        // Four texts mean two rows, a name and a size for each.
        assertEquals(4, Screens.rows(list).size());
        assertTrue(Screens.rows(list).containsAll(Arrays.asList("trip.mp4", "30.0M", "backup.zip", "12.0M")));
        // The header total is 30 + 12 = 42.0M.
        assertEquals("42.0M", text(big, R.id.text_junk_size));

        Screens.row(list, "trip.mp4").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("trip.mp4", "Path: " + movie.getPath(), "Size: 30.0M",
                "Modified: " + TimesUtil.stampToDay(movie.lastModified()), "Cancel", "Delete"),
                Screens.texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.big_file_dialog_delete).performClick();
        // Deleting runs through the main looper, so it is idled before the file and the list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(movie.exists());
        assertEquals(Arrays.asList("backup.zip", "12.0M"), Screens.rows(list));
        assertEquals("12.0M", text(big, R.id.text_junk_size));

        Screens.row(list, "backup.zip").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.big_file_dialog_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backup.exists());
        // Deleting the last big file sends the user to SafeActivity and closes this screen.
        assertEquals(SafeActivity.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
        assertTrue(big.isFinishing());
    }

    @Test
    public void bigFilesWithNoneFoundOpensSafe() throws Exception {
        sized("Download/small.bin", 1L << 20);
        // The screen is built without an intent, since with nothing over the limit it must finish
        // on its own.
        BigFileActivity big = Robolectric.buildActivity(BigFileActivity.class).setup().get();
        Screens.waitFor(big::isFinishing);
        assertEquals(SafeActivity.class.getName(), shadowOf(big).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Three copies of one 11-byte picture, one different picture, and three pairs of copies across
     * folders are laid out. The test checks grouping per tab, the preselection that keeps one copy
     * of each group, and deletion.
     */
    @Test
    public void duplicateFilesGroupsCopiesPerTabAndDeletesTheSelected() throws Exception {
        List<File> pictures = Arrays.asList(write("DCIM/a.jpg", "picture one"), write("Pictures/a copy.jpg", "picture one"),
                write("Download/a (2).jpg", "picture one"));
        File other = write("Download/b.jpg", "picture two");
        for (String path : new String[]{"Music/song.mp3", "Download/song.mp3", "Documents/cv.pdf", "Download/cv.pdf",
                "Download/tool.apk", "Backup/tool.apk"}) {
            // Each pair shares its content, "copy of " plus the file name: 16 bytes for song.mp3
            // and tool.apk, 14 bytes for cv.pdf.
            write(path, "copy of " + new File(path).getName());
        }
        DuplicateFileActivity dfs = openDuplicates();
        // Every group arrives with all copies but one ticked: 3:2 for the pictures and 2:1 for
        // each pair.
        assertEquals("2:1 2:1 2:1 3:2", groups(dfs, 0, R.id.dfs_all_in_lv));
        // Five ticked files: 2 pictures × 11 bytes + 16 + 14 + 16 = 68 bytes.
        assertEquals("Delete (5, 68B)", text(dfs, R.id.dfs_all_in_delete));
        // Tabs are indexed 0 All, 1 APK, 2 Doc, 3 Image, 4 Audio, 5 Video. The Video tab has no
        // groups, so it gives an empty string.
        assertEquals("2:1", groups(dfs, 1, R.id.dfs_apk_in_lv));
        assertEquals("2:1", groups(dfs, 4, R.id.dfs_audio_in_lv));
        assertEquals("", groups(dfs, 5, R.id.dfs_video_in_lv));
        assertEquals("3:2", groups(dfs, 3, R.id.dfs_image_in_lv));
        assertEquals("Delete (2, 22B)", text(dfs, R.id.dfs_image_in_delete));

        // One copy always stays: ticking the last one is refused.
        ListView images = dfs.findViewById(R.id.dfs_image_in_lv);
        // Position 0 of the list is the group header, so positions 1 to 3 are the three pictures.
        // Position 1 is the unticked copy, and ticking it is refused.
        images.getAdapter().getView(1, null, images).findViewById(R.id.dfs_view_item_cell_selected).performClick();
        assertEquals("all selected", ShadowToast.getTextOfLatestToast());
        images.getAdapter().getView(3, null, images).findViewById(R.id.dfs_view_item_cell_selected).performClick();
        // Unticking the copy at position 3 leaves one picture, 11 bytes.
        assertEquals("Delete (1, 11B)", text(dfs, R.id.dfs_image_in_delete));
        // The Doc tab reloads only itself.
        assertEquals("2:1", groups(dfs, 2, R.id.dfs_doc_in_lv));
        assertEquals("Delete (1, 11B)", text(dfs, R.id.dfs_image_in_delete));

        // Coming back to the Image tab shows its group at two of three ticked again.
        assertEquals("3:2", groups(dfs, 3, R.id.dfs_image_in_lv));
        images.getAdapter().getView(1, null, images).findViewById(R.id.dfs_view_item_cell_info).performClick();
        Intent view = shadowOf(dfs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The info button opens the file with a MIME type taken from its .jpg name.
        assertEquals("image/jpeg", view.getType());
        dfs.findViewById(R.id.dfs_image_in_delete).performClick();
        assertEquals("", groups(dfs, 3, R.id.dfs_image_in_lv));
        // Deleting removes the two ticked copies and leaves one picture; the different picture
        // b.jpg is untouched.
        assertEquals(1, pictures.stream().filter(File::exists).count());
        assertTrue(other.exists());
        dfs.findViewById(R.id.dfs_image_in_delete).performClick();
        assertEquals(dfs.getString(R.string.dfs_select_at_least_one), ShadowToast.getTextOfLatestToast());
        // With the pictures group gone, the All tab keeps only the three pairs.
        assertEquals("2:1 2:1 2:1", groups(dfs, 0, R.id.dfs_all_in_lv));
    }

    /**
     * The test walks folders, breadcrumbs and the back key, deletes files and checks sizes, item
     * counts and bar weights. Each folder adds 32 KiB to the totals: after its only file is
     * deleted, Music still reads 32.0K.
     */
    @Test
    public void storageAnalyzerWalksTheFolderTreeAndDeletes() throws Exception {
        File picture = sized("DCIM/Camera/a.jpg", 3L << 20);
        sized("DCIM/Camera/b.jpg", 1L << 20);
        File song = sized("Music/x.mp3", 2L << 20);
        sized("notes.txt", 100);
        SpaceAnalysisActivity space = openSpace();
        ListView list = space.findViewById(R.id.space_analysis_listview);
        LinearLayout crumbs = space.findViewById(R.id.space_analysis_linelayout);
        // The root total is 4 MiB in DCIM + 2 MiB in Music + 32 KiB for each of DCIM, Camera,
        // Music and the root (128 KiB) + 100 bytes = 6.125 MiB + 100 bytes, shown as 6.1M. The
        // item count is recursive: 7.
        assertEquals(Arrays.asList(mRoot.getPath(), "6.1M", "7 items"), Screens.rows(list));
        // The root bar's weight is its size over the volume total that openSpace registers, 1 GiB.
        assertEquals((6.125f * (1 << 20) + 100) / (1 << 30), share(list, 0), 1e-6);
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("DCIM", "4.1M", "3 items", "Music", "2.0M", "1 items", "notes.txt", "100B"), Screens.rows(list));
        // Inside the root, each bar is its share of the parent. DCIM is (4 MiB + 64 KiB) / (6.125
        // MiB + 100 bytes).
        assertEquals(4.0625f * (1 << 20) / (6.125f * (1 << 20) + 100), share(list, 0), 1e-6);
        Screens.clickRow(list, "DCIM");
        Screens.clickRow(list, "Camera");
        assertEquals(Arrays.asList("Device", " " + mRoot.getPath() + "/", " DCIM/", " Camera/"), Screens.texts(crumbs));
        Screens.clickRow(list, "b.jpg");
        assertEquals(Intent.ACTION_VIEW, shadowOf(space).getNextStartedActivity().getAction());
        // Breadcrumb 2 is "DCIM/", so tapping it lists DCIM's contents again.
        crumbs.getChildAt(2).performClick();
        assertEquals(Arrays.asList("Camera", "4.0M", "2 items"), Screens.rows(list));
        Screens.clickRow(list, "Camera");

        // delete returns the info dialog's texts, which are read before its buttons are pressed.
        assertEquals(Arrays.asList("Path: " + picture.getPath(), "Size: 3.0M", "Delete", "Close"), delete(list, "a.jpg"));
        assertFalse(picture.exists());
        assertEquals(Arrays.asList("b.jpg", "1.0M"), Screens.rows(list));
        space.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        space.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back twice returns to the root's contents. They are sorted by size, largest first, so
        // Music (2.0M) now comes before DCIM (1.1M).
        assertEquals(Arrays.asList("Music", "2.0M", "1 items", "DCIM", "1.1M", "2 items", "notes.txt", "100B"), Screens.rows(list));
        // Rows shown re-sorted are the rows entered and deleted from.
        Screens.clickRow(list, "Music");
        delete(list, "x.mp3");
        assertFalse(song.exists());
        assertEquals(0, list.getAdapter().getCount());
        space.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // With its file gone, Music keeps only its own 32 KiB and drops below DCIM.
        assertEquals(Arrays.asList("DCIM", "1.1M", "2 items", "Music", "32.0K", "0 items", "notes.txt", "100B"), Screens.rows(list));
        crumbs.getChildAt(0).performClick();
        // Breadcrumb 0, "Device", shows the top row again: 1 MiB + 3 folders × 32 KiB + root 32
        // KiB + 100 bytes gives 1.1M, and 5 items remain.
        assertEquals(Arrays.asList(mRoot.getPath(), "1.1M", "5 items"), Screens.rows(list));
        space.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back at the top level closes the screen.
        assertTrue(space.isFinishing());
    }

    /** Waits for the list, then the row's dialog, whose button opens the App-info screen. */
    private static void assertOpensAppInfo(Activity screen, ListView list, String label, String action, String pkg)
            throws Exception {
        // The list stays hidden while apps load, so rows are only clicked once it shows.
        Screens.waitFor(() -> list.getVisibility() == View.VISIBLE);
        Screens.clickRow(list, label);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = Screens.texts(dialog.getWindow().getDecorView());
        // The dialog's first three texts are the label, the 4 MiB size every system app here was
        // given, and the package. Its last text is the action button's label.
        assertEquals(Arrays.asList(label, "Size: 4.0M", "Package: " + pkg), texts.subList(0, 3));
        assertEquals(action, texts.get(texts.size() - 1));
        dialog.findViewById(R.id.am_preinstalled_info_dialog_op).performClick();
        Intent appInfo = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        // The button opens the system App-info settings page for the package, not a disable or
        // enable call.
        assertEquals("package:" + pkg, appInfo.getData().toString());
    }

    /** The user unlocks the phone, so the app rescans its inventory of apps; then App manager opens from its Tools row. */
    private AppManagerActivity open() {
        // The broadcast is delivered only when the main looper idles, and its handling starts
        // services.
        mContext.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent inventory;
        // Drains started services until the one with action APPMANAGER_RE_INIT, skipping any
        // others started along the way.
        do {
            inventory = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"APPMANAGER_RE_INIT".equals(inventory.getAction()));
        // Runs the IntentService synchronously on that intent, so the app inventory is complete
        // before App manager is built.
        Robolectric.buildIntentService(AppManagerService.class, inventory).create().handleIntent();
        return Robolectric.buildActivity(AppManagerActivity.class, openRow(R.string.title_app_manager)).setup().get();
    }

    /** The texts of the listed apps' rows, leaving out this app itself and the header and footer. */
    private static List<String> apps(ListView list) {
        List<String> apps = new ArrayList<>();
        // Skips position 0 and the last position, the header and footer rows.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            apps.addAll(Screens.texts(list.getAdapter().getView(i, null, list)));
        }
        // Removes the row of this app itself, "Max Cleaner", together with the text that follows
        // it (its size), since that size is not known ahead.
        apps.removeAll(Arrays.asList("Max Cleaner", apps.get(apps.indexOf("Max Cleaner") + 1)));
        return apps;
    }

    /** The packages the screen asked the system uninstaller (request 99) to remove, sorted. */
    private static List<String> uninstalls(Activity am) {
        List<String> packages = new ArrayList<>();
        ShadowActivity.IntentForResult sent;
        // Drains every started-for-result intent, so each call sees only the requests made since
        // the previous call.
        while ((sent = shadowOf(am).getNextStartedActivityForResult()) != null) {
            if (sent.requestCode == 99) {
                assertEquals(Intent.ACTION_DELETE, sent.intent.getAction());
                // Data URIs look like "package:com.example.maps".
                packages.add(sent.intent.getData().toString());
            }
        }
        // Sorting makes the result independent of the order in which rows were ticked.
        Collections.sort(packages);
        return packages;
    }

    /** Installs a package whose code file has the given size, through the PackageManager shadow. */
    private void install(String pkg, String label, long size, long updated, int flags) throws Exception {
        // Version 2.1 is what the uninstall info dialog must show.
        PackageInfo info = packageInfo(pkg, label, "2.1");
        info.lastUpdateTime = updated;
        // Flags are ORed in, so a system app can also be marked as updated.
        info.applicationInfo.flags |= flags;
        // The code file's length is what the screens report as the app's size.
        info.applicationInfo.sourceDir = sized(new File(mContext.getDir("apps", 0), pkg + ".apk"), size).getPath();
        shadowOf(mContext.getPackageManager()).installPackage(info);
        // A green ColorDrawable gives every app an icon to load.
        shadowOf(mContext.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
    }

    /** An .apk file on the volume, whose contents the PackageManager shadow is told. */
    private File apk(String path, String pkg, String label, long size) throws Exception {
        File file = sized(new File(mRoot, path), size);
        // Registered under the canonical path, so a lookup by the file's resolved path finds this
        // info. Version 5.0 sets these apart from installed packages.
        shadowOf(mContext.getPackageManager()).setPackageArchiveInfo(file.getCanonicalPath(), packageInfo(pkg, label, "5.0"));
        return file;
    }

    /**
     * Builds the package and app info that install and apk share.
     */
    private static PackageInfo packageInfo(String pkg, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the app a label without any string resources.
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Clicks the Tools row with this title and returns the intent it sent. */
    private static Intent openRow(int title) {
        // A new MainActivity is built each time, so its queue of started intents holds only this
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow((ListView) main.findViewById(R.id.tools_fragment_ll), main.getString(title));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Frames run only as the test moves the clock: these screens' scan animations would keep the looper busy. */
    private static DuplicateFileActivity openDuplicates() throws Exception {
        // Takes the row's intent before the choreographer is paused, so MainActivity is set up
        // normally.
        Intent intent = openRow(R.string.title_duplicate_files);
        ShadowChoreographer.setPaused(true);
        DuplicateFileActivity dfs = Robolectric.buildActivity(DuplicateFileActivity.class, intent).setup().get();
        // The list is read only after the scan shows its content.
        Screens.waitFor(() -> dfs.findViewById(R.id.dfs_view_ll).getVisibility() == View.VISIBLE);
        return dfs;
    }

    /**
     * The volume is registered at 1<<18 blocks of 4096 bytes, 1 GiB, before the screen opens. Like
     * openDuplicates, it pauses frames while the screen scans.
     */
    private SpaceAnalysisActivity openSpace() throws Exception {
        ShadowStatFs.registerStats(mRoot, 1 << 18, 1 << 17, 1 << 17);
        Intent intent = openRow(R.string.title_storage_analyzer);
        ShadowChoreographer.setPaused(true);
        SpaceAnalysisActivity space = Robolectric.buildActivity(SpaceAnalysisActivity.class, intent).setup().get();
        Screens.waitFor(() -> space.findViewById(R.id.space_analysis_content).getVisibility() == View.VISIBLE);
        return space;
    }

    /** Selects the tab and returns its groups as "files:selected", sorted. */
    private static String groups(DuplicateFileActivity dfs, int tab, int listId) {
        ((ViewPager) dfs.findViewById(R.id.dfs_view_pager)).setCurrentItem(tab);
        // A tab may load on selection, so 100 ms of clock lets its list fill.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = dfs.findViewById(listId);
        List<String> groups = new ArrayList<>();
        int files = 0;
        int selected = 0;
        // Walks backwards, so each header (getLvType 0) closes the counts of the files after it.
        // For header, a, b✓, c✓, the pass counts c, b, a as 3 files with 2 ticked, then emits
        // "3:2" at the header.
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            DfsRecord record = (DfsRecord) list.getAdapter().getItem(i);
            if (record.getLvType() == 0) {
                groups.add(files + ":" + selected);
                files = 0;
                selected = 0;
            } else {
                files++;
                selected += record.isSelected() ? 1 : 0;
            }
        }
        // Sorting makes the string independent of the order of the groups.
        Collections.sort(groups);
        return String.join(" ", groups);
    }

    /** The row's info, then Delete and its confirmation; returns the info dialog's texts. */
    private static List<String> delete(ListView list, String name) {
        // Opens the info dialog through its info button, not a row click.
        Screens.row(list, name).findViewById(R.id.space_analysis_list_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        List<String> texts = Screens.texts(info.getWindow().getDecorView());
        // The info dialog's left button is Delete, which opens a confirmation; that dialog's right
        // button confirms.
        info.findViewById(R.id.space_analysis_dialog_left_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.space_analysis_dialog_right_button).performClick();
        return texts;
    }

    private static float share(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // A row's bar share is the weight of its red view's layout params.
        return ((LinearLayout.LayoutParams) row.findViewById(R.id.space_analysis_list_red).getLayoutParams()).weight;
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text, such as a size total or a button label.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File sized(String path, long size) throws Exception {
        // Resolves the path under mRoot.
        return sized(new File(mRoot, path), size);
    }

    private static File sized(File file, long size) throws Exception {
        // Creates missing folders so nested paths like "Download/old" work.
        file.getParentFile().mkdirs();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // Sets the exact length without writing content; callers only need the size.
        out.setLength(size);
        out.close();
        return file;
    }

    /** A 64x48 grey ramp, brighter by shift, or with shift -1 a checkerboard. */
    private File image(String path, int shift) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // With shift ≥ 0, grey is x*4 + shift capped at 255. At shift 6 only the last
                // column is capped (63*4 + 6 = 258). With shift -1, 8-pixel squares alternate
                // between 0 and 255, which makes 8 × 6 squares.
                int grey = shift < 0 ? (x / 8 + y / 8) % 2 * 255 : Math.min(255, x * 4 + shift);
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The extension picks the format; PNG is lossless and ignores the quality of 90.
        bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    private File write(String path, String content) throws Exception {
        File file = new File(mRoot, path);
        file.getParentFile().mkdirs();
        // Writes the string's bytes. Every text here is ASCII, so "picture one" is 11 bytes, the
        // size the duplicate tab totals.
        Files.write(file.toPath(), content.getBytes());
        return file;
    }
}
