/*
 * Stateless static helpers: CSV field quoting, conversion between dp, sp and pixel sizes using the
 * display metrics of the given Context, and writing a byte array to a file path, returning the
 * file or null when writing fails.
 */
package com.bravafen.yatapp.tool;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataTools {

    /**
     * A CSV field: quoted, with its quotes doubled, only when it holds a comma, quote or line break.
     */
    public static String csvField(String value) {
        // Any comma, quote, CR or LF forces quoting; for example a"b becomes "a""b", while abc
        // comes back unchanged.
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context pContext, float dpValue) {
        final float scale = pContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context pContext, float pxValue) {
        final float scale = pContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context pContext, float spValue) {
        final float fontScale = pContext.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity also includes the user's font size setting, so sp sizes follow it where dp
        // sizes do not.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static double getValue(String text, double nextValue) {

        if (text.equals(".") || !text.startsWith(".")) {

        }

        return 0;
    }

    /**
     * The returned File is null if opening or writing throws, or if closing the stream fails;
     * errors are only printed, never rethrown.
     */
    public static File getFileFromBytes(byte[] b, String outputFile) {
        File ret = null;
        BufferedOutputStream stream = null;
        try {
            ret = new File(outputFile);
            FileOutputStream fstream = new FileOutputStream(ret);
            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = null;
                }
            }
        }
        return ret;
    }
}
