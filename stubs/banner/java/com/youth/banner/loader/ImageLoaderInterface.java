/*
 * Stand-in for the picture loader interface of the banner view com.youth.banner (library
 * com.youth.banner:banner 1.x), which no package registry serves in the API the app uses. Only
 * what the app uses is here.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Makes the view of one banner page and puts a picture into it.
 */
public interface ImageLoaderInterface<T extends View> {
    /**
     * @param path one item of the list given to Banner.setImages
     */
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
