/*
 * Writes debug logs under the tag "TAG", each prefixed with the quoted class name of the given
 * context. A single shared instance is created on first use.
 */
package com.bravafen.yatapp.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {
    private boolean isShowLog = true;
    private static LogUtils logInstance = null;


    public static LogUtils getInstance() {
        // The instance is created on the first call and reused after that. The lock covers only
        // the construction.
        if (logInstance == null) {
            synchronized (LogUtils.class) {
                logInstance = new LogUtils();
            }
        }
        return logInstance;
    }

    public void logUtils(Context context, String msg) {
        if (isShowLog) {
            Log.e("TAG", "\"" + context.getClass().getName() + "\" ----------------- " + msg);
        }
    }

    public void logUtils(Context context, String equipment, String msg) {
        if (isShowLog) {
            // "e", "i" and "d" choose the log level. Any other value logs a fixed complaint and
            // drops msg. A null equipment throws NullPointerException, because a switch on a
            // String cannot take null.
            switch (equipment) {
                case "e":
                    Log.e("TAG", "\"" + context.getClass().getName() + "\" ----------------- " + msg);
                    break;
                case "i":
                    Log.i("TAG", "\"" + context.getClass().getName() + "\" ----------------- " + msg);
                    break;
                case "d":
                    Log.d("TAG", "\"" + context.getClass().getName() + "\" ----------------- " + msg);
                    break;
                default:
                    Log.e("TAG", "LogUtils 类型传错");
            }
        }
    }
}
