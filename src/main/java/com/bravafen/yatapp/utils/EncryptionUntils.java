/*
 * Stores strings in SharedPreferences as Base64 text through SharedPreferencesUtils and decodes
 * them on read. The Base64 layer only encodes; it does not encrypt.
 */
package com.bravafen.yatapp.utils;

import android.content.Context;
import android.util.Base64;

public class EncryptionUntils {
    private Context mContext;
    private SharedPreferencesUtils mSharedPreferencesUtils;

    public EncryptionUntils(Context context) {
        mContext = context;
        mSharedPreferencesUtils = new SharedPreferencesUtils();
    }

    public void saveByEncry(String tableName, final String key, final String value) {
        // getBytes and the String constructor on read both use the platform default charset.
        String Encryption = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        mSharedPreferencesUtils.saveString(mContext, tableName, key, Encryption);
    }

    public String getByEncry(String tableName, String key) {
        String value = mSharedPreferencesUtils.getString(mContext, tableName, key, "");
        // A missing key yields the default "", which decodes to an empty string. Text that is not
        // valid Base64 makes Base64.decode throw IllegalArgumentException.
        String result = new String(Base64.decode(value, Base64.DEFAULT));
        return result;
    }
}
