/*
 * Checks the junk cleaner on a storage volume that Device.setUp creates and write() fills with
 * zero-filled files. scanJunk() puts one file into each of five groups, among them a cache folder
 * of the installed Notes app and a folder named after a package that is not installed, then opens
 * JunkCleanActivity. Other tests build the activity over smaller volumes to check the empty
 * result, the nothing-selected path, that results reach the list only through the main looper, and
 * that leaving mid-scan ends the scan's threads. mRoot holds the volume root for write() and for
 * the file checks after a clean.
 */
package com.elmeza.max.cleaner.home.junkcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The junk scan over a storage volume with one file of each group, and the clean of the selected
 * rows. The screen's scan animation keeps the main looper busy until the scan is done, so setup()
 * returns with the result list built.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    /**
     * Root of the volume from Device.setUp; write() resolves its paths against it, so it must be
     * set first.
     */
    private File mRoot;

    private JunkCleanActivity scanJunk() throws Exception {
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
        Device.installApp("com.example.notes", "Notes");
        // Sizes are in bytes: 3 << 10 is 3 KiB, shown as 3.0K.
        write("logs/app.log", 3 << 10);
        write("t/x.tmp", 2 << 10);
        write("Download/old.apk", 5 << 10);
        // No app named com.gone.app is installed, so its folder is residue.
        write("com.gone.app/data.bin", 7 << 10);
        write("DCIM/.thumbnails/t1.jpg", 4 << 10);
        // Notes is installed above, so this folder counts as its cache.
        write("Android/data/com.example.notes/cache/c.bin", 50 << 10);
        return Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
    }

    @Test
    public void scanListsTheFiveGroupsAndTheSelectedTotal() throws Exception {
        JunkCleanActivity junk = scanJunk();
        ExpandableListView list = junk.findViewById(R.id.listview_junk_junk);
        // The groups start collapsed; expanding all five lets rows() list every file row under its
        // header.
        for (int group = 0; group < 5; group++) {
            list.expandGroup(group);
        }
        List<String> rows = Screens.rows(list);
        assertEquals(Arrays.asList(
                "Temporary Files", "5.0K", "x.tmp", "Text file", "2.0K", "app.log", "Text file", "3.0K",
                "Residual Files", "7.0K", "com.gone.app", "Residual Files", "7.0K",
                "Obsolete APKs", "5.0K", "old.apk", "APK file", "5.0K",
                "App Cache", "50.0K", "com.example.notes", "Cache files", "50.0K",
                "Thumbnails", "4.0K", "t1.jpg", "Thumbnails", "4.0K"), rows);
        // Temporary files, caches and thumbnails start selected: 3 + 2 + 50 + 4 K.
        assertEquals("Clean 59.0K", ((Button) junk.findViewById(R.id.button_junk)).getText().toString());
    }

    @Test
    public void cleanDeletesTheSelectedRowsAndOpensTheSafeScreen() throws Exception {
        JunkCleanActivity junk = scanJunk();
        ExpandableListView list = junk.findViewById(R.id.listview_junk_junk);
        // Group 1 is Residual Files, which starts unselected.
        list.expandGroup(1);
        Adapter adapter = list.getAdapter();
        // The adapter of an ExpandableListView gives headers and child rows as one flat list.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Screens.texts(row).contains("com.gone.app")) {
                // Selecting the residual folder adds its 7K: 59.0K + 7.0K = 66.0K.
                row.performClick();
            }
        }
        Button clean = junk.findViewById(R.id.button_junk);
        assertEquals("Clean 66.0K", clean.getText().toString());

        clean.performClick();
        // The clean runs off the main thread; the loop sleeps and runs the main looper up to 400
        // times, about 20 s, until the activity finishes.
        for (int i = 0; i < 400 && !junk.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(junk.isFinishing());
        assertEquals(SafeActivity.class.getName(), shadowOf(junk).getNextStartedActivity().getComponent().getClassName());
        // Every selected item is gone, including whole folders such as com.gone.app and the Notes
        // cache folder.
        for (String gone : new String[]{"logs/app.log", "t/x.tmp", "com.gone.app", "DCIM/.thumbnails/t1.jpg",
                "Android/data/com.example.notes/cache"}) {
            assertFalse(gone, new File(mRoot, gone).exists());
        }
        // The APK group was never selected, so its file stays.
        assertTrue(new File(mRoot, "Download/old.apk").exists());
    }

    @Test
    public void cleanWithNothingSelectedOnlyToasts() throws Exception {
        // Only groups that start unselected get a file, so the list has rows but no selected size.
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
        write("Download/old.apk", 5 << 10);
        write("com.gone.app/data.bin", 7 << 10);
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        Button clean = junk.findViewById(R.id.button_junk);
        assertEquals("Clean", clean.getText().toString());

        clean.performClick();
        assertEquals(junk.getString(R.string.junk_toast_no_selected), ShadowToast.getTextOfLatestToast());
        // Gives any delayed work 1.5 s and a looper run, to show the click neither closed the
        // screen nor deleted files.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(junk.isFinishing());
        assertTrue(new File(mRoot, "Download/old.apk").exists());
        assertTrue(new File(mRoot, "com.gone.app/data.bin").exists());
    }

    @Test
    public void emptyVolumeGoesToTheSafeScreen() {
        Device.setUp(4096L << 20, 1024L << 20);
        // With no junk found the screen goes straight to SafeActivity and finishes itself.
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        assertEquals(SafeActivity.class.getName(), shadowOf(junk).getNextStartedActivity().getComponent().getClassName());
        assertTrue(junk.isFinishing());
    }

    @Test
    public void anInstalledAppsFolderWithUpperCaseLettersIsNoResidue() throws Exception {
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
        // The package name has upper-case letters, and the folder below uses the same spelling.
        Device.installApp("com.example.MyNotes", "My Notes");
        write("com.example.MyNotes/notes.bin", 7 << 10);
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class).setup().get();
        // The folder is matched to the installed app, so nothing is found and the Safe screen
        // opens.
        assertEquals(SafeActivity.class.getName(), shadowOf(junk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theResultsAreShownByTheMainThread() throws Exception {
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
        write("logs/app.log", 3 << 10);
        // Only create() runs, so the main looper is not idled afterwards.
        ActivityController<JunkCleanActivity> controller = Robolectric.buildActivity(JunkCleanActivity.class).create();
        ExpandableListView list = controller.get().findViewById(R.id.listview_junk_junk);
        // The scan and its watcher (which looks once a second) end meanwhile; the main looper has not run.
        Thread.sleep(3000);
        // The scan has ended, yet the list has no adapter: its results are only posted to the main
        // thread.
        assertNull(list.getAdapter());
        // Moving through the lifecycle lets Robolectric run the queued main-looper tasks, which
        // build the list.
        controller.start().resume().visible();
        assertEquals(Arrays.asList("Temporary Files", "3.0K"), Screens.rows(list).subList(0, 2));
    }

    @Test
    public void leavingDuringTheScanEndsItsThreads() throws Exception {
        mRoot = Device.setUp(4096L << 20, 1024L << 20);
        write("logs/app.log", 3 << 10);
        JunkCleanActivity junk = Robolectric.buildActivity(JunkCleanActivity.class).create().get();
        // Leaves while the scan started by create() is still in progress.
        junk.findViewById(R.id.button_back).performClick();
        boolean running = true;
        for (int i = 0; i < 100 && running; i++) {
            Thread.sleep(100);
            // A thread counts as running while its stack holds a frame of JunkCleanActivity or a
            // nested or anonymous class of it, whose names start with the outer name; the poll
            // lasts at most 100 × 100 ms.
            running = Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                    .anyMatch(frame -> frame.getClassName().startsWith(JunkCleanActivity.class.getName()));
        }
        assertFalse(running);
        // Ending the scan early starts no next screen.
        assertNull(shadowOf(junk).getNextStartedActivity());
    }

    @Test
    public void cacheClearWithoutAStorageVolumeStillReportsDone() {
        // No storage volume is given, so there is nothing to clear.
        CleanClass clean = new CleanClass(RuntimeEnvironment.getApplication(), null);
        clean.init();
        AtomicBoolean done = new AtomicBoolean();
        // done is read right after the call with no looper run, so the callback has to run before
        // clearAllCache returns.
        clean.clearAllCache(() -> done.set(true));
        assertTrue(done.get());
    }

    private void write(String path, int length) throws Exception {
        File file = new File(mRoot, path);
        // Creates missing parent folders so nested paths can be written.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes length zero bytes, so the file's size is exactly length.
        out.write(new byte[length]);
        out.close();
    }
}
