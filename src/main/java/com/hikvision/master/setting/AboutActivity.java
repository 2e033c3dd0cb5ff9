/*
 * Shows the app name and a version line on a screen with the shared header titled "about".
 * getBuildInfo joins "V", the running version name, " build" and the build_time string resource,
 * with no space before the time. For example, version "1.2.0" and build_time "X" give "V1.2.0
 * buildX".
 */
package com.hikvision.master.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        setContentView(R.layout.activity_about);
        initView();
    }
    
    private void initView() {
    	initHeadView();
    	setTitleText(R.string.about);

        TextView mAboutAppName = (TextView) findViewById(R.id.about_app_name);
        TextView mAboutVersionText = (TextView) findViewById(R.id.about_version_text);
        mAboutAppName.setText(R.string.app_name);
        mAboutVersionText.setText(getBuildInfo());
    }
    
    private String getBuildInfo(){
    	String buildTIme = getString(R.string.build_time);
    	return "V" + MasterApplication.getIns().getCurVersionName() + " build" + buildTIme;
    }
}
