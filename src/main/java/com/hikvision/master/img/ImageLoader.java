/*
 * Singleton that decodes local image files at a reduced size and keeps them in an 8 MiB LruCache
 * keyed by path and requested size. The same file shown at two sizes is therefore cached twice.
 * Every method synchronizes on the instance, so decoding also runs while holding that lock.
 */
package com.hikvision.master.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 本地缩略图缓存：按显示尺寸采样解码，最近使用的保留在内存中
 */
public class ImageLoader {

    private static final int MAX_CACHE_SIZE = 8 * 1024 * 1024;

    private static ImageLoader mInstance = null;

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(MAX_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Measures entries in bytes, so MAX_CACHE_SIZE is a byte budget. The least recently
            // used bitmaps are evicted once the total exceeds it.
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (null == mInstance) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    /**
     * @return 不小于 reqWidth x reqHeight 的最小采样图，文件无法解码时为null
     */
    public synchronized Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        // The requested size is part of the key. A path at 100×100 and the same path at 200×200
        // are separate entries.
        String key = path + "@" + reqWidth + "x" + reqHeight;
        Bitmap bitmap = mCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving again would still cover the request. Example:
        // 1000×800 for 200×200 goes to 2 (500×400), then 4 (250×200), then stops because 125 <
        // 200, so the file decodes at 250×200.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // Failed decodes are not cached, so the next call tries the file again.
        if (bitmap != null) {
            mCache.put(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 释放缓存
     */
    public synchronized void release() {
        mCache.evictAll();
    }
}
