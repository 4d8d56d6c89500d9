package com.example.mi.ui;

import android.os.Bundle;

import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 我的好友：选一位好友写私信。
 * 后台没有好友列表的接口，这里只显示"暂无好友"；返回时给 RESULT_OK，
 * 让私信页重新检查有没有私信。
 */
public class ContactsFriendsActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "我的好友";
	}

	@Override
	protected int $getLayout() {
		return R.layout.contacts_friends_list;
	}
}
