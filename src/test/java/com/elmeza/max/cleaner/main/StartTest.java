/*
 * Follows a first launch: StartActivity's button opens MainActivity, finishes itself and stores
 * IS_FIRST_START as false. MainActivity then has three pages, a memory figure on the home page,
 * the tools rows and, after switching tabs, the user rows.
 */
package com.elmeza.max.cleaner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunOpensMainWithItsThreePages() {
        Device.setUp(4096L << 20, 1024L << 20);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(start.isFinishing());

        start.findViewById(R.id.start_btn).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The flag defaults to true when absent, so false here means the start screen wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(start).getBoolean("IS_FIRST_START", true));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // 3072 is 4096 minus 1024, the two sizes in MiB given to Device.setUp.
        assertTrue(Screens.texts(main.findViewById(R.id.home_fragment_boost_ram)).get(0).endsWith("3072M/4096M"));

        List<String> tools = Screens.rows((ListView) main.findViewById(R.id.tools_fragment_ll));
        assertTrue(tools.contains(main.getString(R.string.title_app_manager)));
        assertTrue(tools.contains(main.getString(R.string.title_duplicate_files)));

        main.findViewById(R.id.id_tab_bottom_user).performClick();
        // Runs the main looper so the user tab's list is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> user = Screens.rows((ListView) main.findViewById(R.id.user_fragment_ll));
        assertTrue(user.get(0).contains("0"));
        assertTrue(user.contains(main.getString(R.string.title_settings)));
        assertTrue(user.contains(main.getString(R.string.title_about)));
    }
}
