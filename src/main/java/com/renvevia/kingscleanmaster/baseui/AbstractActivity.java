/*
 * Base plain Activity that calls StrictModeCheck.entryStrictMode() first in onCreate, before the
 * superclass setup and any subclass code that follows super.onCreate.
 */
package com.renvevia.kingscleanmaster.baseui;

import android.app.Activity;
import android.os.Bundle;

import com.renvevia.kingscleanmaster.util.StrictModeCheck;

/**
 * 基类Activity 
 * 其他Activity必须继承改类
 */
public class AbstractActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictModeCheck.entryStrictMode();
        super.onCreate(savedInstanceState);
    }
}
