/*
 * Sets up the shared apply screen for going-out requests. The null typePath hides the type row,
 * submission goes to GO_OUT_APPLY, and Fragment_WaiChuLieBiao serves as the records page.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

import com.quametec.tools.URL;

/** 出差（外出）申请：没有类型可选。 */
public class WaiChuShenQingActivity extends ShenQingActivity {

	@Override
	protected String getTitleText() {
		return "出差申请";
	}

	@Override
	protected String typePath() {
		return null;
	}

	@Override
	protected String applyPath() {
		return URL.My_url.GO_OUT_APPLY;
	}

	@Override
	protected Fragment listFragment() {
		return new Fragment_WaiChuLieBiao();
	}
}
