/*
 * Cycles a TextView through a caller-supplied array of strings while a progressing flag is set,
 * changing the text every three seconds through a Handler message. In animated mode each tick
 * plays a fade-out instead, and the animation's end callback advances to the next string and
 * schedules the following tick. startProgress shows the first string at once. stopProgress clears
 * the text, resets the index and removes pending messages, and detaching the view calls it too.
 */
package com.renvevia.kingscleanmaster.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

public class ProgressTextView extends TextView {

    private static final int MSG_TEXT_CHANGE = 1;
    private static final int REFRESH_INTERVAL = 3000;

    private String[] mProgressStrings;
    private Animation mOut;
    /**
     * -1 means no string is shown; both advance paths wrap the index back to 0.
     */
    private int mCurrentStringIndex = -1;
    private boolean mWidthAnimal = false;
    private boolean mProgressing = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // A message still queued after stopProgress is ignored here.
            if (!mProgressing) {
                return;
            }

            if (mProgressStrings == null || mProgressStrings.length == 0) {
                setText("");
                return;
            }

            // In animated mode the handler only starts the fade; advancing and rescheduling happen
            // in onAnimationEnd.
            if (mWidthAnimal) {
                startAnimation(mOut);
            } else {
                mCurrentStringIndex++;
                // Wraps around: with three strings the order is 0, 1, 2, 0 and so on.
                if (mCurrentStringIndex >= mProgressStrings.length || mCurrentStringIndex < 0) {
                    mCurrentStringIndex = 0;
                }

                setText(mProgressStrings[mCurrentStringIndex]);
                mHandler.sendEmptyMessageDelayed(MSG_TEXT_CHANGE, REFRESH_INTERVAL);
            }
        }
    };

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressTextView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        mOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        mOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clears the finished fade before the new text is set.
                clearAnimation();

                if (mProgressing) {

                    mCurrentStringIndex++;
                    if (mCurrentStringIndex >= mProgressStrings.length || mCurrentStringIndex < 0) {
                        mCurrentStringIndex = 0;
                    }

                    setText(mProgressStrings[mCurrentStringIndex]);
                    mHandler.sendEmptyMessageDelayed(MSG_TEXT_CHANGE, REFRESH_INTERVAL);
                }
            }
        });
    }

    public String[] getProgressStrings() {
        return mProgressStrings;
    }

    public void setProgressStrings(String[] mProgressStrings) {
        this.mProgressStrings = mProgressStrings;
    }

    public void startProgress() {
        if (mProgressStrings == null || mProgressStrings.length == 0) {
            return;
        }
        mProgressing = true;

        mCurrentStringIndex = 0;
        setText(mProgressStrings[mCurrentStringIndex]);
        mHandler.sendEmptyMessageDelayed(MSG_TEXT_CHANGE, REFRESH_INTERVAL);
    }

    public void startProgressWithAnimal() {
        startProgress();
        // Set after startProgress, so the first string appears without animation and only later
        // changes fade.
        mWidthAnimal = true;
    }

    public void stopProgress() {
        mWidthAnimal = false;
        mProgressing = false;

        mCurrentStringIndex = -1;
        setText("");

        mHandler.removeMessages(MSG_TEXT_CHANGE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes queued messages so none arrive after the view is gone.
        stopProgress();
    }

}
