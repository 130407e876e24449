/*
 * Robolectric tests for the user tab of MainActivity and the screens it opens, checking the rows
 * shown, the values stored in the default shared preferences and the intents each tap starts.
 * Navigation goes through helpers: userTab stores an install time some days back and switches to
 * the tab, click taps a row by title and returns the started intent, and next also checks the
 * target class and builds that screen. flip and pick work switches and dialog choices, and
 * startedServices drains the service queue while running any ScanService found in it.
 */
package com.elmeza.max.cleaner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.auto.BoostService;
import com.elmeza.max.cleaner.home.antivirus.danger.AvIgnoreActivity;
import com.elmeza.max.cleaner.home.antivirus.realtime.ScanService;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.user.settings.CreateShortcutActivity;
import com.elmeza.max.cleaner.user.settings.JunkNotificationActivity;
import com.elmeza.max.cleaner.user.settings.LanguageActivity;
import com.elmeza.max.cleaner.user.settings.SettingsActivity;
import com.elneren.lib.switchview.SwitchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The user tab and what it opens: settings, language, junk shortcut, about, family, junk notification. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    /**
     * Used to send broadcasts, set package info and read started services and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default shared preferences, read directly to check the keys each screen stores.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        Device.setUp(4096L << 20, 1024L << 20);
    }

    @Test
    public void userPageShowsInstallAgeAndOpensItsRows() {
        MainActivity main = userTab(10);
        ListView list = main.findViewById(R.id.user_fragment_ll);
        // The header row shows the day count formatted into app_install_days, with its HTML
        // removed by Html.fromHtml.
        assertEquals(Html.fromHtml(main.getString(R.string.app_install_days, "10")).toString(), Screens.rows(list).get(0));
        // Ten days gives flower_02; flowerFollowsInstallAge checks 3 days for flower_01 and 20 for
        // flower_03.
        assertEquals(R.mipmap.flower_02, flower(main));
        next(main, R.id.user_fragment_ll, R.string.title_settings, SettingsActivity.class);
        // The update row opens the store listing for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), click(main, list, R.string.title_update).getDataString());
        // The started intent carries the mail intent in EXTRA_INTENT.
        Intent mail = click(main, list, R.string.title_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        next(main, R.id.user_fragment_ll, R.string.title_about, AboutActivity.class);
    }

    @Test
    public void flowerFollowsInstallAge() {
        assertEquals(R.mipmap.flower_01, flower(userTab(3)));
        assertEquals(R.mipmap.flower_03, flower(userTab(20)));
    }

    @Test
    public void settingsSwitchesAreStoredAndObeyed() throws Exception {
        SettingsActivity settings = next(userTab(1), R.id.user_fragment_ll, R.string.title_settings, SettingsActivity.class);
        ListView list = settings.findViewById(R.id.settings_lv);
        // Protection is switched off; the returned switch is not needed again.
        flip(list, settings.getString(R.string.settings_antivirus_protection));
        SwitchView autoBoost = flip(list, settings.getString(R.string.settings_junk_auto_boost));
        // The defaults passed are true, so these pass only if false was actually stored.
        assertFalse(prefs.getBoolean("SETTING_REAL_TIME_PROTECTION", true));
        assertFalse(prefs.getBoolean("BOOST_AUTO", true));

        // An unlock starts no BoostService; the scan a new package asks for stops before any work.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Installing a package and broadcasting its addition makes a receiver ask for a scan.
        Device.installApp("com.example.fresh", "Fresh");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        // Drains the queue and runs the ScanService, so its effects can be checked below.
        List<String> started = startedServices();
        assertFalse(started.contains(BoostService.class.getName()));
        assertTrue(started.contains(ScanService.class.getName()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification and no started screen show the scan did nothing once protection was off.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Flipping the kept switch again turns auto boost back on.
        autoBoost.performClick();
        // The default is false here, so true must have been stored.
        assertTrue(prefs.getBoolean("BOOST_AUTO", false));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // With auto boost on, an unlock now starts BoostService.
        assertTrue(startedServices().contains(BoostService.class.getName()));

        next(settings, R.id.settings_lv, R.string.title_ignore_list, AvIgnoreActivity.class);
        next(settings, R.id.settings_lv, R.string.settings_create_shortcut, CreateShortcutActivity.class);
    }

    @Test
    public void languageIsStoredAppliedAndRestartsIntoMainInThatLanguage() {
        // Built directly, without going through the user tab.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LanguageActivity language = next(settings, R.id.settings_lv, R.string.settings_language, LanguageActivity.class);
        Screens.clickRow((ListView) language.findViewById(R.id.language_lv), "Deutsch");
        // The default 99 differs from any choice, so 2 shows Deutsch was stored under
        // LANGUAGE_SELECTED.
        assertEquals(2, prefs.getInt("LANGUAGE_SELECTED", 99));
        // The new locale is applied to this screen's resources at once.
        assertEquals("de", language.getResources().getConfiguration().locale.getLanguage());

        // The restart is posted with a delay; idling 400 ms of looper time lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Exactly NEW_TASK and CLEAR_TASK, so the old task is cleared and MainActivity starts a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // MainActivity is built from the restart intent, as the system would start it.
        Robolectric.buildActivity(MainActivity.class, restart).setup();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(Screens.rows((ListView) again.findViewById(R.id.settings_lv)).contains("Deutsch"));
        // A new settings screen shows the chosen language in its list and its title in German.
        assertTrue(Screens.texts(again.getWindow().getDecorView()).contains("Einstellungen"));
    }

    @Test
    public void junkShortcutIsInstalledOnceAndShowsAdded() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CreateShortcutActivity screen = next(settings, R.id.settings_lv, R.string.settings_create_shortcut,
                CreateShortcutActivity.class);
        // The junk-files row; tapping it pins a shortcut to JunkCleanActivity.
        View item = screen.findViewById(R.id.shortcut_item_clean_click);
        item.performClick();
        String name = screen.getString(R.string.title_junk_files);
        assertEquals(screen.getString(R.string.settings_shortcut_create, name), ShadowToast.getTextOfLatestToast());
        // The only pinned shortcut, labelled with the title_junk_files string.
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals(name, shortcut.getShortLabel().toString());
        assertEquals(JunkCleanActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        ImageView select = screen.findViewById(R.id.shortcut_item_clean_select);
        assertEquals(R.mipmap.btn_item_added, shadowOf(select.getDrawable()).getCreatedFromResId());
        // The row stops taking clicks, so the shortcut is pinned only once.
        assertFalse(item.isClickable());
    }

    @Test
    public void aboutShowsTheVersionAndSendsItsIntents() {
        // The versionName Robolectric reports for this package, which the about screen reads.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
        AboutActivity about = next(userTab(1), R.id.user_fragment_ll, R.string.title_about, AboutActivity.class);
        // The version line is app_version, one space and the versionName.
        assertEquals(List.of(about.getString(R.string.app_version) + " 2.5"), Screens.texts(about.findViewById(R.id.about_version)));
        ListView list = about.findViewById(R.id.about_lv);
        assertEquals("market://details?id=" + app.getPackageName(), click(about, list, R.string.app_rate_us_on).getDataString());
        // The like-us row opens a facebook.com page.
        assertTrue(click(about, list, R.string.app_like_us_on).getDataString().startsWith("https://www.facebook.com/"));
        Intent mail = click(about, list, R.string.app_email_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        about.findViewById(R.id.about_privacy_policy).performClick();
        // The privacy link opens a URL ending in /policy/privacy.html; the EULA below opens
        // /policy/eula.html with ACTION_VIEW.
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/policy/privacy.html"));
        about.findViewById(R.id.about_eula).performClick();
        Intent eula = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, eula.getAction());
        assertTrue(eula.getDataString().endsWith("/policy/eula.html"));
    }

    @Test
    public void familyTilesLaunchTheirAppsAndJunkNotificationPickersStoreTheChoice() throws Exception {
        // The lock app is installed, so its tile launches it; the battery tile's package is not
        // installed, and its tap opens the store listing instead.
        Device.installApp("com.cleanmaxdev.applock.lockapps", "App Lock");
        MaxFamilyActivity family = next(userTab(1), R.id.user_fragment_ll, R.string.title_family, MaxFamilyActivity.class);
        family.findViewById(R.id.show_wall_applock).performClick();
        assertEquals("com.cleanmaxdev.applock.lockapps", shadowOf(family).getNextStartedActivity().getComponent().getPackageName());
        family.findViewById(R.id.show_wall_battery).performClick();
        assertEquals("market://details?id=com.elmeza.max.batterysaver", shadowOf(family).getNextStartedActivity().getDataString());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        JunkNotificationActivity junk = next(settings, R.id.settings_lv, R.string.title_junk_notification,
                JunkNotificationActivity.class);
        ListView list = junk.findViewById(R.id.junk_notification_lv);
        // Each pick taps the setting row and then the choice in the dialog it opens.
        pick(list, junk.getString(R.string.settings_time), junk.getString(R.string.settings_time_item, "7"));
        pick(list, junk.getString(R.string.settings_sizes), junk.getString(R.string.settings_sizes_item, "50"));
        // The defaults 1 and 3 differ from the stored 3 and 0, so both choices must have been
        // stored.
        assertEquals(3, prefs.getInt("JUNK_NOTIFICATION_TIME", 1));
        assertEquals(0, prefs.getInt("JUNK_NOTIFICATION_SIZE", 3));
        assertTrue(Screens.rows(list).containsAll(List.of(junk.getString(R.string.settings_time_item, "7"),
                junk.getString(R.string.settings_sizes_item, "50"))));
    }

    private MainActivity userTab(int days) {
        // A day is 86,400,000 ms, so 10 days sets the time 864,000,000 ms back; the long literal
        // keeps days beyond about 24 from overflowing an int. commit writes before the activity
        // reads it.
        prefs.edit().putString("ARGS_FIRST_INSTALL_TIME", String.valueOf(System.currentTimeMillis() - days * 86400000L)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches to the user tab; idling lets the tab's list fill in.
        main.findViewById(R.id.id_tab_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reads the header row's image and returns the resource id it was loaded from.
     */
    private static int flower(MainActivity main) {
        ListView list = main.findViewById(R.id.user_fragment_ll);
        ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.user_listview_head_iv);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps the row with the given title and returns the intent it started, or null if none was
     * started.
     */
    private static Intent click(Activity from, ListView list, int title) {
        Screens.clickRow(list, from.getString(title));
        return shadowOf(from).getNextStartedActivity();
    }

    /** Taps the row and starts the screen it asked for, which must be the given one. */
    private static <T extends Activity> T next(Activity from, int listId, int title, Class<T> screen) {
        Intent intent = click(from, (ListView) from.findViewById(listId), title);
        // Only the class name of the intent's component is compared.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds each row in turn and clicks the item6_switch of the first whose texts include the
     * title; no match ends in an AssertionError.
     */
    private static SwitchView flip(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains(title)) {
                SwitchView switchView = row.findViewById(R.id.item6_switch);
                switchView.performClick();
                return switchView;
            }
        }
        throw new AssertionError("no switch " + title);
    }

    /**
     * Taps the setting row, which shows a dialog, then the choice in that dialog's list.
     */
    private static void pick(ListView list, String row, String choice) {
        Screens.clickRow(list, row);
        Screens.clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.setting_select_dialog_lv), choice);
    }

    /** The services started so far; a ScanService among them is run as the system would run it. */
    private List<String> startedServices() {
        // Idling first delivers queued broadcasts, so the services their receivers start are in
        // the queue.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        // Each start is taken off the queue, so a later call sees only services started after this
        // one.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(s.getComponent().getClassName());
            if (s.getComponent().getClassName().equals(ScanService.class.getName())) {
                Robolectric.buildIntentService(ScanService.class, s).create().handleIntent();
            }
        }
        return names;
    }
}
