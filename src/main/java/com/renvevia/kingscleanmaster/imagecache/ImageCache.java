/*
 * Wraps an LruCache of drawables keyed by string whose capacity is counted in bytes: sizeOf
 * measures each entry, so eviction follows memory use. ImageCacheParams carries the capacity, 5 MB
 * by default or a share of the VM's maximum memory.
 */
package com.renvevia.kingscleanmaster.imagecache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * The icons ImageFetcher loaded: a memory cache sized as a share of the VM's memory. Every
 * caller turns the disk cache off, so none is kept.
 */
public class ImageCache {
    private LruCache<String, Drawable> mMemoryCache;

    public static class ImageCacheParams {
        public static final float DEFAULT_MEM_CACHE_PERCENT = 0.15f;
        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes.
         */
        private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        /**
         * ImageCache never reads this flag.
         */
        public boolean diskCacheEnabled = true;

        public ImageCacheParams(Context context, String uniqueName) {
        }

        /** Sizes the memory cache as this share (0.05 to 0.8) of the VM's memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
            }
            // Example: 0.15 of a 268,435,456-byte maximum gives 40,265,318 bytes.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    public ImageCache(Context context, ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Drawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                    // A bitmap counts its real byte size.
                    return ((BitmapDrawable) value).getBitmap().getByteCount();
                }
                // Other drawables are estimated at 4 bytes per pixel of their intrinsic size. A
                // size of -1 can make the product negative, and LruCache rejects negative sizes,
                // so at least 1 is returned.
                return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
            }
        };
    }

    public void addBitmapToCache(String key, Drawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        // Putting a key again replaces its old drawable and frees that drawable's share of the
        // capacity.
        mMemoryCache.put(key, drawable);
    }

    public Drawable getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public int getMemCacheSize() {
        // Because of sizeOf, this is a total in bytes, not a count of entries.
        return mMemoryCache.size();
    }

    /** Drops the memory cache. */
    public void close() {
        mMemoryCache.evictAll();
    }
}
