/*
 * Draws a ring as two arcs over one rectangle: a full dark background circle and a colored arc
 * whose sweep is proportional to a 0 to 100 progress value. setType chooses the stroke width and
 * color for one of three sizes. onLayout insets the drawing rectangle by that stroke width plus
 * optional padding, and setProgress triggers a redraw. Because onLayout reads the stroke width,
 * setType has to run before the view is laid out for the inset to match the stroke.
 */
package com.renvevia.kingscleanmaster.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.renvevia.kingscleanmaster.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProgressCircle extends View {

	private static final int BACKGROUD_CIRCLE_COLOR = 0xFF212C49;
	/**
	 * These stroke widths and the padding are static and reassigned from dimension resources by
	 * every instance's init, so all instances share them.
	 */
	private static int CIRCLE_STROKE_WIDTH_BIG;
	private static int CIRCLE_STROKE_WIDTH_SMALL;
	private static int CIRCLE_STROKE_WIDTH_TINE;
	private static final int PROGRESS_CIRCLE_COLOR_BIG = 0xFF05CC7F;
	private static final int PROGRESS_CIRCLE_COLOR_SMALL = 0xFFFF564E;
	private static int mLayoutPadding = 5;
	private static final int PROGRESS_CIRCLE_COLOR_TINE = 0xFF05CC7F;

	private Paint backgroudPaint;
	private Paint progressPaint;
	private int mCircleStrokeWidth;
	private boolean needPadding;
	
	private boolean showAnimation;
	
	private int mProgress;

	/**
	 * Drawing rectangle in pixels, -1 until onLayout sets it.
	 */
	private int left = -1;
	private int top = -1;
	private int right = -1;
	private int bottom = -1;

	public static final int CIRCLE_TYPE_SMALL = 0;
	public static final int CIRCLE_TYPE_BIG = 1;
	public static final int CIRCLE_TYPE_TINY = 2;

	/**
	 * 设置进度圆颜色
	 * 
	 * @param color
	 */
	public void setProgressPaintColor(int color) {
		progressPaint.setColor(color);
	}

	public ProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressCircle(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		CIRCLE_STROKE_WIDTH_BIG = context.getResources().getDimensionPixelSize(
				R.dimen.main_page_circle_stroke_width_big);
		CIRCLE_STROKE_WIDTH_SMALL = context.getResources().getDimensionPixelSize(
				R.dimen.main_page_circle_stroke_width_small);
		CIRCLE_STROKE_WIDTH_TINE = context.getResources().getDimensionPixelSize(
				R.dimen.main_page_circle_stroke_width_tiny);
		mLayoutPadding = context.getResources().getDimensionPixelSize(
				R.dimen.circle_stroke_layout_padding);

		backgroudPaint = new Paint();
		backgroudPaint.setStyle(Paint.Style.STROKE);
		backgroudPaint.setAntiAlias(true);
		backgroudPaint.setColor(BACKGROUD_CIRCLE_COLOR);

		progressPaint = new Paint();
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setAntiAlias(true);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// The names here are the onLayout parameters, which shadow the fields, so this test reads
		// the left edge passed in by the parent.
		if (left != -1) {
			int layoutPadding = 0;
			if (this.isNeedPadding()) {
				layoutPadding = mLayoutPadding;
			}
			// Each edge moves inward by stroke width plus padding: bounds 0..200 with stroke 10
			// and no padding give 10..190.
			this.left = left + mCircleStrokeWidth + layoutPadding;
			this.top = top + mCircleStrokeWidth + layoutPadding;
			this.right = right - mCircleStrokeWidth - layoutPadding;
			this.bottom = bottom - mCircleStrokeWidth - layoutPadding;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBackground(canvas);
		drawProgress(canvas);
	}

	private void drawBackground(Canvas canvas) {
		canvas.save();
		// Start angle 90 is the bottom of the circle, because Canvas angles run clockwise from the
		// three o'clock position; a 360 sweep closes the ring.
		canvas.drawArc(new RectF(left, top, right, bottom), 90, 360, false,
				backgroudPaint);
		canvas.restore();
	}

	private void drawProgress(Canvas canvas) {
		canvas.save();
		canvas.drawArc(new RectF(left, top, right, bottom), 90,
				3.6f * mProgress, false, progressPaint);
		// With animation on, a second arc of the same sweep starts from the top, so the two arcs
		// grow from opposite ends.
		if (showAnimation) {
			canvas.drawArc(new RectF(left, top, right, bottom), -90,
					3.6f * mProgress, false, progressPaint);
		}
		canvas.restore();
	}
	
	public void setShowAnimaation(boolean animation){
		this.showAnimation = animation; 
	}

	public void setType(int type) {
		// Unknown values change nothing. Only the tiny type turns padding on, and no case turns it
		// back off.
		switch (type) {
		case CIRCLE_TYPE_SMALL:
			mCircleStrokeWidth = CIRCLE_STROKE_WIDTH_SMALL;
			progressPaint.setColor(PROGRESS_CIRCLE_COLOR_SMALL);
			progressPaint.setStrokeWidth(mCircleStrokeWidth);
			backgroudPaint.setStrokeWidth(mCircleStrokeWidth);
			break;
		case CIRCLE_TYPE_BIG:
			mCircleStrokeWidth = CIRCLE_STROKE_WIDTH_BIG;
			progressPaint.setColor(PROGRESS_CIRCLE_COLOR_BIG);
			progressPaint.setStrokeWidth(mCircleStrokeWidth);
			backgroudPaint.setStrokeWidth(mCircleStrokeWidth);
			break;
		case CIRCLE_TYPE_TINY:
			mCircleStrokeWidth = CIRCLE_STROKE_WIDTH_TINE;
			progressPaint.setColor(PROGRESS_CIRCLE_COLOR_TINE);
			progressPaint.setStrokeWidth(mCircleStrokeWidth);
			backgroudPaint.setStrokeWidth(mCircleStrokeWidth);
			this.setNeedPadding(true);
			break;

		default:
			break;
		}
	}

	public void setProgress(int progress) {
		this.mProgress = progress;
        // invalidate() schedules onDraw with the new sweep and must be called on the UI thread.
        invalidate();
	}

	public boolean isNeedPadding() {
		return needPadding;
	}

	public void setNeedPadding(boolean needPadding) {
		this.needPadding = needPadding;
	}

}
