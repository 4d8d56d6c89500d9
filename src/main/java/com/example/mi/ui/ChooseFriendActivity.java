/*
 * Reuses the colleague list from ContactsFriendsActivity but changes what a tap does. Instead of
 * opening a profile, it recommends the job given in extra "workId" to the tapped colleague and
 * closes the screen once the server accepts.
 */
package com.example.mi.ui;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 把职位推荐给好友。收到 extra "workId"（职位 id）。好友同 ContactsFriendsActivity：企业通讯录里
 * 有本应用账号的同事；点一位即推荐，对方在"推荐奖金-应聘管理"里收到这条推荐。
 */
public class ChooseFriendActivity extends ContactsFriendsActivity {

	@Override
	protected void onFriend(Friend f) {
		// Only the tap action is replaced; loading, filtering and drawing the list all still come
		// from the parent class.
		recommend(f.stfid);
	}

	private void recommend(String friend) {
		RequestParams params = new RequestParams();
		params.put("compCode", Pref.getString(this, "COMP", null));
		params.put("stfid", Pref.getString(this, "STFID", null));
		params.put("friend", friend);
		params.put("job", getIntent().getStringExtra("workId"));
		// Company code and own stfid come from preferences, so the sender is always the logged-in
		// account and only the colleague and job vary.
		new AsyncHttpClient().post(Pref.getString(this, "ROOT", null) + Const.RECOMMEND, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				// Success means result equals "1". Any other value keeps the screen open so
				// another colleague can be chosen.
				if ("1".equals(r.result)) {
					toast("推荐成功");
					finish();
				} else {
					toast("推荐失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "推荐给好友";
	}

	@Override
	protected int getLayout() {
		return R.layout.choose_friend_activity;
	}
}
