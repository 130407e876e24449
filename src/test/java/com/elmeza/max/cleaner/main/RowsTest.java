/*
 * Clicks rows in MainActivity's tools and user lists and in SettingsActivity, finding each by its
 * title string, and checks which screen each one starts. The user list only exists after its tab
 * is selected and the main looper has run.
 */
package com.elmeza.max.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;
import com.elmeza.max.cleaner.tools.NotificationToggleActivity;
import com.elmeza.max.cleaner.tools.applock.AppLockActivity;
import com.elmeza.max.cleaner.tools.callblocking.CallListActivity;
import com.elmeza.max.cleaner.tools.photocleaner.PhotoCleanerActivity;
import com.elmeza.max.cleaner.user.MaxFamilyActivity;
import com.elmeza.max.cleaner.user.settings.JunkNotificationActivity;
import com.elmeza.max.cleaner.user.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rows whose click cases were waiting for them open their screens. */
@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    @Test
    public void newRowsOpenTheirScreens() throws Exception {
        Device.setUp(4096L << 20, 1024L << 20);
        Device.installApp("com.example.notes", "Notes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView tools = main.findViewById(R.id.tools_fragment_ll);
        assertOpens(main, tools, R.string.title_call_blocking, CallListActivity.class);
        assertOpens(main, tools, R.string.title_applock, AppLockActivity.class);
        assertOpens(main, tools, R.string.title_photo_cleaner, PhotoCleanerActivity.class);
        assertOpens(main, tools, R.string.title_notification_toggle, NotificationToggleActivity.class);

        // The looper run lets the tab switch finish before the user list is looked up.
        main.findViewById(R.id.id_tab_bottom_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(main, (ListView) main.findViewById(R.id.user_fragment_ll), R.string.title_family, MaxFamilyActivity.class);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertOpens(settings, (ListView) settings.findViewById(R.id.settings_lv), R.string.title_junk_notification,
                JunkNotificationActivity.class);
    }

    private static void assertOpens(Activity from, ListView list, int title, Class<? extends Activity> screen) {
        // The row is found by its displayed title, the string behind the given resource id.
        Screens.clickRow(list, from.getString(title));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The click must start exactly the expected activity class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the started screen from its intent through setup() fails the test if that
        // screen throws while starting.
        Robolectric.buildActivity(screen, intent).setup();
    }
}
