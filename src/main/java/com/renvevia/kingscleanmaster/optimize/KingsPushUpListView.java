/*
 * A LinearLayout that slides its child lay_top_score_panel up out of view by giving the panel a
 * negative top margin. Touches pass through a GestureDetector: onScroll moves the margin with the
 * finger and clamps it, and on release onTouchEvent starts an AsynMove that steps the margin to
 * whichever end is nearer. onInterceptTouchEvent decides which drags this layout takes from the
 * KingsPinnedHeaderExpandableListView set through setPhe, and which the list keeps.
 * directlyHideTop and snapToScreen start the same stepping animation from code, and isTopHidden
 * reports whether the margin has reached the hidden end.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.util.SystemUtil;
import com.belvanex.sdks.optimize.KgLog;

/**
 * Hosts a top panel that slides up by a negative top margin. The margin runs from 0 (fully shown)
 * to -mTopMargin (fully hidden) and follows vertical drags.
 */
public class KingsPushUpListView extends LinearLayout implements
		GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector;
	private int mTopMargin;
	KingsPinnedHeaderExpandableListView phe;
	private LinearLayout lay_top_score_panel;
	private float mScrollY;
	/**
	 * Pixels moved per animation step and also the milliseconds slept between steps, so a 300 px
	 * range takes 30 steps about 10 ms apart.
	 */
	private static final int MOVE_WIDTH = 10;
	private boolean mIsScrolling = false;

	public KingsPushUpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, this);
		// With long-press on, GestureDetector stops reporting moves once a finger has rested
		// still; turning it off keeps onScroll coming during slow drags.
		mGestureDetector.setIsLongpressEnabled(false);
		mTopMargin = SystemUtil.dip2px(context, 150);
	}

	public KingsPushUpListView(Context context) {
		super(context);
	}

	/**
	 * Without a list set, onInterceptTouchEvent never hands moves to this layout once the panel is
	 * hidden, so only snapToScreen(0) brings the panel back.
	 */
	public void setPhe(KingsPinnedHeaderExpandableListView phe) {
		this.phe = phe;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The panel's params are cast to this LinearLayout's LayoutParams everywhere, so the panel
		// must be a direct child of this layout.
		lay_top_score_panel = (LinearLayout) findViewById(R.id.lay_top_score_panel);
		// The slide range becomes the panel's inflated layout height, replacing the 150dp set in
		// the constructor, so the panel needs an exact height in the layout.
		mTopMargin = lay_top_score_panel.getLayoutParams().height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out.println("onTouchEvent");
		if (event.getAction() == MotionEvent.ACTION_UP) {
			{
				if (mIsScrolling) {
					// snap the top panel fully open or fully hidden, whichever is closer
					LayoutParams lp = (LayoutParams) lay_top_score_panel
							.getLayoutParams();
					// Snaps to whichever end is nearer. With mTopMargin 300, a margin of -150 or
					// above reopens the panel; below -150 it hides.
					if (lp.topMargin >= -mTopMargin / 2)
						new AsynMove().execute(MOVE_WIDTH);
					else if (lp.topMargin < -mTopMargin / 2)
						new AsynMove().execute(-MOVE_WIDTH);
				}
			}
		}
		// The detector must see every event; onDown returning true keeps later moves arriving.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		System.out.println("onDown");
		// Reset per gesture, so a tap without a drag never triggers a snap on release.
		mScrollY = 0;
		mIsScrolling = false;
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		System.out.println("onFling,yX=" + velocityX + ",yY=" + velocityY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		System.out.println("onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		mIsScrolling = true;
		mScrollY += distanceY;
		LayoutParams lp = (LayoutParams) lay_top_score_panel.getLayoutParams();
		System.out.println("onScroll,distanceY=" + distanceY + ",distanceX="
				+ distanceX + ",topm=" + lp.topMargin);
		// distanceY is positive when the finger moves up, so subtracting it raises the panel. The
		// result is clamped to [-mTopMargin, 0].
		lp.topMargin -= distanceY;
		if (lp.topMargin < -mTopMargin)
			lp.topMargin = -mTopMargin;
		if (lp.topMargin > 0)
			lp.topMargin = 0;
		lay_top_score_panel.setLayoutParams(lp);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		System.out.println("onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		System.out.println("onSingleTapUp");
		return false;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Moves the top panel step by step; a negative step hides it, a positive
	 * step shows it.
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			int times;
			// Rounds the step count up so the whole range is covered: 300/10 gives 30 steps,
			// 305/10 gives 31. Each step sleeps |step| ms.
			if (mTopMargin % Math.abs(params[0]) == 0)
				times = mTopMargin / Math.abs(params[0]);
			else
				times = mTopMargin / Math.abs(params[0]) + 1;
			// The count spans the full range whatever the start position: from -200 with range 300
			// and step +10 it runs 30 steps, reaches 0 after 20 and stays clamped there for the
			// last 10.
			for (int i = 0; i < times; i++) {
				// The whole params array is passed on, so onProgressUpdate sees the signed step
				// and knows the direction.
				publishProgress(params);
				try {
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			LayoutParams lp = (LayoutParams) lay_top_score_panel
					.getLayoutParams();
			// Runs on the UI thread; clamping keeps the last step from overshooting either end.
			if (params[0] < 0) {
				lp.topMargin = Math.max((lp.topMargin + params[0]),
						-mTopMargin);
			} else {
				lp.topMargin = Math.min((lp.topMargin + params[0]), 0);
			}
			lay_top_score_panel.setLayoutParams(lp);
		}
	}

	public void directlyHideTop() {
		LayoutParams lp = (LayoutParams) lay_top_score_panel.getLayoutParams();
		// Only starts hiding from the fully shown position.
		if (lp.topMargin >= 0) {
			new AsynMove().execute(-MOVE_WIDTH);
		}
	}

	public boolean isTopHidden() {
		KgLog.d("wtf",
				"topMargin="
						+ ((LayoutParams) lay_top_score_panel
								.getLayoutParams()).topMargin);
		// Margins are clamped at -mTopMargin, so reaching that value means fully hidden; anything
		// above it, even partway through an animation, counts as shown.
		return ((LayoutParams) lay_top_score_panel.getLayoutParams()).topMargin <= -mTopMargin;
	}

	/**
	 * Set the first time a move arrives with the panel fully hidden; in this class it is only
	 * logged.
	 */
	boolean isHiddenBefore = false;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercerpt = false;
		int topM = ((LayoutParams) lay_top_score_panel.getLayoutParams()).topMargin;
		KgLog.d(
				"wtf",
				"isShowingFirstItem=" + (phe != null && phe.isShowingFirstItem()) + ",topM="
						+ topM + ",isHiddenBefore=" + isHiddenBefore
						+ ",mTopMargin=" + mTopMargin);
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			// Moves are taken from the list while the panel is not fully hidden, so dragging
			// slides the panel. Once hidden, moves go to the list, and also to this layout only
			// when the list shows its first item, letting the panel be pulled back. Other actions
			// are always fed in, so the detector sees down and up.
			if (topM > -mTopMargin) {
				// Returning true sends the child ACTION_CANCEL and routes the rest of the gesture
				// to onTouchEvent, so once a pull-down lifts the margin above -mTopMargin, the
				// list stops scrolling for that gesture.
				intercerpt = true;
			} else {
				isHiddenBefore = true;
				if (phe != null && phe.isShowingFirstItem()) {
					KgLog.d("wtf", "why why");
					onTouchEvent(ev);
				}
			}

		} else
			onTouchEvent(ev);

		return intercerpt;

	}
	/** Whether the score panel is slid fully away. */
	public boolean isHeaderHidden() {
		return isTopHidden();
	}

	/**
	 * Slides the score panel: screen 1 hides it, screen 0 shows it again.
	 */
	public void snapToScreen(int screen) {
		// Any screen other than 1 shows the panel; hiding only starts when the panel is fully
		// shown, and showing only when it is not.
		if (screen == 1) {
			directlyHideTop();
		} else if (((LayoutParams) lay_top_score_panel.getLayoutParams()).topMargin < 0) {
			new AsynMove().execute(MOVE_WIDTH);
		}
	}
}
