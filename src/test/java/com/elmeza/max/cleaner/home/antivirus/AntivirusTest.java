/*
 * Runs the antivirus flow end to end under Robolectric. threats() installs apps whose apk MD5s a
 * local ScanServer is given as bad, writes the EICAR file under Download, puts text on the
 * clipboard and starts the server, which tearDown stops. scan() taps the home centre button, runs
 * ScanVirusActivity until it finishes and builds the danger or safe screen from the intent it
 * started. The tests then use Screens to read rows and tap buttons, follow the next started intent
 * with next(), and check the ignore and virus tables in RecordDatabase, the preferences, the files
 * and the clipboard.
 */
package com.elmeza.max.cleaner.home.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.home.antivirus.danger.AvIgnoreActivity;
import com.elmeza.max.cleaner.home.antivirus.danger.DangerActivity;
import com.elmeza.max.cleaner.home.antivirus.safe.SafeActivity;
import com.elmeza.max.cleaner.home.antivirus.scan.ScanVirusActivity;
import com.elmeza.max.cleaner.home.wifiscan.WifiActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.Global;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.share.QrcodeActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.stub.ScanServer;
import com.elmeza.max.cleaner.tools.appmanager.AppManagerActivity;
import com.elmeza.max.cleaner.user.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The virus and privacy scan, the threat list, the ignore list, as the user runs them from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {

    /**
     * threats() writes this byte for byte as US-ASCII into eicar.com, and the scan must list that
     * file under Global.EICAR_VIRUS_NAME.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private Context mContext;
    private File mEicar;
    /**
     * Null until server() or threats() starts a server. A test that stops it early sets it back to
     * null so that tearDown does not stop it a second time.
     */
    private ScanServer mServer;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Device.setUp returns the storage root. Only the path is set here; threats() creates the
        // file itself.
        mEicar = new File(Device.setUp(4096L << 20, 1024L << 20), "Download/eicar.com");
        // This app is never reported as bad, so a scan must not list it; that shows the scan does
        // not flag every installed package.
        Device.installApk("com.example.notes", "Notes", "notes apk");
    }

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void scanListsCloudThreatEicarFileAndClipboard() throws Exception {
        // One bad app, the EICAR file and the clipboard text are the three issues the danger
        // screen must count.
        threats("Bad");
        Activity danger = scan();
        assertEquals(DangerActivity.class, danger.getClass());
        List<String> rows = Screens.rows((ListView) danger.findViewById(R.id.listview_dangers));
        assertTrue(rows.toString(), rows.contains("Bad App"));
        // The row after an app's name is its verdict, and only the verdict's fixed prefix is
        // asserted.
        assertTrue(rows.get(rows.indexOf("Bad App") + 1).startsWith("Virus: Trojan.Android.agent."));
        assertTrue(rows.contains("eicar.com"));
        assertTrue(rows.contains("Virus: " + Global.EICAR_VIRUS_NAME));
        assertFalse(rows.contains("Notes"));
        // The clipboard text appears as a single suspicious row, apart from the threat list.
        assertEquals(Arrays.asList("1 clipboard items"), Screens.rows((ListView) danger.findViewById(R.id.listview_suspicious)));
        assertTrue(Screens.texts(danger.getWindow().getDecorView()).contains("3 issues found"));
        assertReusedRowsShowOneIcon((ListView) danger.findViewById(R.id.listview_dangers), R.id.av_virus_item_icon);
    }

    @Test
    public void scanClosesTheSmallFilesItReads() throws Exception {
        // A server with no bad MD5s, so the 300 notes below are scanned but none is reported.
        mServer = server();
        for (int i = 0; i < 300; i++) {
            File note = new File(mEicar.getParentFile(), "notes/note" + i + ".txt");
            note.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(note);
            out.write(new byte[100]);
            out.close();
        }
        // The entries of /proc/self/fd are this process's open descriptors, so the difference
        // across the scan counts files left open. The check needs a Linux-style /proc.
        int open = new File("/proc/self/fd").list().length;
        scan();
        int opened = new File("/proc/self/fd").list().length - open;
        // With 300 files read, any leak of one descriptor per file would far exceed the limit of
        // 100.
        assertTrue(opened + " files left open", opened < 100);
    }

    @Test
    public void cleanDeviceEndsOnSafeScreenFromTheSecondScan() throws Exception {
        mServer = server();
        Activity first = scan();
        // With nothing reported, the first scan still ends on the danger screen with 0 issues;
        // after back is tapped, the second scan goes to SafeActivity.
        assertEquals(DangerActivity.class, first.getClass());
        assertTrue(Screens.texts(first.getWindow().getDecorView()).contains("0 issues found"));
        first.findViewById(R.id.button_back).performClick();
        assertEquals(SafeActivity.class, scan().getClass());
    }

    @Test
    public void scanWithTheServerStoppedEndsWithoutCloudVerdict() throws Exception {
        threats("Bad");
        // Stopping the server before the scan leaves the bad app without a verdict, so only the
        // local EICAR detection is listed. mServer is nulled so that tearDown skips it.
        mServer.stop();
        mServer = null;
        Activity danger = scan();
        List<String> rows = Screens.rows((ListView) danger.findViewById(R.id.listview_dangers));
        // The exact row texts are the file name, its verdict and the labels of its two buttons.
        assertEquals(Arrays.asList("eicar.com", "Virus: " + Global.EICAR_VIRUS_NAME, "IGNORE", "DELETE"), rows);
    }

    @Test
    public void dangerScreenShowsIgnoresDeletesAndClears() throws Exception {
        threats("Bad", "Worse");
        // Real-time protection is switched off first so that the final tap on button_realtime can
        // be seen turning it on.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("SETTING_REAL_TIME_PROTECTION", false).commit();
        Activity danger = scan();
        ListView dangers = danger.findViewById(R.id.listview_dangers);

        Screens.row(dangers, "Bad App").findViewById(R.id.av_virus_item_info).performClick();
        List<String> info = Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // 15B matches the 15 characters of "com.example.bad", which threats() passes to installApk
        // as its third argument.
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Bad App",
                mContext.getPackageManager().getApplicationInfo("com.example.bad", 0).sourceDir, "15B")));
        ShadowDialog.getLatestDialog().dismiss();

        // Ignoring an app stores the MD5 of its package name in the ignore table and removes its
        // row.
        Screens.row(dangers, "Bad App").findViewById(R.id.av_virus_item_ignore).performClick();
        confirm();
        assertTrue(RecordDatabase.getInstance().ignoreDatabase.isExistRecord(MyUtil.getKeyMd5("com.example.bad")));
        assertFalse(Screens.rows(dangers).contains("Bad App"));

        // Deleting a file row removes the file at once, while deleting an app row starts a system
        // uninstall intent for its package instead.
        Screens.row(dangers, "eicar.com").findViewById(R.id.av_virus_item_delete).performClick();
        confirm();
        assertFalse(mEicar.exists());
        assertFalse(Screens.rows(dangers).contains("eicar.com"));

        Screens.row(dangers, "Worse App").findViewById(R.id.av_virus_item_delete).performClick();
        Intent delete = shadowOf(danger).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.worse", delete.getDataString());

        ListView suspicious = danger.findViewById(R.id.listview_suspicious);
        // Tapping the clipboard row leaves an empty text clip rather than no clip, and empties the
        // suspicious list.
        Screens.clickRow(suspicious, "1 clipboard items");
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, suspicious.getAdapter().getCount());

        danger.findViewById(R.id.button_realtime).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("SETTING_REAL_TIME_PROTECTION", false));
    }

    @Test
    public void fixAllClearsDeletesAndUninstallsOneByOneThenTheNextScanIsSafe() throws Exception {
        threats("Bad", "Worse");
        Activity danger = scan();
        // Fix all clears the file and the clipboard at once but uninstalls the apps one after
        // another, starting the next delete intent only after the previous one has returned.
        danger.findViewById(R.id.danger_fix_all_btn).performClick();
        assertFalse(mEicar.exists());
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        for (int i = 0; i < 2; i++) {
            Intent delete = shadowOf(danger).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            // For "package:com.example.bad" the scheme-specific part is the bare package name,
            // which is then removed as if the user had confirmed.
            uninstall(delete.getData().getSchemeSpecificPart());
            shadowOf(danger).receiveResult(delete, Activity.RESULT_OK, null);
        }
        // After the last uninstall returns, the danger screen opens SafeActivity and finishes.
        assertEquals(SafeActivity.class, next(danger).getClass());
        assertTrue(danger.isFinishing());
        // The next scan still counts the rows of the uninstalled apps; the danger screen drops them and moves on.
        Activity again = scan();
        assertTrue(again.isFinishing());
        assertEquals(SafeActivity.class, next(again).getClass());
        // The virus table is empty by then, so the third scan goes directly to the safe screen.
        assertEquals(0, RecordDatabase.getInstance().virusDatabase.getCount());
        assertEquals(SafeActivity.class, scan().getClass());
    }

    @Test
    public void fixAllUninstallsThreeAppsInTurnWhileTheScreenReloadsOnResume() throws Exception {
        threats("Bad", "Worse", "Ugly");
        // open() keeps the ActivityController so that each round can step the danger screen
        // through pause, stop, restart and resume around the uninstall.
        ActivityController<? extends Activity> controller = open(shadowOf(scanned()).getNextStartedActivity());
        Activity danger = controller.get();
        danger.findViewById(R.id.danger_fix_all_btn).performClick();
        ListView dangers = danger.findViewById(R.id.listview_dangers);
        List<String> uninstalled = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Intent delete = shadowOf(danger).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, delete.getAction());
            uninstalled.add(delete.getData().getSchemeSpecificPart());
            // In each round the screen stops, the package is removed and the result is delivered,
            // then the resume reloads the list: after round i there are 2 - i rows left (2, 1, 0).
            controller.pause().stop();
            uninstall(uninstalled.get(i));
            shadowOf(danger).receiveResult(delete, Activity.RESULT_OK, null);
            controller.restart().resume();
            assertEquals(2 - i, dangers.getAdapter().getCount());
        }
        // The apps are compared as a set because the test does not fix the order of uninstalls.
        assertEquals(new HashSet<>(Arrays.asList("com.example.bad", "com.example.worse", "com.example.ugly")), new HashSet<>(uninstalled));
        assertEquals(SafeActivity.class, next(danger).getClass());
    }

    @Test
    public void ignoredItemsStayIgnoredUntilRemovedFromTheIgnoreList() throws Exception {
        threats("Bad");
        Activity danger = scan();
        ListView dangers = danger.findViewById(R.id.listview_dangers);
        for (String name : Arrays.asList("Bad App", "eicar.com")) {
            Screens.row(dangers, name).findViewById(R.id.av_virus_item_ignore).performClick();
            confirm();
        }
        // The ignore list is reached here from the danger screen, and later from settings.
        danger.findViewById(R.id.danger_ignore_list).performClick();
        Activity ignore = next(danger);
        assertEquals(AvIgnoreActivity.class, ignore.getClass());
        List<String> ignored = Screens.rows((ListView) ignore.findViewById(R.id.listview_ignore));
        assertEquals(2, ignored.size());
        assertTrue(ignored.containsAll(Arrays.asList("eicar.com", "Bad App")));
        // This checks that the ignore list also shows one icon per row when a row view is reused.
        assertReusedRowsShowOneIcon((ListView) ignore.findViewById(R.id.listview_ignore), R.id.av_ignore_item_icon);
        danger.findViewById(R.id.button_back).performClick();

        // With both items ignored, a new scan has no danger rows.
        assertEquals(0, ((ListView) scan().findViewById(R.id.listview_dangers)).getAdapter().getCount());

        // The settings row with the ignore-list title opens the same list.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Screens.clickRow((ListView) settings.findViewById(R.id.settings_lv), mContext.getString(R.string.title_ignore_list));
        ignore = next(settings);
        ListView list = ignore.findViewById(R.id.listview_ignore);
        // Removing Bad App deletes its row and its record, so the next scan lists it again while
        // eicar.com stays ignored.
        Screens.row(list, "Bad App").findViewById(R.id.av_ignore_item_delete).performClick();
        assertEquals(Arrays.asList("eicar.com"), Screens.rows(list));
        assertFalse(RecordDatabase.getInstance().ignoreDatabase.isExistRecord(MyUtil.getKeyMd5("com.example.bad")));

        List<String> rows = Screens.rows((ListView) scan().findViewById(R.id.listview_dangers));
        assertTrue(rows.contains("Bad App"));
        assertFalse(rows.contains("eicar.com"));
    }

    @Test
    public void safeScreenRatesThenSharesAndOpensItsTiles() throws Exception {
        String[][] apps = {{"com.whatsapp", "WhatsApp"}, {"org.telegram.messenger", "Telegram"}, {"com.example.mail", "Mail"}};
        // Each app gets a Share activity that accepts ACTION_SEND text/plain. Mail is set up the
        // same way, yet the grid lists only WhatsApp and Telegram after the QR entry.
        for (String[] app : apps) {
            Device.installApp(app[0], app[1]);
            ComponentName share = new ComponentName(app[0], app[0] + ".Share");
            shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        // Waits at most 100 rounds of 100 ms of looper time plus 50 ms of real sleep for the
        // result layout to show.
        for (int i = 0; i < 100 && safe.findViewById(R.id.safe_result_ll).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, safe.findViewById(R.id.safe_result_ll).getVisibility());
        // On a first visit the rate tile shows and the share tile is hidden; rating opens the
        // market link and sets IS_FIRST_RATE.
        assertEquals(View.GONE, safe.findViewById(R.id.show_wall_share_ll).getVisibility());
        safe.findViewById(R.id.rate_view_btn).performClick();
        assertEquals("market://details?id=" + mContext.getPackageName(), shadowOf(safe).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("IS_FIRST_RATE", false));

        // A fresh SafeActivity after rating hides the rate tile, and the share button is tapped
        // directly.
        safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        assertEquals(View.GONE, safe.findViewById(R.id.show_wall_rate_ll).getVisibility());
        safe.findViewById(R.id.share_view_yes).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_select_dialog_gv);
        String qr = mContext.getString(R.string.share_qr_code_title);
        // The grid lists the QR code entry first, then the share targets in this order.
        assertEquals(Arrays.asList(qr, "WhatsApp", "Telegram"), Screens.rows(grid));
        Screens.clickRow(grid, "Telegram");
        Intent sent = shadowOf(safe).getNextStartedActivity();
        assertEquals(new ComponentName("org.telegram.messenger", "org.telegram.messenger.Share"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(mContext.getString(R.string.share_view_content), sent.getStringExtra(Intent.EXTRA_TEXT));
        safe.findViewById(R.id.share_view_yes).performClick();
        // The QR code entry opens QrcodeActivity in the app instead of sending an intent to
        // another app.
        Screens.clickRow((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_select_dialog_gv), qr);
        assertEquals(QrcodeActivity.class, next(safe).getClass());

        safe.findViewById(R.id.show_wall_wifi).performClick();
        assertEquals(WifiActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        safe.findViewById(R.id.show_wall_am).performClick();
        assertEquals(AppManagerActivity.class, next(safe).getClass());
    }

    /** Installs apps "com.example.name" the server is told are bad, puts an EICAR file on the storage and text on the clipboard. */
    private void threats(String... names) throws Exception {
        String[] md5 = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            String pkg = "com.example." + names[i].toLowerCase();
            // Each MD5 is computed from the apk file that installApk wrote, so the server reports
            // exactly these packages.
            md5[i] = MyUtil.getFileMd5(Device.installApk(pkg, names[i] + " App", pkg).applicationInfo.sourceDir);
        }
        mEicar.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(mEicar);
        out.write(EICAR.getBytes("US-ASCII"));
        out.close();
        clipboard().setPrimaryClip(ClipData.newPlainText("note", "my password"));
        mServer = server(md5);
    }

    private static ScanServer server(String... badMd5) throws Exception {
        // The port comes from Global.DOMAIN so that the app's scan requests reach this local
        // server.
        return new ScanServer(URI.create(Global.DOMAIN).getPort(), Arrays.asList(badMd5), new File("."));
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void uninstall(String pkg) throws Exception {
        // Both the apk file and the package manager's record are removed, as a completed uninstall
        // would do.
        new File(mContext.getPackageManager().getApplicationInfo(pkg, 0).sourceDir).delete();
        shadowOf(mContext.getPackageManager()).removePackage(pkg);
    }

    /** Taps the home centre button, lets the scan run and opens the screen it ends on. */
    private Activity scan() throws Exception {
        return next(scanned());
    }

    private Activity scanned() throws Exception {
        Intent intent;
        // Every service intent started so far is handled synchronously as an AppManagerService
        // before the scan begins.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(AppManagerService.class, intent).handleIntent();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.center_button).performClick();
        // ScanVirusActivity is built from the intent that the centre button started, so it
        // receives the same extras.
        Activity scan = Robolectric.buildActivity(ScanVirusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits at most 300 rounds of 500 ms of looper time plus 20 ms of real sleep, about 150 s
        // of looper time, for the scan to finish itself.
        for (int i = 0; i < 300 && !scan.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        assertTrue(scan.isFinishing());
        return scan;
    }

    static Activity next(Activity from) throws Exception {
        // Builds and sets up whichever screen the activity started last, so callers must not have
        // removed that intent already.
        return open(shadowOf(from).getNextStartedActivity()).get();
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The class is loaded by the name in the intent's component; asSubclass throws
        // ClassCastException if it is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup();
    }

    /**
     * Binds the "eicar.com" row (no stored icon) into the view built for the "Bad App" row (stored
     * icon) and back, as scrolling reuses rows: each icon must show one picture, not also the other's.
     */
    private static void assertReusedRowsShowOneIcon(ListView list, int iconId) {
        List<String> names = Arrays.asList("Bad App", "eicar.com");
        for (int from = 0; from < 2; from++) {
            View row = Screens.row(list, names.get(from));
            // Each position's view is built once without a convertView to find the other item, and
            // built again with the first item's row passed in as the reused view.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (Screens.texts(list.getAdapter().getView(i, null, list)).contains(names.get(1 - from))) {
                    ImageView icon = list.getAdapter().getView(i, row, list).findViewById(iconId);
                    // Exactly one of the drawable and the background may be set; having both, or
                    // neither, fails for the item that was bound in.
                    assertTrue(names.get(1 - from), (icon.getDrawable() == null) != (icon.getBackground() == null));
                }
            }
        }
    }

    private static void confirm() {
        // Taps the positive button of the latest dialog, which the ignore and file-delete
        // confirmations both use here.
        ShadowDialog.getLatestDialog().findViewById(R.id.danger_ignore_dialog_positive).performClick();
    }
}
