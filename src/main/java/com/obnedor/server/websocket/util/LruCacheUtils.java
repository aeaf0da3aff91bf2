/*
 * Keeps decoded bitmaps in memory by string key, and evicts the least recently used ones once
 * their total size passes the budget.
 */
package com.obnedor.server.websocket.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of pictures, up to an eighth of the heap.
 */
public class LruCacheUtils {
    private final LruCache<String, Bitmap> mMemoryCache;

    public LruCacheUtils() {
        // The budget is in kilobytes: a 256 MB heap gives 262144 KB / 8 = 32768 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in KB too, matching the unit of the budget.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not replaced.
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
