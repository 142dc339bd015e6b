/*
 * Small app helpers: a short toast and the installed version name.
 */
package com.bravafen.yatapp.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class Utils {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 程序的版本名称
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup of this app's own package fails, an empty version name is returned
            // instead of an exception.
            return "";
        }
    }
}
