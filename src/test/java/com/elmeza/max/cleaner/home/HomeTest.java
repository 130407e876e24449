/*
 * Drives the app's first screens under Robolectric: the start screen's policy links and first-run
 * flag, the main activity's bottom tabs and ad timer, the home page's memory gauge, the boost
 * button and the shortcut buttons, including the storage-permission path. Each test calls
 * Device.setUp with byte counts, builds the activity with setup(), taps views by id and reads the
 * results back from the Robolectric shadows: started intents, toasts, preferences or view text.
 * Tests idle the main looper before checking anything the app posts. The private helpers at the
 * end check opened screens, answer the permission request, force the gauge to draw and change the
 * reported memory.
 */
package com.elmeza.max.cleaner.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeza.max.cleaner.Device;
import com.elmeza.max.cleaner.R;
import com.elmeza.max.cleaner.home.antivirus.scan.ScanVirusActivity;
import com.elmeza.max.cleaner.home.boost.CircleProgressView;
import com.elmeza.max.cleaner.home.junkcleaner.JunkCleanActivity;
import com.elmeza.max.cleaner.home.wifiscan.WifiActivity;
import com.elmeza.max.cleaner.main.MainActivity;
import com.elmeza.max.cleaner.main.StartActivity;
import com.elmeza.max.cleaner.max.util.MyUtil;
import com.elmeza.max.cleaner.tools.spaceanalysis.SpaceAnalysisActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start screen, the main tabs and the home page's gauge, boost and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void linksOpenThePagesAndALaterRunSkipsTheStartScreen() {
        // 4096L << 20 and 1024L << 20 are 4096 MiB and 1024 MiB in bytes; the gauge test reads
        // them back as 3072M used of 4096M.
        Device.setUp(4096L << 20, 1024L << 20);
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        first.findViewById(R.id.start_privacy_policy_tv).performClick();
        // getNextStartedActivity removes the oldest started intent, so each link is checked right
        // after its own click and the second read sees only the EULA intent.
        Intent privacy = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/policy/privacy.html", privacy.getDataString());
        first.findViewById(R.id.start_eula_tv).performClick();
        assertEquals("https://app.example/policy/eula.html", shadowOf(first).getNextStartedActivity().getDataString());

        // The stored install time must lie between clock readings taken before and after the tap.
        // It is kept as a decimal string, so it is parsed here, and the "0" default would fail the
        // range check if nothing were written.
        long before = System.currentTimeMillis();
        first.findViewById(R.id.start_btn).performClick();
        long installed = Long.parseLong(PreferenceManager.getDefaultSharedPreferences(first).getString("ARGS_FIRST_INSTALL_TIME", "0"));
        assertTrue(installed >= before && installed <= System.currentTimeMillis());

        // A second StartActivity sees the preference the first one wrote, so it forwards straight
        // to MainActivity and finishes instead of staying on the start screen.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void eachTabShowsItsPageInBlueAndTheAdTimerRunsWithoutAnAd() {
        Device.setUp(4096L << 20, 1024L << 20);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.id_viewpager);
        // The three arrays are indexed by pager page: entry i of each belongs to page i, with 0
        // home, 1 tools and 2 user.
        int[] tabs = {R.id.id_tab_bottom_home, R.id.id_tab_bottom_tools, R.id.id_tab_bottom_user};
        int[] texts = {R.id.id_text_home, R.id.id_text_tools, R.id.id_text_user};
        int[] images = {R.id.id_img_home, R.id.id_img_tools, R.id.id_img_user};
        // Pages are visited in the order 1, 2, 0 so that each tab, including the home tab shown
        // first, is tapped after a different one was selected.
        for (int page : new int[]{1, 2, 0}) {
            main.findViewById(tabs[page]).performClick();
            // The page change and recolouring are checked only after the looper has run what the
            // tap posted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < 3; i++) {
                // Only the selected tab's label and icon take bg_deep_blue and the other two take
                // bg_deep_white; each icon must carry a SRC_ATOP filter of the same colour as its
                // label.
                int colour = main.getResources().getColor(i == page ? R.color.bg_deep_blue : R.color.bg_deep_white);
                assertEquals(colour, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
                assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
                        ((ImageView) main.findViewById(images[i])).getColorFilter());
            }
        }

        // The first 100 s after the start show no ad; after that the stand-in has none loaded.
        assertTrue(MyUtil.nextInterstitialAdTime > System.currentTimeMillis() + 90 * 1000L);
        // A next-ad time of 1 is already in the past. A pause and resume must leave the value at 1
        // and must not finish the activity.
        MyUtil.nextInterstitialAdTime = 1;
        controller.pause().resume();
        assertEquals(1, MyUtil.nextInterstitialAdTime);
        assertFalse(main.isFinishing());
    }

    @Test
    public void gaugeFollowsTheMemoryInUse() {
        // With 1024 MiB free of 4096 MiB, 3072 MiB is in use, and 3072 / 4096 gives the 75 shown
        // on the ring.
        Device.setUp(4096L << 20, 1024L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time lets the app's delayed work run before the ring is drawn and
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("75", shownPercent(main));
        assertEquals("RAM used : 3072M/4096M", ((TextView) main.findViewById(R.id.home_fragment_boost_ram)).getText().toString());

        // Only the ActivityManager shadow changes, with no restart: 2048 MiB free of 4096 MiB
        // leaves 2048 MiB used, which is 50 percent.
        setAvailable(main, 2048L << 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("50", shownPercent(main));
        assertEquals("RAM used : 2048M/4096M", ((TextView) main.findViewById(R.id.home_fragment_boost_ram)).getText().toString());
    }

    @Test
    public void boostToastsTheFreedMemoryOncePerRun() throws Exception {
        Device.setUp(4096L << 20, 1024L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second tap comes while the first boost runs and is ignored.
        main.findViewById(R.id.home_fragment_button3).performClick();
        main.findViewById(R.id.home_fragment_button3).performClick();
        // Polls at most 40 times, sleeping 50 ms of real time for work off the main thread and
        // then idling 100 ms of looper time. It stops at the first toast.
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A further second of looper time gives an ignored second tap time to toast as well, so
        // the count of 1 shows that it was dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The boost stand-in frees nothing, so the memory measured around it is unchanged.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Freed 0B of memory", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutsOpenTheirScreensAndSpaceAnalysisAsksForStorage() {
        Device.setUp(4096L << 20, 1024L << 20);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertOpens checks only the class named in the started intent; the target screen is
        // never built.
        assertOpens(main, R.id.home_fragment_button1, JunkCleanActivity.class);
        assertOpens(main, R.id.home_fragment_button4, WifiActivity.class);
        assertOpens(main, R.id.center_button, ScanVirusActivity.class);

        // The first request is answered with a grant, which must start SpaceAnalysisActivity and
        // nothing more, as the null that follows shows.
        answerStorageRequest(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(SpaceAnalysisActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A denial shows a toast and starts no screen.
        answerStorageRequest(main, PackageManager.PERMISSION_DENIED);
        assertEquals("You denied the permission", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once the permission is already held, the button opens the screen at once and asks for
        // nothing.
        shadowOf(main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertOpens(main, R.id.home_fragment_button2, SpaceAnalysisActivity.class);
    }

    private static void answerStorageRequest(MainActivity main, int result) {
        main.findViewById(R.id.home_fragment_button2).performClick();
        // The request is read back so that its own request code and permission array can be passed
        // into onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Removes one started intent, if any, so the caller's next read sees only what the
        // permission result starts.
        shadowOf(main).getNextStartedActivity();
        // The result array has one entry, matching the single permission the tap requested.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static void assertOpens(Activity from, int button, Class<? extends Activity> screen) {
        from.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** The number the ring writes into its label when it is drawn. */
    private static String shownPercent(MainActivity main) {
        CircleProgressView ring = main.findViewById(R.id.boost_progress_view);
        // The bitmap is used only to make the ring run its drawing code. It needs the ring to be
        // laid out, because createBitmap throws on a zero width or height.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) main.findViewById(R.id.boost_ram_used)).getText().toString();
    }

    private static void setAvailable(Context context, long availMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The total stays at 4096 MiB, as set by Device.setUp, so only the available figure
        // changes what the gauge shows.
        info.totalMem = 4096L << 20;
        info.availMem = availMem;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }
}
