/*
 * Overtime form. It only supplies the hooks ShenQingActivity asks for: title, type and apply
 * paths, and Fragment_JiaBanLieBiao as its list.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

import com.quametec.tools.URL;

/** 加班申请。 */
public class JiaBanShenQingActivity extends ShenQingActivity {

	@Override
	protected String getTitleText() {
		return "加班申请";
	}

	@Override
	protected String typePath() {
		return URL.My_url.OVERTIME_TYPE;
	}

	@Override
	protected String applyPath() {
		return URL.My_url.OVERTIME_APPLY;
	}

	@Override
	protected Fragment listFragment() {
		return new Fragment_JiaBanLieBiao();
	}
}
