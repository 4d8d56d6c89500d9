/*
 * Shows the stored employee's entries fetched from the server, colours each row by its state, and
 * opens a detail screen when a row is tapped. Each time the fragment becomes visible, load posts
 * to the list URL and, on success, parses the reply into Item objects and hands them to paint,
 * which builds a fresh adapter. Tapping a row serializes its Item to JSON and starts
 * BXDInfoActivity for a result. When that screen finishes with RESULT_OK under request code 804,
 * the list is loaded again.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class Fragment_BXD_List extends Fragment {

	/**
	 * Same value as Activity.RESULT_OK, so onActivityResult can compare result codes against it
	 * without referring to Activity.
	 */
	private static final int RESULT_OK = -1;
	private ListView mLV;
	String json;
	MyListAdapter adapter;
	List<Item> list = new ArrayList<Item>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_bxd_list, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			load();
		}
	}

	private void initView(View view) {
		mLV = (ListView) view.findViewById(R.id.fragment_bxd_list_LV);
	}

	/**
	 * Reads the server root and employee id from preferences, posts stfid to root plus the list
	 * path, and passes the parsed reply to paint on success. Failures do nothing, so the rows
	 * already on screen stay.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(getActivity(), "ROOT", null);
		String url = root + Const.MBQ_BXD_LIST;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(getActivity(), "COMP", null);
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The reply goes through Parser.parse before fastjson maps it onto Item, so Item's
				// public field names must match the JSON keys.
				json = Parser.parse(response);
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
			}
		});
	}

	/**
	 * Builds a new adapter instead of calling update, so each load replaces every row with the
	 * given list.
	 */
	protected void paint(List<Item> list2) {
		adapter = new MyListAdapter(getActivity(), list2);
		mLV.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 804, which jump uses, triggers a reload, and only when the opened
		// screen reports RESULT_OK.
		if (Fragment_BXD_List.RESULT_OK == resultCode) {
			switch (requestCode) {
			case 804:
				load();
				break;
			}
		}
	}

	private class MyListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		public void update(List<Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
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
			return position;
		}

		/**
		 * Reuses convertView through the ViewHolder kept in its tag, so findViewById runs only
		 * when a row view is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item mitem = (Item) getItem(position);
			String pos = position + "";
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_bxd_list_item, null);
				holder = new ViewHolder();
				holder.V = convertView
						.findViewById(R.id.fragment_bxd_list_item_V);
				holder.TxtDate = (TextView) convertView
						.findViewById(R.id.fragment_bxd_list_item_TxtDate);
				holder.TxtStime = (TextView) convertView
						.findViewById(R.id.fragment_bxd_list_item_TxtStime);
				holder.TxtEtime = (TextView) convertView
						.findViewById(R.id.fragment_bxd_list_item_TxtEtime);
				holder.TxtPay = (TextView) convertView
						.findViewById(R.id.fragment_bxd_list_item_TxtPay);
				holder.TxtPass = (TextView) convertView
						.findViewById(R.id.fragment_bxd_list_item_TxtPass);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.TxtDate.setText(mitem.date);
			holder.TxtStime.setText("始:" + mitem.sdate);
			holder.TxtEtime.setText("止:" + mitem.edate);
			// Parses pay as a float and appends the currency suffix, so "12.5" shows as "12.5元"
			// and "12" as "12.0元". A pay that is not numeric throws NumberFormatException.
			holder.TxtPay.setText(Float.parseFloat(mitem.pay) + "元");
			// Each of the three known states sets its own ARGB colours on the strip V, the date
			// background and the state text. Any other state leaves whatever a recycled row view
			// last showed.
			if (mitem.state.equals("通过")) {
				holder.V.setBackgroundColor(0xFF83C21E);
				holder.TxtDate.setBackgroundColor(0xFFDDF6B5);
				holder.TxtPass.setTextColor(0xFF83C21E);
				holder.TxtPass.setText(mitem.state + "    ");
			} else if (mitem.state.equals("不通过")) {
				holder.V.setBackgroundColor(0xFFFF8A00);
				holder.TxtDate.setBackgroundColor(0xFFFFE8D7);
				holder.TxtPass.setTextColor(0xFFFF8A00);
				holder.TxtPass.setText(mitem.state);
			} else if (mitem.state.equals("审批中")) {
				holder.TxtPass.setText(mitem.state);
				holder.V.setBackgroundColor(0xFFE8A900);
				holder.TxtDate.setBackgroundColor(0xFFFFF6DE);
				holder.TxtPass.setTextColor(0xFFE8A900);
			}
			// A new listener is set on every bind, so a tap opens the Item for this position and
			// not the one a recycled view held before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					jump(mitem);
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the whole Item as JSON under "json" and its pkvl under "id". Request code 804 routes
	 * the finished screen back to the reload in onActivityResult.
	 */
	private void jump(Item mitem) {
		Intent intent = new Intent(getActivity(), BXDInfoActivity.class);
		String json = JSON.toJSONString(mitem);
		intent.putExtra("json", json);
		intent.putExtra("id", mitem.pkvl);
		startActivityForResult(intent, 804);
	}

	private static class ViewHolder {
		View V;
		TextView TxtDate;
		TextView TxtStime;
		TextView TxtEtime;
		TextView TxtPay;
		TextView TxtPass;
	}

 /**
  * Filled by fastjson from the list reply. Every field is a string, including pay, which getView
  * parses as a float.
  */
 public static class Item {
		public String pkvl;
		public String state;
		public String date;
		public String sdate;
		public String edate;
		public String pay;
	}
}
