package net.telredor.wechat.texttool.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Downloaded bitmaps kept in memory by URL. Downloads put from background threads, so every
 * method is synchronized.
 */
public class ImageCache {

    private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();

    public synchronized boolean isCached(String url) {
        return mImages.containsKey(url);
    }

    public synchronized Bitmap get(String url) {
        return mImages.get(url);
    }

    public synchronized void put(String url, Bitmap bitmap) {
        mImages.put(url, bitmap);
    }
}
