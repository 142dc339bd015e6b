package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * Puts the home page's banner pictures into the banner's pages: they are Bitmaps (from the server's
 * banner table, or the two local pictures).
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap((Bitmap) path);
    }
}
