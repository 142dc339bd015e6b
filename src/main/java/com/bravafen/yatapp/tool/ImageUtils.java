/*
 * Converts goods picture data between raw bytes and Android bitmaps in both directions; encoding
 * always writes PNG.
 */
package com.bravafen.yatapp.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片与字节数组的转换（商品图片表的 SMALL、CONTENT 字段）
 */
public class ImageUtils {

    /**
     * 字节数组转图片；空数据返回 null
     */
    public static Bitmap byteToBitmap(byte[] data) {
        if (data == null || data.length == 0)
            return null;
        // decodeByteArray returns null when it cannot decode the bytes, so non-empty data can
        // still give null.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 图片转字节数组（PNG）
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality value of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
