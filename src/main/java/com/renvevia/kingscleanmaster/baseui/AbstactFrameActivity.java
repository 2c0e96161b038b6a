/*
 * Base FragmentActivity whose onCreate calls StrictModeCheck.entryStrictMode() before the
 * superclass onCreate, so it runs ahead of framework and subclass setup.
 */
package com.renvevia.kingscleanmaster.baseui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvevia.kingscleanmaster.util.StrictModeCheck;

/**
 * 基类Activity 
 * 其他Activity必须继承改类
 */
public class AbstactFrameActivity extends FragmentActivity {
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        StrictModeCheck.entryStrictMode();
    	super.onCreate(savedInstanceState);
	}
}
