/*
 * Shows the sign-in details for one calendar day by reusing KeyValueActivity, with the intent's
 * "date" extra used both in the request and as the title.
 */
package com.example.breadQ;

import com.example.mi.ui.KeyValueActivity;
import com.loopj.android.http.RequestParams;
import com.quametec.tools.URL;

/**
 * 考勤日历某一天的明细。extra "date" 为 yyyy-MM-dd；查询 URL.My_url.CALENDAR_SIGN_IN
 * {compid, stfid, date}，回复为 {"上班":"08:55", …}，逐项显示。
 */
public class CalDetail extends KeyValueActivity {

	@Override
	protected String path() {
		return URL.My_url.CALENDAR_SIGN_IN;
	}

	@Override
	protected void addParams(RequestParams params) {
		// Keeps whatever params the parent adds, then appends the date.
		super.addParams(params);
		params.put("date", getIntent().getStringExtra("date"));
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("date");
	}
}
