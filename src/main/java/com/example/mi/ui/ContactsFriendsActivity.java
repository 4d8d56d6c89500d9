/*
 * Loads the whole company address book in one request, using compid from the HRMCOMP preference
 * and dptid "0". It keeps only entries that have an stfid and are not the user's own account, then
 * shows them in a list. A tap passes the row to the overridable onFriend, which here opens
 * CompColleagueInfoActivity with the row as JSON. Subclasses change only that step.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的好友：同公司里有本应用账号（stfid）的同事，点一位打开同事信息页，在那里发私信。
 * 后台没有好友接口，名单取自企业通讯录。返回时给 RESULT_OK，让私信页重新检查有没有私信。
 */
public class ContactsFriendsActivity extends Base {

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so even leaving straight away with the back key returns
		// RESULT_OK to the caller.
		setResult(RESULT_OK);
		mListView = (ListView) findViewById(R.id.listview);
		// The empty view stays on screen until the request returns, and also when filtering leaves
		// no rows.
		mListView.setEmptyView(findViewById(android.R.id.empty));
		load();
	}

	private void load() {
		RequestParams params = new RequestParams();
		params.put("compid", Pref.getString(this, "HRMCOMP", null));
		params.put("dptid", "0");
		new AsyncHttpClient().post(Pref.getString(this, "ROOT", null) + Const.HRM_COMPADDRESSBOOK_IMFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				List<Friend> friends = new ArrayList<Friend>();
				// If the STFID preference is missing, me is null and equals never matches, so
				// every entry that has an stfid is kept.
				String me = Pref.getString(ContactsFriendsActivity.this, "STFID", null);
				// Example: entries with stfid "a", null and the user's own id leave only "a". Rows
				// without an account cannot be messaged.
				for (Friend f : JSON.parseArray(Parser.parse(response), Friend.class))
					if (f.stfid != null && !f.stfid.equals(me))
						friends.add(f);
				paint(friends);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * The same final list backs both the adapter and the click listener, so a clicked position
	 * always maps to the Friend drawn there.
	 */
	private void paint(final List<Friend> friends) {
		mListView.setAdapter(new ArrayAdapter<Friend>(this, R.layout.comp_addressbook_item, friends) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused, so every field below is set on each call. This
				// overwrites whatever the previous row left.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.comp_addressbook_item, parent, false);
				Friend f = getItem(position);
				// Any sex other than "男", including null, gets the woman drawable. This drawable
				// is both the fallback and Picasso's error image.
				int sex = "男".equals(f.sex) ? R.drawable.man : R.drawable.woman;
				view.findViewById(R.id.feiends_AZ).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.friends_text_name)).setText(f.name);
				((TextView) view.findViewById(R.id.friends_text_phone)).setText(f.dept);
				((ImageView) view.findViewById(R.id.friends_img_sen)).setImageResource("男".equals(f.sex) ? R.drawable.man_logo : R.drawable.woman_logo);
				ImageView img = (ImageView) view.findViewById(R.id.friends_img_top);
				// The photo is fetched only for a non-empty url, scaled to 200×200 and
				// centre-cropped. Otherwise the drawable is set at once.
				if (f.url != null && f.url.length() > 0)
					Picasso.with(ContactsFriendsActivity.this).load(f.url).error(sex).resize(200, 200).centerCrop().into(img);
				else
					img.setImageResource(sex);
				return view;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				onFriend(friends.get(pos));
			}
		});
	}

	/**
	 * Default tap action; ChooseFriendActivity overrides it to send a recommendation instead.
	 */
	protected void onFriend(Friend f) {
		Intent intent = new Intent(this, CompColleagueInfoActivity.class);
		intent.putExtra("json", JSON.toJSONString(f));
		startActivity(intent);
	}

	/** 一位好友：通讯录的一行，加上账号 stfid（私信的收信人）。 */
	public static class Friend extends CompAddressBookActivity.CompInfoItem {
		/**
		 * Rows with a null value here are dropped on load. It is also compared with the STFID
		 * preference to hide the user.
		 */
		public String stfid;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "我的好友";
	}

	@Override
	protected int getLayout() {
		return R.layout.contacts_friends_list;
	}
}
