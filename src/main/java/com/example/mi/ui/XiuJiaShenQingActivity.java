/*
 * Leave-application screen: it gives ShenQingActivity the leave-type path, the apply path, its
 * title and the leave-list fragment.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

import com.quametec.tools.URL;

/** 休假申请。 */
public class XiuJiaShenQingActivity extends ShenQingActivity {

	@Override
	protected String getTitleText() {
		return "休假申请";
	}

	@Override
	protected String typePath() {
		return URL.My_url.VACATION_TYPE;
	}

	@Override
	protected String applyPath() {
		return URL.My_url.VACATION_APPLY;
	}

	@Override
	protected Fragment listFragment() {
		// Builds a new fragment on each call.
		return new Fragment_XiuJiaLieBiao();
	}
}
