/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps whichever
 * handler was there before. For each uncaught error it first appends a header line and the stack
 * trace to error.log in the error folder, then passes the same error on. getInfoLogFile names that
 * file for readers, and deleteErrorLogFile removes it.
 */
package com.renvevia.kingscleanmaster.util;

import android.content.Context;
import android.os.Build;

import com.belvanex.sdks.optimize.KgLog;
import com.renvevia.kingscleanmaster.net.SdcardFileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records every uncaught error into the error log file, which UploadData sends with qt=log and
 * NetworkUtil deletes once the server has it. The error is then handed on to the handler that
 * was in place before, so the process ends as it would have.
 */
public class KingsErrorRecord implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "KingsErrorRecord";
    private static final String LOG_FILE_NAME = "error.log";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private KingsErrorRecord(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        mContext = context;
        mDefaultHandler = defaultHandler;
    }

    public static synchronized void start(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check keeps a second start call from wrapping this handler around itself,
        // which would write every error twice.
        if (!(current instanceof KingsErrorRecord)) {
            Thread.setDefaultUncaughtExceptionHandler(new KingsErrorRecord(context, current));
        }
    }

    public static File getInfoLogFile() {
        return new File(SdcardFileUtil.getErrorPath(), LOG_FILE_NAME);
    }

    public static void deleteErrorLogFile() {
        File file = getInfoLogFile();
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Recording must come first, because the previous handler may end the process.
        record(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the error is printed in the JVM's own format instead.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }

    private void record(Thread thread, Throwable ex) {
        PrintWriter writer = null;
        try {
            // Append mode keeps earlier errors in the file until deleteErrorLogFile clears it.
            writer = new PrintWriter(new FileWriter(getInfoLogFile(), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())
                    + " " + mContext.getPackageName() + " " + Build.MODEL + " " + Build.VERSION.SDK_INT
                    + " thread " + thread.getName());
            ex.printStackTrace(writer);
        } catch (Exception e) {
            KgLog.e(TAG, "cannot record error: " + e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
