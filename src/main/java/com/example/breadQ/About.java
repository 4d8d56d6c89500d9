/*
 * Shows a screen whose title bar reads 关于 and whose version label is filled at creation from the
 * installed package's versionName.
 */
package com.example.breadQ;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于：应用名称与版本号
 */
public class About extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays empty if the package lookup throws, so the label then shows just 版本 V with no
		// number after it.
		String ver = "";
		try {
			ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 V" + ver);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "关于";
	}

	@Override
	protected int getLayout() {
		return R.layout.about;
	}
}
