/*
 * Holds two static ImageCache instances, one for thumbnails and one for big images, both over the
 * same folder. They share files on disk but keep separate memory maps, so the same key can be
 * cached once in each. Both are created, and the folder made, when the class loads.
 */
package com.elnevio.data.image;

import android.graphics.Bitmap;

public class ImageCacheManager {
    private static ImageCache thumbnailCache = new ImageCache("/sdcard/Elnevio/");
    private static ImageCache bigImageCache = new ImageCache("/sdcard/Elnevio/");

    public static void putThumbnail(String key, Bitmap bp) {
        thumbnailCache.put(key, bp);
    }

    public static Bitmap getThumbnail(String key) {
        return thumbnailCache.get(key);
    }

    public static void putBigImage(String key, Bitmap bp) {
        bigImageCache.put(key, bp);
    }

    public static Bitmap getBigImage(String key) {
        return bigImageCache.get(key);
    }
}
