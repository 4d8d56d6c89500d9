/*
 * Announcement list. onCreate posts one request at once, and the reply array becomes the data of a
 * fresh ListAdapter set on the list view. A missing or empty reply still installs an empty adapter
 * and shows a toast, so the list simply shows no rows.
 */
package com.example.breadQ;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司通知：URL.My_url.PROCLAMATION {compid=HRMCOMP, stfid=HRMEMPID}，
 * 回复为 [{title, time, content}, …]，逐条显示。
 */
public class Notice extends Base {

	private static final String ROOT = "http://api.service.example/axis2/services/";

	private ListView mLV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLV = (ListView) findViewById(R.id.notice_LV);
		load();
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("compid", Pref.getString(this, "HRMCOMP", null));
		params.put("stfid", Pref.getString(this, "HRMEMPID", null));
		client.post(ROOT + URL.My_url.PROCLAMATION, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// A null list is replaced by an empty one so the adapter's getCount never calls
				// size on null.
				List<Item> list = JSON.parseArray(Parser.parse(response), Item.class);
				if (list == null) {
					list = new ArrayList<Item>();
				}
				if (list.isEmpty()) {
					toast("暂无通知");
				}
				mLV.setAdapter(new ListAdapter(Notice.this, list));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * Field names match the keys of each reply element. Missing keys stay null, and a TextView
	 * given null shows empty text.
	 */
	public static class Item {
		public String title;
		public String time;
		public String content;
	}

	/**
	 * Static, so it holds no reference to the activity beyond the context passed in. Rows index
	 * straight into the list it was given.
	 */
	private static class ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		ListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			// Recycled rows are reused and all three texts are reset, so no value carries over
			// from an earlier item.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.notice_item, null);
			}
			((TextView) convertView.findViewById(R.id.notice_item_TxtTitle)).setText(item.title);
			((TextView) convertView.findViewById(R.id.notice_item_TxtTime)).setText(item.time);
			((TextView) convertView.findViewById(R.id.notice_item_TxtContent)).setText(item.content);
			return convertView;
		}
	}

	@Override
	protected String getTitleText() {
		return "通知";
	}

	@Override
	protected int getLayout() {
		return R.layout.notice;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
