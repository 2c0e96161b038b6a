/*
 * Reacts to a package-removal broadcast by checking that the package is really gone and asking
 * VestigeManager to collect its leftover files. If the collected size is positive, it shows a
 * system-alert dialog. The dialog's text comes from VestigeManager's leftover size, retained size
 * and app name. Its OK button deletes the leftovers on a background thread, and its later button
 * calls cancelGbFromPname. The package name and context are kept in fields that the dialog and its
 * listeners read after onReceive returns.
 */
package com.renvevia.kingscleanmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.optimize.VestigeManager;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.renvevia.kingscleanmaster.view.NoticeUninstallDialog;

import java.text.NumberFormat;

/**
 * 监听卸载结束事件
 */
public class PackageActionsReceiver extends BroadcastReceiver {

	/** 　卸载	 */
	public static final int ACTION_REMOVE_APP = 1;

	/** 错误日志 TAG */
	public static final String ERR_TAG = "PackageActionsReceiver.java";
	/**
	 * Package name from the latest broadcast. The button listeners read this field when clicked,
	 * not a value captured when the dialog was built.
	 */
	private String strPackage;
	private Context myContext;
	private static Thread mThread = null;

	private String action;

	/**
	 * Shows the String in msg.obj as a toast. Nothing is shown when the text is null or empty, or
	 * when no context has been stored yet.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String tMsg = (String) msg.obj;
			if (myContext != null && !TextUtils.isEmpty(tMsg)) {
				SystemUtil.showToast(myContext, tMsg);
			}
		};
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		myContext = context;

		// For a data URI of the form "package:com.example.app", the scheme-specific part is the
		// bare package name "com.example.app".
		strPackage = intent.getData().getSchemeSpecificPart();// 获取包名

		action = intent.getAction();

		if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			try {
				MyLog.e("ydy2", "PackageMoni****************** pname=="
						+ strPackage);
				// The lookup succeeds when the package is still installed, so in that case nothing
				// is collected. Only the exception path, where the package is gone, collects
				// leftovers and may prompt.
				try {
					context.getPackageManager().getApplicationInfo(strPackage,
							0);
				} catch (Exception e) {
					long size = VestigeManager.getInstance(context)
							.collectGbfromPname(strPackage);
					if (size > 0) {
						showDialog(context);
					}
				}

			} catch (Exception e) {
				// Any exception that escapes the inner block, including one thrown by the leftover
				// collection itself, runs the same collect-and-prompt step once more.
				long size = VestigeManager.getInstance(context)
						.collectGbfromPname(strPackage);
				if (size > 0) {
					showDialog(context);
				}

				e.printStackTrace();
			}

		}

	}

	/**
	 * 弹窗 残留
	 * 
	 * @param context
	 */
	private void showDialog(final Context context) {
		// The junk settings' leftover switch decides whether the prompt shows.
		if (!PreferencesData.isNoticeUninstallGarbage(context)) {
			return;
		}
		// Both sizes are read after collectGbfromPname has run in onReceive, so they reflect that
		// collection.
		final long vestSize = VestigeManager.getInstance(context).getGbSize(
				strPackage);
		final long retainSize = VestigeManager.getInstance(context)
				.getRetainGbSize(strPackage);

		View customView = View.inflate(context, R.layout.dialog_checkbox, null);
		TextView retain = (TextView) customView
				.findViewById(R.id.checkbox_text);
		CheckBox box = (CheckBox) customView.findViewById(R.id.item_checkbox);
		// The retained-files line is filled in only when the retained size is positive. Otherwise
		// the whole custom view is set to GONE.
		if (retainSize > 0) {
			String retainSizeStr = SystemUtil.dataFormat(retainSize);
			retain.setText(context.getResources().getString(
					R.string.packageactionsreceiver_clean)
					+ VestigeManager.getInstance(context).getRetainFilesType(
							strPackage)
					+ "（"
					+ retainSizeStr
					+ "）"

			);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
				}

			});
		} else {
			customView.setVisibility(View.GONE);
		}

		// A non-positive leftover size is shown as 1024 bytes. FormatNetData(1024) gives 1024/1024
		// = 1, so the text reads "1K".
		String gabsizeStr = FormatNetData(vestSize > 0 ? vestSize : 1024);

		final String strName = VestigeManager.getInstance(context).getSoftName(strPackage);

		SpannableString sp = new SpannableString(context.getString(
				R.string.remove_apk_vestigefile_check, strName, gabsizeStr));
		// The red span covers the size text, assuming the formatted string ends with exactly 12
		// characters after it. For example, with a length of 40 and the size "1K", the span runs
		// from 26 to 28.
		sp.setSpan(new ForegroundColorSpan(Color.RED),
				sp.length() - 12 - gabsizeStr.length(), sp.length() - 12,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		final NoticeUninstallDialog dialog = new NoticeUninstallDialog(context);
		dialog.setDialogTitle(context.getResources().getString(
				R.string.txt_general_tips));
		dialog.setTips(sp);
		dialog.setBtnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清理残留
				new Thread() {
					public void run() {
						VestigeManager.getInstance(context)
								.deleteGbFromPname(strPackage, false);

					};
				}.start();

				Toast.makeText(
						context,
						new StringBuilder(context.getResources().getString(
								R.string.packageactionsreceiver_clean_foryou))
								.append(" ").append(strName).append(" ")
								.append(context.getResources().getString(
								R.string.packageactionsreceiver_residual_file))
								.toString(), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		dialog.setBtnLaterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 以后再说
				VestigeManager.getInstance(context).cancelGbFromPname(
						strPackage);

				dialog.dismiss();

			}
		});
		// The dialog is built from a receiver context with no activity window, so it uses the
		// system-alert window type. Showing that window type needs the system-alert-window
		// permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

	}

	/**
	 * 数字转字符串
	 * 
	 * @param data
	 * @return
	 */
	public static String FormatNetData(double data) {
		if (data < 0) {
			data = 0 - data;
		}

		String buffer,unitStr ="B";

		// 格式化小数点
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		if (data < 1000) {
			buffer =  (data + "");
		} else if (data < 1024 * 1000) {
			buffer = (df.format((data / 1024)) + "");
			unitStr = "K";
		} else if (data < 1024 * 1024 * 1000) {
			buffer = (df.format((data / (1024 * 1024))) + "");
			unitStr = "M";
		} else {
			buffer = (df.format((data / (1024 * 1024 * 1024))) + "");
			unitStr = "G";
		}

		// Text longer than 5 characters loses its fraction: "123.45" becomes "123". The search is
		// for '.', so with a locale whose decimal separator differs, the text is left as it is.
		if (buffer.length() > 5) {
			int n = buffer.indexOf(".");
			if (n > 0) {
				buffer = buffer.substring(0, n);
			}
		}

		return buffer+unitStr;
	}
}
