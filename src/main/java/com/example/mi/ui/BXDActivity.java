/*
 * Tab labels and page fragments pair by index, so 未提交 labels Fragment_BXD_NoSubmit. pages() builds
 * new fragment instances on every call.
 */
package com.example.mi.ui;

import android.support.v4.app.Fragment;

/**
 * 报销单：未提交（Fragment_BXD_NoSubmit）和已提交（Fragment_BXD_List）两页。
 * 两页自己用 startActivityForResult（803/804），结果由 FragmentActivity 转给它们。
 */
public class BXDActivity extends TabPagerActivity {

	@Override
	protected String getTitleText() {
		return "报销单";
	}

	@Override
	protected String[] tabTitles() {
		return new String[] { "未提交", "已提交" };
	}

	@Override
	protected Fragment[] pages() {
		return new Fragment[] { new Fragment_BXD_NoSubmit(), new Fragment_BXD_List() };
	}
}
