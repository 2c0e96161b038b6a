package com.renvevia.kingscleanmaster.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.belvanex.sdks.optimize.KgLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The icons ImageFetcher loaded: a memory cache sized as a share of the VM's memory and, where
 * the parameters ask for it, a disk cache of PNG files in the app's cache folder.
 */
public class ImageCache {
    private static final String TAG = "ImageCache";

    private final ImageCacheParams mParams;
    private final Context mContext;
    private LruCache<String, Drawable> mMemoryCache;

    public static class ImageCacheParams {
        public static final float DEFAULT_MEM_CACHE_PERCENT = 0.15f;
        private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 5;

        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public boolean diskCacheEnabled = true;
        public File diskCacheDir;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /** Sizes the memory cache as this share (0.05 to 0.8) of the VM's memory. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.05f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.05 and 0.8");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }

    public ImageCache(Context context, ImageCacheParams params) {
        mContext = context;
        mParams = params;
        mMemoryCache = new LruCache<String, Drawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                    return ((BitmapDrawable) value).getBitmap().getByteCount();
                }
                return Math.max(1, value.getIntrinsicWidth() * value.getIntrinsicHeight() * 4);
            }
        };
    }

    public void addBitmapToCache(String key, Drawable drawable) {
        if (key == null || drawable == null) {
            return;
        }
        mMemoryCache.put(key, drawable);
        if (mParams.diskCacheEnabled && drawable instanceof BitmapDrawable) {
            File file = diskFile(key);
            if (!file.exists()) {
                try {
                    mParams.diskCacheDir.mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    KgLog.e(TAG, "cannot write " + file + ": " + e);
                }
            }
        }
    }

    public Drawable getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /** A drawable written by an earlier run, or null; only with the disk cache on. */
    public Drawable getBitmapFromDiskCache(String key) {
        if (!mParams.diskCacheEnabled || key == null) {
            return null;
        }
        File file = diskFile(key);
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    public int getMemCacheSize() {
        return mMemoryCache.size();
    }

    /** Drops the memory cache; the disk cache's files stay. */
    public void close() {
        mMemoryCache.evictAll();
    }

    private File diskFile(String key) {
        return new File(mParams.diskCacheDir, Integer.toHexString(key.hashCode()) + ".png");
    }
}
