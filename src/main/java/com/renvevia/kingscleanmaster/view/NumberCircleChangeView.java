/*
 * Shows a number counting up inside a ProgressCircle. setTextNumber resets the count and posts a
 * Runnable on the main-thread Handler. Every 60 ms it advances by about a tenth of the target,
 * writes the value to the label and the ring, and stops once the target is reached. Text sizes are
 * scaled from the view's width on first layout and reduced further on high-density screens.
 */
package com.renvevia.kingscleanmaster.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

public class NumberCircleChangeView extends FrameLayout {
	Context mContext;
	View parentView;
	TextView progress_number, percent_number;
	ProgressCircle circle_bg;
	int width, height;
	float density;
	float textSizeRiato = 0.22f;
	float textSizeRiato_persent = 0.1f;
	boolean hasAdjust = false;
	Handler mHandler = new Handler();
	private int startValue = 1;
	private int endValue = 56;
	/**
	 * Static, so every instance shares the step size; a setTextNumber call on one view changes the
	 * pace of any other view still counting.
	 */
	private static int UNIT = 6;

	private Runnable mNumberChange = new Runnable() {

		@Override
		public void run() {
			// Overshoot is clamped, so the target is always shown last: target 50 with step 5
			// gives 1, 6, ..., 46, then 51 clamped to 50.
			if (startValue > endValue) {
				startValue = endValue;
			}
			loadOnceNumber(startValue);
			if (startValue == endValue) {
				mHandler.removeCallbacks(mNumberChange);
			} else {
				mHandler.postDelayed(mNumberChange, 60);
			}

			startValue += UNIT;
		}
	};

	public NumberCircleChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(context);
	}

	private void init(Context context) {

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// densityDpi divided by 100, so 480 dpi gives 4.8, which takes the halving branch below.
		density = dm.densityDpi / 100f;

		if (density > 6f) {
			textSizeRiato /= 2.1f;
			textSizeRiato_persent /= 2.4f;

		} else if (density > 4f) {
			textSizeRiato /= 2f;
			textSizeRiato_persent /= 2f;
		}
		Log.i("ydy", "density==" + density);

		parentView = LayoutInflater.from(context).inflate(
				R.layout.onekey_circle_textshow, null);
		progress_number = (TextView) parentView
				.findViewById(R.id.progress_number);
		percent_number = (TextView) parentView.findViewById(R.id.percent_number);
		circle_bg = (ProgressCircle) parentView.findViewById(R.id.circle_bg);

		addView(parentView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The width is captured only on the first layout; later size changes do not rescale the
		// text.
		if (!hasAdjust) {
			width = parentView.getWidth();
			height = parentView.getHeight();
		}
		adjustSize();
	}

	private void adjustSize() {
		if (!hasAdjust) {
			hasAdjust = true;
			// TextView.setTextSize(float) takes sp, so a 300-pixel width gives 66 sp for the
			// number.
			progress_number.setTextSize(width * textSizeRiato);
			percent_number.setTextSize(width * textSizeRiato_persent);
		}
	}

	public void setCircleType(int value) {
		circle_bg.setType(value);
	}

	public void setTextNumber(int value) {
		startValue = 1;
		endValue = value;
		// Integer division: 56 gives a step of 5, and any target below 10 gives 0, which is raised
		// to 1.
		UNIT = endValue / 10;
		if (UNIT < 1) {
			UNIT = 1;
		}
		loadOnceNumber(startValue);
		// A count still running for an earlier value stops; this one takes its place.
		mHandler.removeCallbacks(mNumberChange);
		mHandler.post(mNumberChange);
	}
	
	private void loadOnceNumber(int number){
		// The label and the ring never show more than 99.
		if (number >= 100) {
			number = 99;
		}
		progress_number.setText(number + "");
		circle_bg.setProgress(number);
	}

}
