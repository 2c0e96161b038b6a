/*
 * Plays the one-tap cleaning animation launched from a home-screen icon. A small progress circle
 * is placed over the launching icon and spins while a worker thread cleans processes and closes
 * auto-start items. When the rotate animation starts, oneKeyProcess runs the clean, builds a
 * result message and the new RAM-use percentage, then posts mChangeUIRunnable, which counts the
 * shown number up to 90 and back down to endMemory. At the end it broadcasts the message and
 * finishes the activity one second later; the animation's end also finishes it unless animateonly
 * is set.
 */
package com.renvevia.kingscleanmaster.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.ValueUtil;
import com.renvevia.kingscleanmaster.baseui.AbstractActivity;
import com.renvevia.kingscleanmaster.data.UserCountHabit;
import com.renvevia.kingscleanmaster.util.MyLog;
import com.renvevia.kingscleanmaster.view.ProgressCircle;
import com.belvanex.sdks.data.KingsMemoryStatus;
import com.belvanex.sdks.optimize.KgLog;
import com.belvanex.sdks.optimize.KingsOptimizeManager;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OneKeyWidgetActivity extends AbstractActivity implements Animation.AnimationListener {
	
	private final static String TAG = OneKeyWidgetActivity.class.getSimpleName();
	
	ProgressCircle end_circle;
	private FrameLayout lay_container;
	private TextView memory_tv;
	/**
	 * Overwritten in initVaribales with the current RAM-use percentage before the first view shows
	 * it.
	 */
	private int startMemory = 87;
	/**
	 * Set by the worker after cleaning; it is where the countdown stops.
	 */
	private int endMemory = 40;
	private Animation rotateAnimation;
	/**
	 * Step added to animaStart on each 30 ms tick; its sign flips to negative at the peak.
	 */
	private int UNIT = 3;
	private boolean isEndChange = false;
	/**
	 * Result message written by the worker thread and sent as the content extra of the final
	 * broadcast.
	 */
	String content = "";
	boolean growEnd = false;
	/**
	 * The number currently shown; it starts at 0, so the count replaces startMemory after the
	 * first tick.
	 */
	int animaStart = 0;
	
	private Runnable mChangeUIRunnable = new Runnable(){
		
		@Override
		public void run(){
			KgLog.d("one", "---------------------- mChangeUIRunnable ------animaStart: " + animaStart + " ;UNIT: " + UNIT + " ;endMemory: " + endMemory);
			// Trace with endMemory 40: 3, 6 … 90, where the step becomes -3, then 87 … 42. Since
			// 42 <= 40 - (-3) = 43, the value snaps to 40 and the run ends.
			animaStart += UNIT;
			if(animaStart >=90){
				growEnd = true;
				UNIT = -UNIT;
			}else if(growEnd && animaStart<=endMemory - UNIT && UNIT<0){ 
				 animaStart = endMemory;
				 isEndChange = true;
			}
			
			memory_tv.setText(animaStart + "");
			end_circle.setProgress(animaStart);
			if(isEndChange){
				handler.removeCallbacks(mChangeUIRunnable);
				// Sends the result text as an app-wide broadcast, then waits one second so the
				// final number stays visible before finishing.
				Intent i = new Intent("com.belvanex.master.toast") ;
				i.putExtra("content", content);
				getApplicationContext().sendBroadcast(i);
				handler.sendEmptyMessageDelayed(MSG_FINISH_ACTIVITY, 1000);
			}else{
				handler.postDelayed(mChangeUIRunnable, 30);
			}
		}
	};
	
	protected static final int MSG_TASK_PERFECT = 1;
	protected static final int MSG_FINISH_ACTIVITY = 2;
	protected static final int MSG_TASK_CLEANED = 3;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			KgLog.d("one", "---------------------- handleMessage ------msg.what: " + msg.what);
			switch (msg.what) {
			// Messages 0 and MSG_TASK_PERFECT both show the best-state toast.
			case MSG_TASK_PERFECT:
			case 0:
				Toast.makeText(OneKeyWidgetActivity.this, getString(R.string.reach_best_state), 2).show();
				break;
			case MSG_FINISH_ACTIVITY:
				finish();
				break;
			// Sent as soon as the clean returns; it clears the circle's animation and turns off
			// its animation flag.
			case MSG_TASK_CLEANED:
				if(end_circle != null){
					end_circle.setAnimation(null);
					end_circle.setShowAnimaation(false);
				}
			}
		};
	};
	/**
	 * When true, starting the animation runs no clean and its end does not close the activity.
	 */
	boolean animateonly = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KgLog.d("lijc", "-------------- OneKeyWidgetActivity: --------- onCrate -----------");
		setContentView(R.layout.one_key_widget_rotate);
		// Order matters: initViews shows startMemory, which initVaribales sets first, and
		// startRotateAnimation needs both the circle and the loaded animation.
		initVaribales();
		initViews();
		startRotateAnimation();
		UserCountHabit.setUserCount(getApplicationContext(), UserCountHabit.DESK_ONECLEAR);
	}

	@Override
	protected void onDestroy() {
		// Stops pending count ticks so that they do not update views after the activity is
		// destroyed.
		handler.removeCallbacks(mChangeUIRunnable);
		super.onDestroy();
	}

	private void initViews() {
		lay_container = (FrameLayout) findViewById(R.id.lay_container);
		memory_tv = (TextView) findViewById(R.id.memory_tv);
		memory_tv.setText(startMemory + "");
		end_circle = (ProgressCircle) findViewById(R.id.end_circle);
		end_circle.setType(ProgressCircle.CIRCLE_TYPE_TINY);
		
		adjustPosition();
		
	}

	private void initVaribales() {
		startMemory = KingsMemoryStatus.getUsedRamPercent(getApplicationContext());
		rotateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.one_key_ratate);
		rotateAnimation.setAnimationListener(this);
	}
	
	/**
	 * Reads the status bar height in pixels and falls back to 38 if the lookup fails.
	 */
	public static int getStatusBarHeight(Context context)
    {
        int statusBarHeight;
        try
        {
            // read the internal status_bar_height dimension by reflection
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            // The field holds a resource id, so its string form is parsed back to an int and
            // resolved through getDimensionPixelSize.
            String statusbarHeightStr = c.getField("status_bar_height").get(obj).toString();
            int x = Integer.parseInt(statusbarHeightStr);
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return 38;
        }
        MyLog.i("widget", "--------statusBarHeight: " + statusBarHeight);
        return statusBarHeight;
    }


	@SuppressLint("NewApi")
	private void adjustPosition(){
		// getSourceBounds gives the launching icon's rectangle in screen coordinates, or null if
		// the launcher supplied none, in which case the layout's own position is kept.
		Rect rect = getIntent().getSourceBounds();
		if (rect != null) {			
			 RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)lay_container.getLayoutParams();
			 MyLog.i("widget","-------------layoutparams.height: " + layoutparams.height + " ;;rect.height:" + rect.height());
			 MyLog.i("widget","-------------layoutparams.width: " + layoutparams.width + " ;;rect.width:" + rect.width());
			 // Centres the container on the icon. Example: left 100, icon width 80, container
			 // width 200 gives 100 - (100 - 40) = 40, so both centres sit at 140.
			 layoutparams.leftMargin = rect.left - (layoutparams.width/2 - rect.width()/2);
			 int statusBarHeight = getStatusBarHeight(getApplicationContext());
			 // Screen coordinates include the status bar and the window does not, so its height is
			 // subtracted.
			 layoutparams.topMargin = rect.top - statusBarHeight;
			 // For an icon taller than it is wide by more than 10 px, the container moves down.
			 // Example: 200 by 150 gives dy 50, and 50/6 = 8 is passed to dip2px.
			 if(rect.height()>(rect.width()+10)){
				 int dy = rect.height() - rect.width();
				 layoutparams.topMargin = rect.top-statusBarHeight + ValueUtil.dip2px(getApplicationContext(),dy/6);
			 }
			 MyLog.i("widget", "---------------layoutparams.topMargin" + layoutparams.topMargin);
			 lay_container.setLayoutParams(layoutparams);
		}
	}

	public void oneKeyProcess(){
		new Thread(new Runnable(){
			@Override
			public void run(){
				// result[0] is counted as processes, result[1] as megabytes freed and result[2] as
				// auto-start items closed, going by how the message uses them.
				float result[] = KingsOptimizeManager.getOptimizeManager(getApplicationContext()).cleanProcessAndCloseAutoStart();
				handler.sendEmptyMessage(MSG_TASK_CLEANED);
				boolean isPefect = false;
				// Fewer than 3 processes or less than 10 MB freed counts as already optimal and
				// gives the best-state message.
				if(result[0]<3 || result[1]<10){
					isPefect = true;
					content =  getString(R.string.reach_best_state);
				}else{
					content = getString(R.string.one_key_cleaned) + (int)result[0]+" "  + getString(R.string.process_and_freed) +" "+result[1] + "M";
					if(result[2]>0){
						content += getString(R.string.one_key_closed) + (int)result[2] +" "+ getString(R.string.self_booting_item);
					}
				}
				MyLog.i("ydy", "content=="+content);
				endMemory = KingsMemoryStatus.getUsedRamPercent(getApplicationContext());
				// Example: startMemory 70 gives 70 - 5 - [0, 5), so after truncation endMemory is
				// between 60 and 65.
				if(!isPefect && endMemory>=startMemory){//当清理后内存值超过扫描值 给随机的一个小数值降至于startMemory下
					endMemory = (int) (startMemory - Math.random()*5 - 5);
				}
				// Posting through the handler runs the countdown on the main thread.
				handler.post(mChangeUIRunnable);
			}
		}).start();
	}

	private void startRotateAnimation(){
		end_circle.setVisibility(View.VISIBLE);
		// A fixed partial arc is drawn while the circle spins, before any real value is known.
		end_circle.setProgress(20);
		end_circle.startAnimation(rotateAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The clean starts when the spin starts, so onCreate never calls oneKeyProcess directly.
		if(animateonly)return;
		oneKeyProcess();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(!animateonly)
			finish();
		 MyLog.i("ydy","onAnimationEnd==");
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
}
