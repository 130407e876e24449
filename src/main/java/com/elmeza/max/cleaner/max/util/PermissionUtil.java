package com.elmeza.max.cleaner.max.util;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission results. MainActivity's codes: 1 READ_PHONE_STATE, 2 READ_EXTERNAL_STORAGE,
 * 3 WRITE_EXTERNAL_STORAGE, 4 CAMERA.
 */
public class PermissionUtil {

    /**
     * Told which request code was granted.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Calls grant.onPermissionGranted(requestCode) when the request returned results and every
     * permission in it was granted; a denied or cancelled request calls nothing.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant grant) {
        // An interrupted permission request returns empty arrays and is treated as not granted.
        if (grantResults == null || grantResults.length == 0 || grant == null) {
            return;
        }
        // A single denial in a request for several permissions means the callback is not called at
        // all.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
