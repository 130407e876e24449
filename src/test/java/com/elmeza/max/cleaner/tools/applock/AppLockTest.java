/*
 * Robolectric tests drive the app lock feature through its screens, its background service and a
 * few of its views. The screens and the service share state through three preference files:
 * "setting_share" (password, question, answer, login flag, "swift" switch and theme keys),
 * "lock_app" (one boolean per locked package) and the default file (LOCK_TYPE). The helpers at the
 * end build each next screen from the intent the previous one started, and they enter patterns and
 * PINs as touch events and clicks. Service intents are only recorded by Robolectric, so the tests
 * drain them and hand them to a service built by hand. Looper time is then advanced so the
 * service's polling can start the lock screen.
 */
package com.elmeza.max.cleaner.tools.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.eftimoff.patternview.PatternView;
import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elneren.lib.applock.dialog.CommonDialog;
import com.elneren.lib.applock.helper.HashHelper;
import com.elneren.lib.applock.module.AppListModel;
import com.elneren.lib.applock.service.AppLockService;
import com.elneren.lib.applock.view.DigitalPasswordView;
import com.elneren.lib.applock.view.LockButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.time.Duration;
import java.util.List;

/** The app lock jobs, each run from the screen the app opens, then the rules and branches they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Action of the intent the service starts when a locked app is in front; one test checks that
     * the package manager resolves it to LockActivity.
     */
    private static final String LOCK_ACTION = "com.maxcleaner.applock.LockActivity";

    private Application app;
    /**
     * Mode 0 is Context.MODE_PRIVATE; every screen under test reads the same file, so a value
     * written here is what the screen sees.
     */
    private SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a fresh application, so preferences and installed packages
        // do not carry over between tests.
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("setting_share", 0);
        Device.setUp(4096L << 20, 1024L << 20);
        // Of these four apps, the first run recommends Messages and WhatsApp, while Notes and Maps
        // only appear as ordinary rows.
        Device.installApp("com.android.mms", "Messages");
        Device.installApp("com.whatsapp", "WhatsApp");
        Device.installApp("com.example.notes", "Notes");
        Device.installApp("com.example.maps", "Maps");
    }

    @Test
    public void firstSetupLocksTheChosenAppsAndStartsTheService() {
        // Usage access starts denied so that, once the pattern and question are saved, the flow
        // continues to PermitActivity.
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        MainActivity main = open(MainActivity.class);
        Screens.clickRow((ListView) main.findViewById(R.id.tools_fragment_ll), main.getString(R.string.title_applock));
        AppLockActivity start = next(main, AppLockActivity.class);
        ListView list = start.findViewById(R.id.app_list);
        // The first row is a header that counts the recommended apps; the recommended apps follow
        // it in order.
        assertEquals(List.of("2 apps recommended to lock", "Messages", "WhatsApp"), Screens.rows(list).subList(0, 3));

        Screens.clickRow(list, "Notes");
        start.findViewById(R.id.applock_button).performClick();
        CreatePasswordActivity password = next(start, CreatePasswordActivity.class);
        // The selection passed on holds the recommended apps first and then the app picked by
        // hand.
        assertArrayEquals(new String[] {"com.android.mms", "com.whatsapp", "com.example.notes"},
                password.getIntent().getStringArrayExtra("lockedAppName"));
        // A pattern is drawn twice, as entry and confirmation; for a pattern the cells 1, 4, 7, 8
        // are stored as the plain string "1478".
        draw(password, 1, 4, 7, 8);
        draw(password, 1, 4, 7, 8);
        // The question screen is started for a result, and the same intent also sits in the plain
        // started list; draining it keeps the later next() from taking it instead of the
        // PermitActivity intent.
        Intent question = shadowOf(password).getNextStartedActivityForResult().intent;
        shadowOf(password).getNextStartedActivity();
        CreateQuestionActivity ask = Robolectric.buildActivity(CreateQuestionActivity.class, question).setup().get();
        answer(ask, 2, "Paris");
        assertTrue(ask.isFinishing());
        // The password, answer and locked apps are checked only after the question screen saves.
        assertEquals("1478", settings.getString("password", ""));
        assertEquals("Paris", settings.getString("answer", ""));
        SharedPreferences locked = app.getSharedPreferences("lock_app", 0);
        assertTrue(locked.getBoolean("com.android.mms", false) && locked.getBoolean("com.whatsapp", false)
                && locked.getBoolean("com.example.notes", false));
        assertTrue(startedServices().contains(AppLockService.class.getName()));

        // Passing the question screen's result back is what makes the password screen finish and
        // open PermitActivity.
        shadowOf(password).receiveResult(question, shadowOf(ask).getResultCode(), shadowOf(ask).getResultIntent());
        assertTrue(password.isFinishing());
        PermitActivity permit = next(password, PermitActivity.class);
        permit.findViewById(R.id.permin_button).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(permit).getNextStartedActivity().getAction());
        // Clearing login first means the true read below must come from the permit screen reacting
        // to the granted access.
        settings.edit().putBoolean("login", false).commit();
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(AppLockActivity.class.getName(), shadowOf(permit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.getBoolean("login", false));
    }

    @Test
    public void loginAcceptsOnlyTheStoredPattern() {
        setPassword("1478", "LOCK_IMG");
        AppLockActivity start = open(AppLockActivity.class);
        // With a password stored and login false, the start screen forwards to LoginActivity and
        // finishes itself.
        assertTrue(start.isFinishing());
        LoginActivity login = next(start, LoginActivity.class);
        assertEquals(login.getString(R.string.applock_password_pattern), ((TextView) login.findViewById(R.id.login_hint)).getText());

        // A wrong pattern leaves an animation on the grid and changes neither the login flag nor
        // the screen.
        assertNotNull(draw(login, 1, 2, 3, 6).getAnimation());
        assertFalse(login.isFinishing());
        assertFalse(settings.getBoolean("login", false));

        draw(login, 1, 4, 7, 8);
        assertTrue(login.isFinishing());
        assertTrue(settings.getBoolean("login", false));
        AppLockActivity list = next(login, AppLockActivity.class);
        assertTrue(Screens.rows((ListView) list.findViewById(R.id.app_list)).contains("Notes"));
    }

    @Test
    public void lockListLocksAndUnlocksAppsAndTellsTheService() {
        setPassword("1478", "LOCK_IMG");
        // With login already true, the lock list opens directly instead of the login screen.
        settings.edit().putBoolean("login", true).commit();
        SharedPreferences locked = app.getSharedPreferences("lock_app", 0);
        locked.edit().putBoolean("com.whatsapp", true).commit();
        ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.app_list);
        // When an app is already locked, the header reads "Recommended" rather than a count of
        // recommended apps.
        assertEquals("Recommended", Screens.rows(list).get(0));
        // Drains the intents sent during setup so that the next started service is the one caused
        // by the click.
        startedServices();

        Screens.clickRow(list, "Notes");
        assertTrue(locked.getBoolean("com.example.notes", false));
        Intent lock = shadowOf(app).getNextStartedService();
        // Locking a row sends ACTION_KEY 0 and unlocking sends 1, each with the package in
        // ACTION_DATA_KEY.
        assertEquals(0, lock.getIntExtra("ACTION_KEY", -1));
        assertEquals("com.example.notes", lock.getStringExtra("ACTION_DATA_KEY"));

        Screens.clickRow(list, "WhatsApp");
        assertFalse(locked.getBoolean("com.whatsapp", true));
        Intent unlock = shadowOf(app).getNextStartedService();
        assertEquals(1, unlock.getIntExtra("ACTION_KEY", -1));
        assertEquals("com.whatsapp", unlock.getStringExtra("ACTION_DATA_KEY"));

        controller.pause().stop();
        // Login is set again so that reopening the list shows the list itself, not the login
        // screen.
        settings.edit().putBoolean("login", true).commit();
        AppLockActivity again = open(AppLockActivity.class);
        assertTrue(isLockedRow((ListView) again.findViewById(R.id.app_list), "Notes"));
        assertFalse(isLockedRow((ListView) again.findViewById(R.id.app_list), "WhatsApp"));
        // The first service intent after the reopen carries ACTION_KEY 6.
        assertEquals(6, shadowOf(app).getNextStartedService().getIntExtra("ACTION_KEY", -1));
    }

    @Test
    public void lockedAppInFrontOpensTheLockScreenWhosePatternUnlocksIt() throws Exception {
        setPassword("1478", "LOCK_IMG");
        app.getSharedPreferences("lock_app", 0).edit().putBoolean("com.whatsapp", true).commit();
        AppLockService service = startService();
        bringToFront("com.whatsapp");
        // The service polls in the background, so up to 100 rounds of 230 ms looper time are
        // allowed for it to react.
        Intent intent = nextLockScreen(100);
        assertEquals(LOCK_ACTION, intent.getAction());
        assertEquals("com.whatsapp", intent.getStringExtra("ACTION_DATA_KEY"));
        assertEquals(LockActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, intent).setup();
        LockActivity lock = controller.get();
        // Hands over whatever LockActivity sent the service while it was being set up.
        deliver(service);
        assertSame(app.getPackageManager().getApplicationIcon("com.whatsapp"),
                ((ImageView) lock.findViewById(R.id.lock_icon)).getDrawable());
        // Pattern 1, 2, 3, 6 does not match "1478", so the lock screen animates and stays open.
        assertNotNull(draw(lock, 1, 2, 3, 6).getAnimation());
        assertFalse(lock.isFinishing());
        draw(lock, 1, 4, 7, 8);
        assertTrue(lock.isFinishing());
        controller.pause().stop();
        // After the correct pattern and the stop, the delivered intents keep the service from
        // relocking WhatsApp, even though it is still the latest usage record.
        deliver(service);
        assertNull(nextLockScreen(5));
        service.onDestroy();
    }

    @Test
    public void forgottenPatternIsResetThroughTheRecoveryQuestion() {
        setPassword("1478", "LOCK_IMG");
        LoginActivity login = open(LoginActivity.class);
        // Three wrong patterns in a row bring up a popup menu whose first item is the
        // forgot-password entry.
        for (int i = 0; i < 3; i++) {
            draw(login, 1, 2, 3, 6);
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        assertEquals(login.getString(R.string.applock_forgot_password), menu.getMenu().getItem(0).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));

        ConfirmQuestionActivity confirm = next(login, ConfirmQuestionActivity.class);
        // Spinner position 2 matches the stored question, but the answer differs, so only a toast
        // appears and no screen is started.
        answer(confirm, 2, "London");
        assertEquals(confirm.getString(R.string.applock_wrong_answer), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        answer(confirm, 2, "Paris");
        assertTrue(confirm.isFinishing());
        CreatePasswordActivity create = next(confirm, CreatePasswordActivity.class);
        // Five cells work too; they are stored as "35789" and replace "1478".
        draw(create, 3, 5, 7, 8, 9);
        draw(create, 3, 5, 7, 8, 9);
        assertTrue(create.isFinishing());
        assertEquals("35789", settings.getString("password", ""));

        LoginActivity again = open(LoginActivity.class);
        // The old pattern is refused after the reset.
        draw(again, 1, 4, 7, 8);
        assertFalse(again.isFinishing());
        draw(again, 3, 5, 7, 8, 9);
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsSwitchOffLockingAndChangeThePinAndQuestion() throws Exception {
        setPassword("1478", "LOCK_IMG");
        settings.edit().putBoolean("login", true).commit();
        app.getSharedPreferences("lock_app", 0).edit().putBoolean("com.whatsapp", true).commit();
        AppLockActivity start = open(AppLockActivity.class);
        start.findViewById(R.id.applock_setting).performClick();
        // SettingActivity is built from the intent the settings button started, so it gets the
        // same extras.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        SettingActivity setting = controller.get();
        AppLockService service = startService();
        // Drains the intents sent so far, so deliver() passes on only those sent by the switch
        // clicks.
        startedServices();

        // Turning the switch off writes "swift" false and makes the password row unclickable.
        setting.findViewById(R.id.applock_on_off).performClick();
        assertFalse(settings.getBoolean("swift", true));
        assertFalse(setting.findViewById(R.id.applock_password_layout).isClickable());
        deliver(service);
        bringToFront("com.whatsapp");
        assertNull(nextLockScreen(5));
        // WhatsApp stays the latest usage record from before, so switching back on and delivering
        // the intent brings the lock screen back.
        setting.findViewById(R.id.applock_on_off).performClick();
        deliver(service);
        assertEquals(LOCK_ACTION, nextLockScreen(100).getAction());
        service.onDestroy();

        setting.findViewById(R.id.applock_password_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(setting.getString(R.string.applock_type_digital), menu.getMenu().getItem(1).getTitle());
        // Menu item 1 picks the digital PIN type.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // The settings screen is stopped as it would be under a screen opened on top of it.
        controller.pause().stop();
        CreatePasswordActivity create = next(setting, CreatePasswordActivity.class);
        pin(create, 5, 6, 7, 8);
        pin(create, 5, 6, 7, 8);
        assertTrue(create.isFinishing());
        // A PIN is stored as the md5 of the list text "[5, 6, 7, 8]", while a pattern is stored as
        // its plain digits.
        assertEquals(HashHelper.md5("[5, 6, 7, 8]"), settings.getString("password", ""));
        // Returning after having opened a child screen keeps settings open, unlike the test near
        // the end where nothing was opened from it.
        controller.restart().resume();
        assertFalse(setting.isFinishing());
        assertEquals(setting.getString(R.string.applock_type_digital), ((TextView) setting.findViewById(R.id.applock_type)).getText());

        setting.findViewById(R.id.applock_question).performClick();
        controller.pause().stop();
        CreateQuestionActivity ask = next(setting, CreateQuestionActivity.class);
        answer(ask, 4, "Hill Road");
        assertTrue(ask.isFinishing());
        // The question index is stored as a long.
        assertEquals(4, settings.getLong("question", -1));
        assertEquals("Hill Road", settings.getString("answer", ""));

        LoginActivity login = open(LoginActivity.class);
        // After the type change, the login screen's first text is the digital hint, so a PIN is
        // expected instead of a pattern.
        assertEquals(login.getString(R.string.applock_password_digital), Screens.texts(login.getWindow().getDecorView()).get(0));
        pin(login, 5, 6, 7, 8);
        assertTrue(login.isFinishing());
        ConfirmQuestionActivity confirm = open(ConfirmQuestionActivity.class);
        answer(confirm, 4, "Hill Road");
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void chosenThemeIsAppliedAndShownOnTheLockScreen() {
        setPassword("1478", "LOCK_IMG");
        settings.edit().putBoolean("login", true).commit();
        AppLockActivity start = open(AppLockActivity.class);
        start.findViewById(R.id.app_theme_lock).performClick();
        ThemeActivity themes = next(start, ThemeActivity.class);
        // Runs pending main-looper work so the grid gets its theme items before they are counted.
        idle();
        GridView grid = themes.findViewById(R.id.theme_list);
        assertEquals(6, grid.getChildCount());
        // The first of the six themes is marked as selected at first.
        assertTrue(grid.getChildAt(0).findViewById(R.id.selected_imgage).isShown());

        // Choosing item 3 opens a preview drawn with the theme3 background; apply then saves it.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertTrue(themes.findViewById(R.id.res_view).isShown());
        assertEquals(R.drawable.applock_theme3_bg,
                shadowOf(((ImageView) themes.findViewById(R.id.lock_img_view)).getDrawable()).getCreatedFromResId());
        themes.findViewById(R.id.lock_view_apply).performClick();
        assertTrue(themes.isFinishing());
        assertEquals("theme3", settings.getString("lock_theme", ""));
        assertEquals("BUILDIN", settings.getString("theme_type", ""));

        // A lock screen built straight from the intent picks up the saved theme as its background.
        Intent intent = new Intent(LOCK_ACTION).putExtra("ACTION_DATA_KEY", "com.whatsapp");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        assertEquals(R.drawable.applock_theme3_bg,
                shadowOf(lock.findViewById(R.id.contain_view_lock).getBackground()).getCreatedFromResId());
    }

    @Test
    public void newPasswordRefusesAShortOrDifferentPatternAndPin() {
        CreatePasswordActivity create = open(CreatePasswordActivity.class);
        TextView hint = create.findViewById(R.id.applock_hint);
        // Three cells are refused as too short, and nothing is kept as a first entry.
        assertNotNull(draw(create, 1, 2, 3).getAnimation());
        assertEquals(create.getString(R.string.applock_password_len_fail), hint.getText());
        draw(create, 1, 4, 7, 8);
        assertEquals(create.getString(R.string.applock_password_second), hint.getText());
        // After a valid first entry, a second pattern that differs gives the not-match hint and
        // starts nothing.
        assertNotNull(draw(create, 1, 2, 3, 6).getAnimation());
        assertEquals(create.getString(R.string.applock_password_not_match), hint.getText());
        assertNull(shadowOf(create).getNextStartedActivity());

        // The switch shows the PIN pad and writes LOCK_TYPE "LOCK_PIN" to the default preferences.
        create.findViewById(R.id.applock_switch).performClick();
        assertTrue(create.findViewById(R.id.digital_view).isShown());
        assertEquals("LOCK_PIN", PreferenceManager.getDefaultSharedPreferences(app).getString("LOCK_TYPE", ""));
        pin(create, 1, 2, 3, 4);
        // A PIN follows the same rule as a pattern: 1234 then 1235 do not match.
        pin(create, 1, 2, 3, 5);
        assertEquals(create.getString(R.string.applock_password_not_match), hint.getText());
        assertNull(shadowOf(create).getNextStartedActivity());
        pin(create, 1, 2, 3, 4);
        pin(create, 1, 2, 3, 4);
        Intent question = shadowOf(create).getNextStartedActivity();
        assertEquals(CreateQuestionActivity.class.getName(), question.getComponent().getClassName());
        // The PIN reaches the question screen already hashed, as EXTRA_PASSWORD.
        assertEquals(HashHelper.md5("[1, 2, 3, 4]"), question.getStringExtra("EXTRA_PASSWORD"));
    }

    @Test
    public void firstListRecommendsAtMostFiveApps() throws Exception {
        List<String> recommended = List.of("com.android.mms", "com.android.contacts", "com.android.gallery3d",
                "com.google.android.gm", "com.android.settings", "com.android.vending");
        // setUp installed com.android.mms, so this installs the other five and all six recommended
        // packages are present.
        for (String packageName : recommended.subList(1, 6)) {
            Device.installApp(packageName, packageName);
        }
        AppLockActivity start = open(AppLockActivity.class);
        start.findViewById(R.id.applock_button).performClick();
        List<String> chosen = List.of(shadowOf(start).getNextStartedActivity().getStringArrayExtra("lockedAppName"));
        // Only the first five, in the listed order, are chosen; com.android.vending and the
        // installed WhatsApp are left out.
        assertEquals(recommended.subList(0, 5), chosen);
        assertEquals("5 apps recommended to lock", Screens.rows((ListView) start.findViewById(R.id.app_list)).get(0));
    }

    @Test
    public void lockListWithoutUsageAccessAsksForIt() {
        setPassword("1478", "LOCK_IMG");
        settings.edit().putBoolean("login", true).commit();
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        AppLockActivity list = open(AppLockActivity.class);
        Screens.clickRow((ListView) list.findViewById(R.id.app_list), "Notes");
        // Without usage access, clicking a row locks nothing and opens a dialog instead.
        assertFalse(app.getSharedPreferences("lock_app", 0).contains("com.example.notes"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.applock_permit_dialog_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        // A second click asks again, and confirming again opens the settings screen again.
        Screens.clickRow((ListView) list.findViewById(R.id.app_list), "Notes");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        assertEquals(AppLockActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Granting access after two prompts still restarts the list only once.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void appListBuiltAgainRecommendsOnlyTheAppsStillInstalled() {
        AppLockListStore store = new AppLockListStore(app);
        // With all four apps installed, Messages is the first row after any header.
        assertEquals("com.android.mms", store.getList().get(0).getPackageName());
        // Messages is uninstalled; the shadow drops its launcher entry only with the activity.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.android.mms", "com.android.mms.MainActivity"));
        shadowOf(app.getPackageManager()).removePackage("com.android.mms");
        List<AppListModel> rows = store.getList();
        assertEquals("com.whatsapp", rows.get(0).getPackageName());
        // Only WhatsApp is left to recommend, so the count drops to 1.
        assertEquals(1, store.getRecommendSize());
    }

    @Test
    public void alertAfterAConfirmShowsOnlyItsCloseButton() {
        CommonDialog dialog = new CommonDialog(open(PermitActivity.class));
        // A confirm followed by an alert on the same dialog object checks that the alert hides the
        // positive button the confirm showed.
        dialog.confirm(R.string.applock_permit_dialog_message, null);
        dialog.alert(R.string.applock_wrong_answer);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, shown.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, shown.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void lockButtonAndPinPadBuiltInCodeWork() {
        Activity screen = open(PermitActivity.class);
        LockButtonView button = new LockButtonView(screen);
        // setUnlock(false) shows the unlock image.
        button.setUnlock(false);
        assertEquals(View.VISIBLE, button.findViewById(R.id.unlock_image).getVisibility());

        // The pad compares against the stored hash, so the md5 of "[1, 2, 3, 4]" with LOCK_PIN
        // makes 1, 2, 3, 4 correct.
        setPassword(HashHelper.md5("[1, 2, 3, 4]"), "LOCK_PIN");
        DigitalPasswordView pad = new DigitalPasswordView(screen);
        final List<String> results = new java.util.ArrayList<>();
        pad.setOnDigitalLoginListener(new DigitalPasswordView.OnDigitalLoginListener() {
            public void onLoginSuccess() { results.add("success"); }
            public void onLoginError() { results.add("error"); }
        });
        pad.setInit();
        for (int digit = 1; digit <= 4; digit++) {
            pad.findViewById(screen.getResources().getIdentifier("digital_" + digit, "id", screen.getPackageName())).performClick();
        }
        // Four correct digits produce exactly one success call and no error call.
        assertEquals(List.of("success"), results);
    }

    @Test
    public void serviceLocksOnlyLockedAppsRelocksWhenTheScreenGoesOffAndStopsWhenDestroyed() throws Exception {
        app.getSharedPreferences("lock_app", 0).edit().putBoolean("com.whatsapp", true).commit();
        AppLockService service = startService();
        bringToFront("com.example.notes");
        // Notes is not in "lock_app", so no lock screen is started for it.
        assertNull(nextLockScreen(5));

        // ACTION_KEY 3 with a package is what LockActivity sends after a correct PIN; after it,
        // WhatsApp in front is not locked.
        Intent unlocked = new Intent(app, AppLockService.class).putExtra("ACTION_KEY", 3)
                .putExtra("ACTION_DATA_KEY", "com.whatsapp");
        service.onStartCommand(unlocked, 0, 2);
        bringToFront("com.whatsapp");
        assertNull(nextLockScreen(5));
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // While the screen is off, no lock screen is started; once it is on again, WhatsApp is
        // locked anew.
        shadowOf(power).setIsInteractive(false);
        assertNull(nextLockScreen(3));
        shadowOf(power).setIsInteractive(true);
        assertEquals("com.whatsapp", nextLockScreen(100).getStringExtra("ACTION_DATA_KEY"));

        // After ACTION_KEY 6 and onDestroy, the still-front WhatsApp starts no lock screen.
        service.onStartCommand(new Intent(app, AppLockService.class).putExtra("ACTION_KEY", 6), 0, 3);
        service.onDestroy();
        assertNull(nextLockScreen(5));
    }

    @Test
    public void serviceIsStartedAgainAfterBootAndWhenDestroyedAndObeysTheSwitch() throws Exception {
        setPassword("1478", "LOCK_IMG");
        app.getSharedPreferences("lock_app", 0).edit().putBoolean("com.whatsapp", true)
                .putBoolean("com.example.notes", true).commit();
        // With "swift" false, the service started after boot locks nothing.
        settings.edit().putBoolean("swift", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLockService service = restarted();
        bringToFront("com.whatsapp");
        assertNull(nextLockScreen(5));

        settings.edit().putBoolean("swift", true).commit();
        // Destroying the service leads to a new start intent; restarted() fails if none is found.
        service.onDestroy();
        service = restarted();
        bringToFront("com.whatsapp");
        assertEquals("com.whatsapp", nextLockScreen(100).getStringExtra("ACTION_DATA_KEY"));
        service.onDestroy();
    }

    @Test
    public void lockScreenPinUnlocksAndBackGoesHome() {
        setPassword(HashHelper.md5("[1, 2, 3, 4]"), "LOCK_PIN");
        Intent intent = new Intent(LOCK_ACTION).putExtra("ACTION_DATA_KEY", "com.whatsapp");
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        // LOCK_PIN makes the lock screen show the digital pad, not the pattern.
        assertTrue(lock.findViewById(R.id.digital_view_lock).isShown());
        lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the lock screen opens the home screen instead of the locked app.
        assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Drains earlier service intents so that the one read below comes from the correct PIN.
        startedServices();

        pin(lock, 4, 3, 2, 1);
        assertFalse(lock.isFinishing());
        assertNotNull(lock.findViewById(R.id.digital_dot).getAnimation());
        pin(lock, 1, 2, 3, 4);
        assertTrue(lock.isFinishing());
        Intent unlock = shadowOf(app).getNextStartedService();
        // A correct PIN sends ACTION_KEY 3 for the app, the same key used in the service test.
        assertEquals(3, unlock.getIntExtra("ACTION_KEY", -1));
        assertEquals("com.whatsapp", unlock.getStringExtra("ACTION_DATA_KEY"));
    }

    @Test
    public void settingsAndThemesCloseWhenReturnedToFromElsewhere() {
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        // Returning to either screen without having opened anything from it finishes the screen.
        setting.pause().stop().restart().resume();
        assertTrue(setting.get().isFinishing());
        ActivityController<ThemeActivity> themes = Robolectric.buildActivity(ThemeActivity.class).setup();
        themes.pause().stop().restart().resume();
        assertTrue(themes.get().isFinishing());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen the given one started last, checking it is the expected one. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails here if the last started screen is of another class, before an activity of the
        // wrong type is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPassword(String password, String type) {
        // Question 2 with "Paris" is the pair the tests answer; the type goes to the default
        // preferences, apart from the other keys.
        settings.edit().putString("password", password)
                .putLong("question", 2).putString("answer", "Paris").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LOCK_TYPE", type).commit();
    }

    private void setUsageAccess(int mode) {
        // Sets the usage-stats app op for this app's uid and package; MODE_ALLOWED grants access
        // and MODE_IGNORED denies it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Draws cells 1..9 (row by row) with touch events on the screen; returns the grid. */
    private static PatternView draw(Activity activity, int... cells) {
        // Runs pending work first so the grid is laid out and has a size.
        idle();
        PatternView grid = (PatternView) ((ViewGroup) activity.findViewById(R.id.pattern_view)).getChildAt(0);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // Cells are square, a third of the shorter side, and the grid is centred; for a 900 by
        // 1200 view, cell is 300, left is at[0]+150 and top is at[1]+300.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float left = at[0] + (grid.getWidth() - cell * 3) / 2 + cell / 2;
        float top = at[1] + (grid.getHeight() - cell * 3) / 2 + cell / 2;
        View screen = activity.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell 8 gives column (8-1)%3 = 1 and row (8-1)/3 = 2, so the point is left+300,
            // top+600 in the example above.
            float x = left + cell * ((cells[i] - 1) % 3);
            float y = top + cell * ((cells[i] - 1) / 3);
            // Window coordinates are sent to the decor view; events are 20 ms apart, the first is
            // DOWN and the rest are MOVE.
            screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                // UP is sent 10 ms after the last cell, at the same point, which ends the pattern.
                screen.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        return grid;
    }

    /** Lets the pad clear an earlier entry (100 ms after its 4th digit), then taps the keys. */
    private static void pin(Activity activity, int... digits) {
        // Waits 150 ms of looper time before tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        for (int digit : digits) {
            // Buttons are looked up by the name "digital_N", and digit 0 maps to the button named
            // digital_11.
            activity.findViewById(activity.getResources().getIdentifier("digital_" + (digit == 0 ? 11 : digit),
                    "id", activity.getPackageName())).performClick();
        }
    }

    private static void answer(Activity activity, int question, String text) {
        ((Spinner) activity.findViewById(R.id.question_spinner)).setSelection(question);
        ((EditText) activity.findViewById(R.id.answer_edit)).setText(text);
        // Saving reads the spinner position as the question and the edit text as the answer.
        activity.findViewById(R.id.btn_save).performClick();
    }

    private static boolean isLockedRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with a null convertView, so it reflects the
            // adapter data and not a recycled view.
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.app_label)).getText().toString())) {
                return row.findViewById(R.id.lock_image).getVisibility() == View.VISIBLE;
            }
        }
        // A missing label fails the test rather than counting as unlocked.
        throw new AssertionError("no row " + label);
    }

    /** Drains the started services' class names. */
    private List<String> startedServices() {
        List<String> names = new java.util.ArrayList<>();
        // Intents taken here are removed, so tests call this just to discard earlier service
        // starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /** Starts AppLockService as startService does. */
    private AppLockService startService() {
        // Builds and starts the service with flags 0 and start id 1, as startService would, since
        // Robolectric only records the start.
        return Robolectric.buildService(AppLockService.class, new Intent(app, AppLockService.class)).create()
                .startCommand(0, 1).get();
    }

    /** Starts AppLockService from the intent the broadcast receiver sent, as the system would. */
    private AppLockService restarted() {
        // Lets the boot receiver or the destroyed service post its start before the queue is
        // searched.
        idle();
        // Intents for other services found before AppLockService are consumed and dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AppLockService.class.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildService(AppLockService.class, intent).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError("AppLockService was not started again");
    }

    /** Hands the service the intents the screens sent it. */
    private void deliver(AppLockService service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (AppLockService.class.getName().equals(intent.getComponent().getClassName())) {
                // Start id 2 keeps these later commands apart from the first start.
                service.onStartCommand(intent, 0, 2);
            }
        }
    }

    /** A usage record saying the app was in front just now. */
    private void bringToFront(String packageName) {
        long now = System.currentTimeMillis();
        // The record spans the last 2 s and was last used now, so it is the newest entry the
        // service can query.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 2000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    /** Lets the service's 230 ms poll run up to polls times; the lock screen it started, or null. */
    private Intent nextLockScreen(int polls) throws InterruptedException {
        // Checks for a started screen before each wait, so an intent that is already queued
        // returns at once; 100 polls allow 23 s of looper time.
        for (int i = 0; i < polls; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(230));
            // The real 20 ms sleep lets other threads run between rounds, since idleFor moves only
            // the main looper.
            Thread.sleep(20);
        }
        // One last check covers an intent started during the final wait.
        return shadowOf(app).getNextStartedActivity();
    }
}
