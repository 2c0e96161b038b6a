/*
 * Loads icons for list rows off the main thread. loadImage tags the view with the key, serves it
 * at once from the cache, and otherwise shows the loading image and queues a job on a two-thread
 * pool. The job waits while paused, gets the drawable through the ImageGetter, scales and caches
 * it, and posts it to the main thread. There it is set only if the view's tag still equals the
 * key. setImageGetter and addImageCache must come before loadImage, and closeCache ends the pool
 * for good.
 */
package com.renvevia.kingscleanmaster.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belvanex.sdks.optimize.KgLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list icons off the main thread: the ImageGetter makes the icon for a key (a package
 * name), the icon is scaled to the fetcher's size, kept in the ImageCache and set on the
 * ImageView that still asks for that key. The loading image shows meanwhile.
 */
public class ImageFetcher {
    private static final String TAG = "ImageCache";

    /** Makes the icon of a key; a null drawable falls back to the bitmap. */
    public interface ImageGetter {
        Bitmap getBitmap(String key);

        Drawable getDrabable(String key);
    }

    private final Context mContext;
    private final int mImageSize;
    /**
     * Bound to the main looper, so views are only touched on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two workers; extra jobs wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Object mPauseWorkLock = new Object();
    private ImageCache mImageCache;
    private ImageGetter mImageGetter;
    private Drawable mLoadingImage;
    private boolean mPauseWork = false;
    /**
     * volatile so workers see changes without holding the lock.
     */
    private volatile boolean mExitTasksEarly = false;

    public ImageFetcher(Context context, int imageSize) {
        mContext = context;
        mImageSize = imageSize;
    }

    public void setLoadingImage(int resId) {
        mLoadingImage = mContext.getResources().getDrawable(resId);
    }

    public void addImageCache(ImageCache.ImageCacheParams params) {
        mImageCache = new ImageCache(mContext, params);
    }

    public void setImageGetter(ImageGetter getter) {
        mImageGetter = getter;
    }

    public void loadImage(final String key, final ImageView imageView) {
        if (key == null || imageView == null) {
            return;
        }
        // The tag records the latest key asked of this view; a recycled row overwrites it.
        imageView.setTag(key);
        Drawable cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        // Touches the view, so loadImage must be called on the main thread.
        imageView.setImageDrawable(mLoadingImage);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker while the list flings.
                waitWhilePaused();
                if (mExitTasksEarly) {
                    return;
                }
                final Drawable drawable = fetch(key);
                // With no icon, the loading image stays in place.
                if (drawable == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread because the row may have been rebound
                        // meanwhile. Example: a view asked for "a", then recycled for "b", now has
                        // tag "b", so the icon for "a" is dropped, though it stays cached.
                        if (!mExitTasksEarly && key.equals(imageView.getTag())) {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        });
    }

    private Drawable fetch(String key) {
        if (mImageGetter == null) {
            return null;
        }
        // The drawable form is tried first; the bitmap is only asked for when it is null.
        Drawable drawable = mImageGetter.getDrabable(key);
        if (drawable == null) {
            Bitmap bitmap = mImageGetter.getBitmap(key);
            drawable = bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
        }
        // Scaling runs before caching, so the cache holds the scaled form.
        drawable = scale(drawable);
        if (drawable != null && mImageCache != null) {
            mImageCache.addBitmapToCache(key, drawable);
        }
        return drawable;
    }

    private Drawable scale(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && mImageSize > 0) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Only a bitmap larger than the size on either side is scaled, to a square, so 192×96
            // with size 96 becomes 96×96. Smaller bitmaps are never enlarged.
            if (bitmap != null && (bitmap.getWidth() > mImageSize || bitmap.getHeight() > mImageSize)) {
                return new BitmapDrawable(mContext.getResources(),
                        Bitmap.createScaledBitmap(bitmap, mImageSize, mImageSize, true));
            }
        }
        return drawable;
    }

    private void waitWhilePaused() {
        synchronized (mPauseWorkLock) {
            // The loop guards against spurious wakeups, and the exit flag also ends the wait.
            while (mPauseWork && !mExitTasksEarly) {
                try {
                    mPauseWorkLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt, as shutdownNow sends, ends the wait, and the job goes on to
                    // its exit check.
                    return;
                }
            }
        }
    }

    /** Holds the loads back while the list flings. */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!pauseWork) {
                // Wakes every worker waiting in waitWhilePaused.
                mPauseWorkLock.notifyAll();
            }
        }
    }

    /** Loads still waiting are dropped while set (the screen is hidden). */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        // Unpauses so blocked workers wake and see the exit flag.
        setPauseWork(false);
    }

    /** Writes nothing: only the memory cache is kept. */
    public void flushCache() {
        KgLog.d(TAG, "flushCache, " + (mImageCache == null ? 0 : mImageCache.getMemCacheSize()) + " bytes kept");
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
        // shutdownNow interrupts running jobs and drops queued ones. After it, a loadImage call
        // that misses the cache is rejected by the executor, so this must be the fetcher's last
        // call.
        mExecutor.shutdownNow();
    }

    public void printImageCacheSize() {
        KgLog.d(TAG, "memory cache " + (mImageCache == null ? 0 : mImageCache.getMemCacheSize()) + " bytes");
    }
}
