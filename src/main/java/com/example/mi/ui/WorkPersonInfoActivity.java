/*
 * Profile screen: it hands KeyValueActivity the MY_DATA path and the title to show.
 */
package com.example.mi.ui;

import com.quametec.tools.URL;

/**
 * 个人资料：URL.My_url.MY_DATA {compid, stfid}，回复为 {"姓名":"…", …}，逐项显示。
 */
public class WorkPersonInfoActivity extends KeyValueActivity {

	@Override
	protected String path() {
		return URL.My_url.MY_DATA;
	}

	@Override
	protected String getTitleText() {
		return "个人资料";
	}
}
