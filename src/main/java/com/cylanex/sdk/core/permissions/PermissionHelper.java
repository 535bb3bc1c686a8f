package com.cylanex.sdk.core.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class PermissionHelper {

    private PermissionHelper() {
    }

    /**
     * True only when every permission is granted. Below Android 6 permissions are granted at
     * install time.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below M there is no runtime grant to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty list returns true, since the loop never runs.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
