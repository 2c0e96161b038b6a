/*
 * Base ListActivity that runs StrictModeCheck.entryStrictMode() at the start of onCreate, before
 * the ListActivity setup and any subclass initialisation.
 */
package com.renvevia.kingscleanmaster.baseui;

import android.app.ListActivity;
import android.os.Bundle;

import com.renvevia.kingscleanmaster.util.StrictModeCheck;

/**
 * 基类ListActivity 
 * ListActivity继承改类
 */
public class AbstractListActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictModeCheck.entryStrictMode();
        super.onCreate(savedInstanceState);
    }

}
