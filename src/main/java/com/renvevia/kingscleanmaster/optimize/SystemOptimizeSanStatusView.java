/*
 * Custom RelativeLayout that shows scan progress. After inflation it binds a horizontal progress
 * bar and a status label from its own children. Callers then push percentages and status text into
 * them through the init and update methods.
 */
package com.renvevia.kingscleanmaster.optimize;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

/**
 * 垃圾清理扫描状态view
 */
public class SystemOptimizeSanStatusView extends RelativeLayout {

    /**
     * Both child references stay null until onFinishInflate runs, so the setters work only on a
     * view inflated from a layout that contains these ids.
     */
    private ProgressBar pb_horizontal;
    private TextView tv_system_optimize_status;

    public enum ScanStatus {
        // 正在扫描 扫描完毕
        SCNANNING, SCANNED;
    }

    public SystemOptimizeSanStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemOptimizeSanStatusView(Context context) {
        super(context);
    }

    /**
     * Null or empty text is ignored, so the label already shown stays.
     */
    public void initStatus(String mStatusStr) {
        if (!TextUtils.isEmpty(mStatusStr)) {
            tv_system_optimize_status.setText(mStatusStr);
        }
    }

    public void initStatus(ScanStatus mStatus, String mStatusStr) {
        if (!TextUtils.isEmpty(mStatusStr)) {
            tv_system_optimize_status.setText(mStatusStr);
        }
    }

    public void updateStatusLabel(String mStatusLabel) {
        if (!TextUtils.isEmpty(mStatusLabel)) {
            tv_system_optimize_status.setText(mStatusLabel);
        }
    }

    public void updateProgress(int mProgress) {
        // Progress sent before inflation, or when the child is absent, is dropped instead of
        // throwing.
        if (pb_horizontal != null) {
            pb_horizontal.setProgress(mProgress);
        }
    }

    public ProgressBar getProgressBar() {
        return pb_horizontal;
    }

    /**
     * Reads the bar directly, so it needs onFinishInflate to have bound it.
     */
    public int getCurrentProgress(){
        return pb_horizontal.getProgress();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pb_horizontal = (ProgressBar) findViewById(R.id.pb_horizontal);
        tv_system_optimize_status = (TextView) findViewById(R.id.tv_system_optimize_status);
    }
}
