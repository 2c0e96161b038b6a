/*
 * Sends one HTTP request and returns its outcome as a Result that pairs a state code with the
 * reply bytes. Both connect overloads go through request, which uses POST when a body is given and
 * GET otherwise, applies the headers and the timeout, and reads the whole reply into memory.
 * cancel may be called from another thread: it sets a flag that request checks after the response
 * code and between reads, and it disconnects the connection request is holding.
 */
package com.renvevia.kingscleanmaster.net;

import android.content.Context;

import com.belvanex.sdks.optimize.KgLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP exchange of NetConnectTask: a POST with a body or a GET, the headers of
 * NetworkUtil.getSendHeader sent as request headers. The state follows NetConnectTask's codes: 4 a
 * reply came (its body is the result), 5 the network failed or the server refused.
 */
public class UrlHttpConnection {
    private static final String TAG = "UrlHttpConnection";
    public static final int STATE_OK = 4;
    public static final int STATE_NETWORK_ERROR = 5;

    /**
     * Volatile so that a cancel from another thread is seen by the thread inside request.
     */
    private volatile boolean mCanceled;
    /**
     * Set by request while a connection is open and cleared in its finally block, so cancel only
     * disconnects a request that is still running.
     */
    private volatile HttpURLConnection mConnection;

    public static class Result {
        private final int mState;
        private final byte[] mResult;

        public Result(int state, byte[] result) {
            mState = state;
            mResult = result;
        }

        public int getState() {
            return mState;
        }

        public byte[] getResult() {
            return mResult;
        }
    }

    /**
     * The context is not kept.
     */
    public UrlHttpConnection(Context context) {
    }

    /** POST body to url. */
    public Result connect(String url, byte[] body, HashMap<String, String> headers, int timeout) {
        return request(url, body, headers, timeout);
    }

    /** GET url. */
    public Result connect(String url, HashMap<String, String> headers, int timeout) {
        return request(url, null, headers, timeout);
    }

    public void cancel() {
        mCanceled = true;
        // Read once into a local so the null check and the disconnect act on the same object, even
        // if request clears the field in between.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    private Result request(String url, byte[] body, HashMap<String, String> headers, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            mConnection = connection;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Entries with a null value are skipped.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A fixed length lets the body stream without buffering and sends a Content-Length
                // of body.length bytes.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Any code other than 200 counts as a failure, including other 2xx codes. So does a
            // cancel that arrived while waiting for the reply.
            if (code != HttpURLConnection.HTTP_OK || mCanceled) {
                KgLog.d(TAG, url + " answered " + code);
                return new Result(STATE_NETWORK_ERROR, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1 && !mCanceled) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return new Result(STATE_OK, reply.toByteArray());
        } catch (Exception e) {
            KgLog.d(TAG, url + " failed: " + e);
            return new Result(STATE_NETWORK_ERROR, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            mConnection = null;
        }
    }
}
