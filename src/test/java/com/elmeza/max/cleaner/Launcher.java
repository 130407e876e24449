/*
 * Runs one app start inside a single test. Device.setUp gives the RAM gauge 4096 MB total with
 * 1536 MB free, the package manager resolves the launcher activity, and Robolectric builds that
 * activity through setup. The main looper is then drained before the window's view tree is walked
 * and printed. The test asserts nothing, so it fails only if the launch throws.
 */
package com.elmeza.max.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app in Robolectric the way a launcher does: the Application built from the manifest, the
 * MAIN/LAUNCHER activity resolved from the manifest and started, then the visible texts of its screen
 * printed. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Device.setUp(4096L << 20, 1536L << 20);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first match, and throws if the manifest declares no launcher activity in this
        // package.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Runs the tasks posted during creation, so texts set by delayed work appear in the
        // printed tree.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + activity.getClass().getName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped, because isShown is false whenever the
        // view or any of its ancestors is not visible.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so only text a user would actually read is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
