/*
 * Stand-in for the click listener of the banner view com.youth.banner (library
 * com.youth.banner:banner 1.x), which no package registry serves in the API the app uses. Only
 * what the app uses is here.
 */
package com.youth.banner.listener;

/**
 * Called when the picture the banner shows is tapped.
 */
public interface OnBannerListener {
    /**
     * @param position the index of the picture in the list given to Banner.setImages
     */
    void OnBannerClick(int position);
}
