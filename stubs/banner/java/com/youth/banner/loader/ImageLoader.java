/*
 * Stand-in for the picture loader of the banner view com.youth.banner (library
 * com.youth.banner:banner 1.x), which no package registry serves in the API the app uses. Only
 * what the app uses is here.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * A loader whose pages are plain ImageViews; subclasses put the picture in.
 */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
