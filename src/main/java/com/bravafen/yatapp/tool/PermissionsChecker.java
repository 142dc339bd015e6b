/*
 * Checks runtime permissions against the application context and reports whether any of a given
 * set is still missing.
 */
package com.bravafen.yatapp.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测器
 */
public class PermissionsChecker {
    private final Context mContext;

    public PermissionsChecker(Context context) {
        // Only the application context is kept, so holding this checker does not keep an activity
        // alive.
        mContext = context.getApplicationContext();
    }

    /**
     * True when at least one of the given permissions is not granted.
     */
    public boolean lacksPermissions(String... permissions) {
        // The loop stops at the first denied permission; if no permissions are passed, the answer
        // is false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
