/*
 * Keeps the path of the app's private files folder and copies assets there, removing any partial
 * copy on failure.
 */
package com.renvevia.kingscleanmaster.common;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on the app's private data folder.
 */
public class FileOption {
    /** The app's writable data folder, ending in "/"; CleanMasterApplication sets it at start. */
    public static String mDataPath = "";

    public static void init(Context context) {
        // getFilesDir points inside the app's private storage, and the platform creates the folder
        // when it is missing.
        mDataPath = context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Copies an asset to dest. An existing dest is kept unless overwrite is set.
     *
     * @return whether dest now holds the asset
     */
    public static boolean copyFileFromAssets(Context context, String asset, String dest, boolean overwrite) {
        File target = new File(dest);
        // Only existence is checked, so an existing file is kept as it is.
        if (target.exists() && !overwrite) {
            return true;
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows up as an IOException when the file
            // is opened below.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(asset);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            // The partial file is removed so a later call without overwrite does not take it as a
            // finished copy.
            target.delete();
            return false;
        } finally {
            // Both streams are closed even when opening failed; close skips nulls.
            close(in);
            close(out);
        }
    }

    /** Deletes a file. */
    public static boolean deleteFile(String path) {
        // Returns false when the file is missing or cannot be deleted. A directory is only deleted
        // when empty.
        return new File(path).delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }
}
