/*
 * Shows a byte count as a number plus a separate unit label. updateScore runs the value through
 * getFormatSizeStr, which picks B, KB, MB or GB and cuts the fraction short. It then writes each
 * non-empty part to the two text views bound in onFinishInflate.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.belvanex.sdks.optimize.KgLog;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 垃圾清理扫描得分告诉view
 */
public class SystemOptimizeTopScoreView extends LinearLayout {

	private static final long BLUE_LEVEL = 100l * 1024l * 1024l;// 蓝色等级
	private static final long YELLOW_LEVEL = 200l * 1024l * 1024l;// 黄色等级

	private TextView tv_top_score_unit;
	private TextView tv_top_score;

	public SystemOptimizeTopScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SystemOptimizeTopScoreView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tv_top_score = (TextView) findViewById(R.id.tv_top_score);
		tv_top_score_unit = (TextView) findViewById(R.id.tv_top_score_unit);
	}

	public void updateScore(double score) {
		String[] formatStr = getFormatSizeStr(score);
		// The byte branch would render zero as 0.0, so zero is replaced by a plain 0 B.
		if (score == 0)
			formatStr = new String[] { "0", "B" };

		String scoreStr = formatStr[0];
		if (!TextUtils.isEmpty(scoreStr)) {
			tv_top_score.setText(scoreStr);
		}

		String scoreUnitStr = formatStr[1];
		if (!TextUtils.isEmpty(scoreUnitStr)) {
			tv_top_score_unit.setText(scoreUnitStr);
		}
	}

	/**
	 * 根据分数更新颜色 目前不使用
	 */
	@SuppressWarnings("unused")
	private void changeScoreViewColor(double score) {
		if (score < BLUE_LEVEL) {
			// 蓝色
			tv_top_score.setTextColor(Color.parseColor("#0988f0"));
		} else if (score < YELLOW_LEVEL) {
			// 黄色
			tv_top_score.setTextColor(Color.parseColor("#ff8a00"));
		} else {
			// 红色
			tv_top_score.setTextColor(Color.parseColor("#ff2d14"));
		}

	}

	private static String[] getFormatSizeStr(double filesize) {
		String str[] = new String[2];
		// Negative sizes are shown by their magnitude.
		double size = filesize >= 0 ? filesize : 0 - filesize;
		String unit = "B";
		// US separators, so '.' is always the decimal point the truncation below looks for.
		NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
		df.setMaximumFractionDigits(2);
		// Each unit switches at 1000 of the smaller unit rather than 1024, so 1,024,000 bytes
		// becomes 1,024,000/1,048,576 = 0.9765, formatted as 0.98 and shown as 0.9 MB.
		if (size < 1000) {
			// Bytes use double-to-string conversion, so 512 appears as 512.0.
			str[0] = size + "";
		} else if (size < 1024 * 1000) {
			unit = "KB";
			str[0] = df.format(size / 1024);
		} else if (size < 1024 * 1024 * 1000) {
			unit = "MB";
			str[0] = df.format(size / (1024 * 1024));
		} else {
			unit = "GB";
			str[0] = df.format(size / (1024 * 1024 * 1024));
		}
		str[1] = unit;
		// keep one decimal place, two for GB
		int value = str[0].indexOf(".");
		// This cuts rather than rounds. 5,000,000 bytes formats as 4.77 MB and is cut to 4.7,
		// while GB keeps two places, so 2,000,000,000 bytes stays 1.86.
		if (value > 0) {
			try {
				if (!"GB".equals(unit)) {
					str[0] = str[0].substring(0, value + 2);
				} else if (str[0].length() >= value + 3) {
					str[0] = str[0].substring(0, value + 3);
				}
			} catch (Exception e) {
				e.printStackTrace();
				KgLog.e("optimize", "SystemOptimizeTopScoreView ----- dataFormat exception----e: " + e.getMessage());
			}
		}
		return str;
	}
}
