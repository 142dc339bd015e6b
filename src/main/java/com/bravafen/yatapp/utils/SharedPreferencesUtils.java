/*
 * Thin wrappers that open the named preferences file in private mode on each call and read or
 * write one key, so a caller must pass the same file and key to the matching save and get.
 */
package com.bravafen.yatapp.utils;

import android.content.Context;

/**
 * Reads and writes one key of the named SharedPreferences file (private mode).
 */
public class SharedPreferencesUtils {

    public void saveString(Context context, String file, String key, String value) {
        // commit() writes to disk before returning; the flag it returns is ignored.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void saveBoolean(Context context, String file, String key, boolean value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public void saveInt(Context context, String file, String key, int value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public int getInt(Context context, String file, String key) {
        // No default argument here: a missing key reads as 0.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, 0);
    }
}
