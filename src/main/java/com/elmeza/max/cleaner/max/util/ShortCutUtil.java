package com.elmeza.max.cleaner.max.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Puts a shortcut that opens one of the app's screens on the home screen.
 */
public class ShortCutUtil {

    /**
     * Only launchers listening for this action add the shortcut, and the broadcast reports no
     * result.
     */
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Asks the launcher to add a shortcut named name, with the icon iconResId, that starts
     * target. From Android 8 this goes through ShortcutManager (the launcher may ask the user to
     * confirm) and throws UnsupportedOperationException when the launcher cannot pin shortcuts;
     * before, it sends the launcher's INSTALL_SHORTCUT broadcast.
     */
    public void installShortCut(Context context, Intent target, String name, int iconResId) {
        // ShortcutInfo refuses an intent without an action, so targets built from a class name get
        // ACTION_MAIN.
        if (target.getAction() == null) {
            target.setAction(Intent.ACTION_MAIN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
                throw new UnsupportedOperationException("The launcher cannot pin shortcuts");
            }
            // name is also the shortcut id, so a second request with the same name refers to the
            // same shortcut.
            ShortcutInfo info = new ShortcutInfo.Builder(context, name)
                    .setShortLabel(name)
                    .setIcon(Icon.createWithResource(context, iconResId))
                    .setIntent(target)
                    .build();
            // With no callback, the app is never told whether the user accepted.
            shortcutManager.requestPinShortcut(info, null);
        } else {
            Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconResId));
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
            // Asks launchers that honour it not to add a second icon for the same intent.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }
}
