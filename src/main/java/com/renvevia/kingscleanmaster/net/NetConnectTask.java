/*
 * Runs one HTTP request off the main thread through UrlHttpConnection and reports the outcome to a
 * TaskListener on the main thread. doInBackground picks the body (a String sent as UTF-8, raw
 * bytes, or none) and treats an empty successful reply as a network error. For String bodies with
 * a file name, it keeps an SD-card copy of the request after a failure and deletes that copy after
 * a success. onPostExecute maps the final state to one listener callback. The timeout and listener
 * are stored on the instance, while the gzip helpers are standalone.
 */
package com.renvevia.kingscleanmaster.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.belvanex.sdks.optimize.KgLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

public class NetConnectTask extends
		AsyncTask<Object, Void, UrlHttpConnection.Result> {

	public static final String TAG = "NetConnectTask";
	private Context mContext;
	TaskListener mTaskListener;
	UrlHttpConnection urlConnection;
	public static final boolean IS_SAVE_PROTOCOL = true;// 是否保存协议
	public static final String LOCAL_URL_SK = "localService_sk";
	public static final boolean LOCAL_PROTOCOL = true;
	public interface TaskListener {
		void onPostExecute(byte[] result);

		void onNetworkingError();

		void onNoNetworking();
	}

	public NetConnectTask(Context context) {
		mContext = context;
	}

	@Override
	protected UrlHttpConnection.Result doInBackground(Object... reqparams) {
		KgLog.d(TAG, "doInBackground start");

		// Parameters by position: URL, body (String, byte[] or null), protocol file name (may be
		// null), and header map. A null body fails the instanceof test and leaves jsonStr null, so
		// the body-less connect is used.
		String url = (String) reqparams[0];
		byte[] jsonStr = null;
		String readJson = null;
		if (reqparams[1] instanceof String) {
			readJson = (String) reqparams[1];
		} else {
			jsonStr = (byte[]) reqparams[1];
		}

		String fileName = (String) reqparams[2];
		@SuppressWarnings("unchecked")
		HashMap<String, String> headers = (HashMap<String, String>) reqparams[3];

		// Failing here, before any connection is made, means the listener gets onNetworkingError.
		if (url == null) {
			return new UrlHttpConnection.Result(UrlHttpConnection.STATE_NETWORK_ERROR, null);
		}
		// Get data
		byte[] readResult = null;
		byte[] content = null;
		int state = UrlHttpConnection.STATE_NETWORK_ERROR;// 默认为网络异常
		urlConnection = new UrlHttpConnection(mContext);
		UrlHttpConnection.Result result = null;

		if (readJson != null) {
			try {
				KgLog.d(TAG, "doInBackground compress content");
				content = readJson.getBytes("UTF-8");
			} catch (Exception e) {
				KgLog.d(TAG, "doInBackground compress error");
				e.printStackTrace();
			}
		}

		// A String body wins over a byte[] body. timeOut is whatever setTimeOut stored before the
		// task ran, or 0 if it was never called.
		if (content != null) {
			result = urlConnection.connect(url, content, headers, timeOut);
		} else if (jsonStr != null) {
			result = urlConnection.connect(url, jsonStr, headers, timeOut);
		} else {
			result = urlConnection.connect(url, headers, timeOut);
		}

		// If connect returns null, state keeps the network-error default and readResult stays
		// null.
		if (result != null) {
			state = result.getState();
			readResult = result.getResult();
		}
		
		if (state == UrlHttpConnection.STATE_OK) {
			// A success status with zero bytes is downgraded, so listeners never get onPostExecute
			// with an empty array.
			if (readResult == null || readResult.length == 0) {
				return new UrlHttpConnection.Result(UrlHttpConnection.STATE_NETWORK_ERROR, null);
			}
			// Only String bodies with a file name are mirrored to the SD card, and the stored name
			// is always prefixed with Request_. Byte bodies are never saved for retry.
			if (IS_SAVE_PROTOCOL && readJson != null) {
				// 删除已经上传的协议
				if (fileName != null) {
					SdcardFileUtil.deleteProtocolFromFile("Request_"
							+ fileName);
				}
			}
		} else {
			if (readJson != null) {
				if (IS_SAVE_PROTOCOL && fileName != null) {
					// 将没成功发送的协议内容保存到sd卡
					SdcardFileUtil.saveProtocelToFile(
							readJson.getBytes(), "Request_" + fileName);
				}
			}
		}

		result = new UrlHttpConnection.Result(state, readResult);
		return result;
	}

	/**
	 * Sets an HTTP proxy on params only when the active network is mobile and the preferred APN
	 * row has a non-blank proxy column. The port is always 80. Any failure, including having no
	 * active network, is swallowed and leaves params unchanged.
	 */
	private void configApn(Context context, HttpParams params) {
		Cursor mCursor = null;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// 仅移动网络时设置代理
			NetworkInfo ni = manager.getActiveNetworkInfo();
			if (ni.getType() != ConnectivityManager.TYPE_MOBILE) {
				return;
			}
			final Uri PREFERRED_APN_URI = Uri
					.parse("content://telephony/carriers/preferapn");

			mCursor = context.getContentResolver().query(PREFERRED_APN_URI,
					null, null, null, null);

			if (mCursor != null) {
				// Only the first row is read. If there is no row, getString throws, the inner
				// catch handles it, and proxyStr stays null.
				mCursor.moveToNext();
				String proxyStr = null;
				try {
					proxyStr = mCursor.getString(mCursor
							.getColumnIndex("proxy"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (proxyStr != null && proxyStr.trim().length() > 0) {
					HttpHost proxy = new HttpHost(proxyStr, 80);
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null)
				mCursor.close();
		}
	}

	@Override
	protected void onPostExecute(UrlHttpConnection.Result result) {
		String reply = null;
		if (result != null) {
			if (result.getResult() != null) {
				reply = new String(result.getResult());
				KgLog.d(TAG, "onPostExecutes tates:" + result + "  ,result state = "
						+ reply);
			}
			try {
				// Exceptions thrown by listener code are caught and printed here, so they never
				// reach AsyncTask.
				if (mTaskListener != null && !urlConnection.isCanceled()) {

					switch (result.getState()) {
					case UrlHttpConnection.STATE_OK:
						mTaskListener.onPostExecute(result.getResult());
						break;

					case UrlHttpConnection.STATE_NETWORK_ERROR:
						mTaskListener.onNetworkingError();
						break;

					// States 7 and 10 both lead to onNoNetworking. Any state not listed calls no
					// listener method.
					case 7:
						mTaskListener.onNoNetworking();
						break;
					case 10:
						mTaskListener.onNoNetworking();
						break;
					default:
						break;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onPostExecute(result);
	}

	/**
	 * Inflates the whole gzip stream into memory in 1024-byte chunks. It throws IOException if
	 * data is not a valid gzip stream.
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		GZIPInputStream gzip;

		gzip = new GZIPInputStream(bais);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		byte[] buf = new byte[1024];

		int num;
		while ((num = gzip.read(buf)) > 0) {
			baos.write(buf, 0, num);
		}

		return baos.toByteArray();
	}

	/**
	 * close() writes the gzip trailer before the bytes are read out, so the returned array is a
	 * complete gzip stream.
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(baos);
		gzip.write(data);
		gzip.close();
		return baos.toByteArray();
	}

	public int timeOut;

	public void setTimeOut(int mOut) {
		timeOut = mOut;
	}

	@Override
	public void onCancelled() {
		KgLog.d(TAG, "onCancelled protocol task cancel");
		if (urlConnection != null)
			urlConnection.cancel();
		super.cancel(true);
	}

	public void setListener(TaskListener listener) {
		mTaskListener = listener;
	}
}
