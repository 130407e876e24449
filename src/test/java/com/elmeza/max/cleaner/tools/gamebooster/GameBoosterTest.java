/*
 * Robolectric tests for the game booster: the grid of games on GameBoostActivity and the boost
 * figure that GameBoostService reports to it, the list of apps that can be added as games, and the
 * pinned folder shortcut that opens GameBoostHomeActivity. setUp installs two apps and runs
 * AppManagerService by hand so the app table holds them, then empties the game table;
 * addRacerAsGame copies Racer's record from the app table into the game table. Work from services
 * and worker threads reaches the views only after the main looper is idled, which is why the tests
 * idle it and why awaitText polls.
 */
package com.elmeza.max.cleaner.tools.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.appmanager.AppManagerService;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.max.database.struct.AppRecord;
import com.elmeza.max.cleaner.max.database.table.RecordDatabase;
import com.elmeza.max.cleaner.max.report.ReportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Game booster: the game grid and its boost, adding games, and the game folder shortcut. */
@RunWith(RobolectricTestRunner.class)
public class GameBoosterTest {
    /**
     * The package made a game in most tests; the Notes app is never added, so it shows only in the
     * add list.
     */
    private static final String RACER = "com.example.racer";
    /**
     * Used to send broadcasts and to read the queue of services started from the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.setUp(4096L << 20, 1024L << 20);
        // Installed as the system reports it: PACKAGE_ADDED, whose AppManagerService run fills apptable.
        for (String pkg : new String[]{RACER, "com.example.notes"}) {
            // Racer is installed with the label "Racer", the other package with "Notes".
            Device.installApp(pkg, pkg.equals(RACER) ? "Racer" : "Notes");
            // The broadcast carries a package: uri, as ACTION_PACKAGE_ADDED does when the system
            // sends it.
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        // Idling delivers the queued broadcasts, whose receivers put the service starts in the
        // queue read below.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop drains every queued start; only AppManagerService intents are run, the rest are
        // dropped.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(AppManagerService.class.getName())) {
                // handleIntent runs the IntentService's work on the test thread, so the app table
                // is filled before the loop goes on.
                Robolectric.buildIntentService(AppManagerService.class, s).create().handleIntent();
            }
        }
        // Truncated after the installs, so only games a test adds itself are listed.
        RecordDatabase.getInstance().gameDatabase.truncate();
    }

    @Test
    public void gridShowsGamesBoostsRemovesAndLaunches() throws Exception {
        // Racer is made a game before the screen opens, because the grid is loaded when the screen
        // is set up.
        addRacerAsGame();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow((ListView) main.findViewById(R.id.tools_fragment_ll), main.getString(R.string.title_game_booster));
        GameBoostActivity game = Robolectric.buildActivity(GameBoostActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = game.findViewById(R.id.game_boost_add_gv);
        // The grid lists the games and then one trailing Add cell.
        assertEquals(List.of("Racer", game.getString(R.string.gb_add)), Screens.rows(grid));

        // The screen started the service; it is created here as the system would, after the callback is set.
        Intent service = shadowOf(game).getNextStartedService();
        assertEquals(GameBoostService.class.getName(), service.getComponent().getClassName());
        // create() runs the service's onCreate, which starts the boost whose result is posted back
        // to the label.
        Robolectric.buildService(GameBoostService.class, service).create();
        TextView label = game.findViewById(R.id.game_boost_boosting);
        // Waits until the label shows a percent sign, that is, until the posted result has been
        // applied.
        awaitText(label, "%");
        assertEquals(game.getString(R.string.gb_boosted_by, "31%"), label.getText().toString());

        // Tapping a game's icon launches that game's package.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tools_gb_boost_item_icon).performClick();
        assertEquals(RACER, shadowOf(game).getNextStartedActivity().getComponent().getPackageName());

        // Tapping the cell's layout instead of its icon opens a popup menu, whose item 0 is
        // Remove.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tools_gb_boost_item_ll).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(game.getString(R.string.btn_remove), menu.getMenu().getItem(0).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // The grid shows the removal only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(game.getString(R.string.gb_add)), Screens.rows(grid));
    }

    @Test
    public void addCellListsAppsThatAreNotGamesAndAddsOne() {
        // No game has been added in this test, so the grid holds only the Add cell, at position 0.
        ActivityController<GameBoostActivity> controller = Robolectric.buildActivity(GameBoostActivity.class,
                new Intent(app, GameBoostActivity.class)).setup();
        GameBoostActivity game = controller.get();
        GridView grid = game.findViewById(R.id.game_boost_add_gv);
        // With an empty game table, position 0 is the Add cell, and its icon starts
        // AddGamesActivity.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tools_gb_boost_item_icon).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        AddGamesActivity add = Robolectric.buildActivity(AddGamesActivity.class, intent).setup().get();
        ListView list = add.findViewById(R.id.add_games_lv);
        List<String> rows = Screens.rows(list);
        // Both installed apps are offered because neither is a game yet.
        assertTrue(rows.contains("Racer") && rows.contains("Notes"));

        // The index into the flat text list is used directly as the adapter position, which holds
        // while each row yields one text.
        ImageView plus = list.getAdapter().getView(rows.indexOf("Racer"), null, list)
                .findViewById(R.id.gb_add_games_item_icon_select);
        plus.performClick();
        assertTrue(RecordDatabase.getInstance().gameDatabase.isExist(RACER));
        // A freshly built view of the same row shows the new state, with the icon now loaded from
        // btn_item_added.
        ImageView added = list.getAdapter().getView(rows.indexOf("Racer"), null, list)
                .findViewById(R.id.gb_add_games_item_icon_select);
        assertEquals(R.mipmap.btn_item_added, shadowOf(added.getDrawable()).getCreatedFromResId());

        add.finish();
        // Pause and resume make the grid reload the game table, so Racer now sits before the Add
        // cell.
        controller.pause().resume();
        assertEquals(List.of("Racer", game.getString(R.string.gb_add)), Screens.rows(grid));
        // A second visit lists only the apps that are not games yet.
        AddGamesActivity again = Robolectric.buildActivity(AddGamesActivity.class, intent).setup().get();
        assertFalse(Screens.rows((ListView) again.findViewById(R.id.add_games_lv)).contains("Racer"));
    }

    @Test
    public void gameFolderShortcutOpensGameHomeThatLaunchesAndReports() throws Exception {
        addRacerAsGame();
        GameBoostActivity game = Robolectric.buildActivity(GameBoostActivity.class,
                new Intent(app, GameBoostActivity.class)).setup().get();
        // Creating the folder pins a shortcut and disables the button, so it is not created twice
        // from this screen.
        game.findViewById(R.id.game_boost_create_folder).performClick();
        assertFalse(game.findViewById(R.id.game_boost_create_folder).isClickable());
        assertEquals(game.getString(R.string.gb_recreate_folder), ShadowToast.getTextOfLatestToast());
        // The only pinned shortcut; its intent targets GameBoostHomeActivity.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(game.getString(R.string.gb_games), shortcut.getShortLabel().toString());
        assertEquals(GameBoostHomeActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());

        // Opened twice, as the shortcut opens it: each visit's game tap is reported.
        for (int visit = 0; visit < 2; visit++) {
            // A controller per visit, so each visit can be destroyed before the next one starts.
            ActivityController<GameBoostHomeActivity> controller =
                    Robolectric.buildActivity(GameBoostHomeActivity.class, shortcut.getIntent()).setup();
            GameBoostHomeActivity home = controller.get();
            TextView label = home.findViewById(R.id.gb_my_game_in_boosted_by);
            awaitText(label, "%");
            assertEquals(home.getString(R.string.gb_boosted_by, "31%"), label.getText().toString());
            assertTrue(Screens.texts(home.findViewById(R.id.game_boost_home_tab_layout))
                    .contains(home.getString(R.string.gb_title_my_game)));
            GridView grid = home.findViewById(R.id.gb_my_game_in_gv);
            assertEquals(List.of("Racer", home.getString(R.string.gb_add)), Screens.rows(grid));

            // An item click on position 0, unlike the icon tap on the other screen, goes through
            // the grid's item listener.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            assertEquals(RACER, shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
            // Idling lets the report start that follows the launch reach the service queue.
            shadowOf(Looper.getMainLooper()).idle();
            // nextService drops any other starts until it finds a ReportService intent.
            Intent report = nextService(ReportService.class);
            assertEquals(RACER, report.getStringExtra("ARGS_PACKAGE_NAME"));
            assertEquals("0", report.getStringExtra("ARGS_TYPE"));
            // Fully destroyed, so the second pass starts from a new instance.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void serviceCreatedWithNoScreenToReportToStopsAtOnce() throws Exception {
        // As when the system restarts the service in a fresh process: no screen has set a callback.
        GameBoostService.setCallback(null);
        // Kept so the watchdog can interrupt the thread that runs create().
        final Thread test = Thread.currentThread();
        // If create() has not returned after 5000 ms, the watchdog interrupts the test thread, so
        // a create() that waits interruptibly ends instead of hanging the run.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                test.interrupt();
            } catch (InterruptedException e) {
            }
        });
        watchdog.start();
        GameBoostService service = Robolectric.buildService(GameBoostService.class).create().get();
        // create() has returned, so the watchdog is woken from its sleep and exits through the
        // empty catch.
        watchdog.interrupt();
        // After join the watchdog can no longer interrupt the test thread.
        watchdog.join();
        // Clears any interrupt flag the watchdog may have set, so it does not carry into the rest
        // of this test.
        Thread.interrupted();
        // Passes only if the service called stopSelf during create().
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Adds every app-table record whose package is RACER; adds nothing if setUp did not record it.
     */
    private void addRacerAsGame() {
        for (AppRecord record : RecordDatabase.getInstance().appDataBase.getList()) {
            if (RACER.equals(record.getPackageName())) {
                RecordDatabase.getInstance().gameDatabase.add(record);
            }
        }
    }

    /**
     * Takes queued starts until one names the given service; the others are consumed and lost, and
     * an empty queue ends in an AssertionError.
     */
    private Intent nextService(Class<?> service) {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(service.getName())) {
                return s;
            }
        }
        throw new AssertionError("no " + service.getSimpleName() + " started");
    }

    /** The boost reports from a worker thread and posts the result to the main thread. */
    private static void awaitText(TextView view, String part) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper each time so the posted
        // result can land; on timeout it returns quietly and the caller's assertion fails.
        for (int i = 0; i < 100 && !view.getText().toString().contains(part); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
