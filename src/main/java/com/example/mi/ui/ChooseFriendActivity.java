package com.example.mi.ui;

import android.os.Bundle;

import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 把职位推荐给好友。收到 extra "workId"（职位 id）。
 * 好友列表和推荐的服务接口在本项目里还没有，所以这里只显示空列表的提示。
 */
public class ChooseFriendActivity extends Base {

	String workId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		workId = getIntent().getStringExtra("workId");
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String $getTitle() {
		return "推荐给好友";
	}

	@Override
	protected int $getLayout() {
		return R.layout.choose_friend_activity;
	}
}
