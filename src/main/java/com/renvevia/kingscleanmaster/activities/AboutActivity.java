/*
 * Shows the about screen: a title bar and the app's version name, read from the package manager
 * and prefixed with a label.
 */
package com.renvevia.kingscleanmaster.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.view.MyTitleView;

public class AboutActivity extends Activity {
    private TextView mVersion;
    private MyTitleView myTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        initView();
    }

    public void initView() {
        myTitleView = (MyTitleView) findViewById(R.id.title_bar);
        myTitleView.setTitle(R.string.menu_about);
        mVersion = (TextView) findViewById(R.id.tv_app_version);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            String vName = info.versionName;
            mVersion.setText(getString(R.string.about_app_version) + vName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version line is hidden rather than showing the
            // label without a version.
            mVersion.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

}
