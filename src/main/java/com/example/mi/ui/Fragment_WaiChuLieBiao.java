/*
 * Lists the user's own trip requests. A load happens whenever the fragment becomes visible.
 * Because setUserVisibleHint can run before the view exists, it loads only once mLV is set.
 * onActivityCreated covers a fragment that was already visible when its view was built. Each
 * successful response replaces the whole adapter.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 本人的出差（外出）申请记录：URL.My_url.GO_OUT_LIST {stfid=HRMEMPID} → [{time, type, days, state}, …]。
 * 每次变为可见时重新加载（附着之前不加载，附着后补上）。
 */
public class Fragment_WaiChuLieBiao extends Fragment {

	/**
	 * The base address is fixed here rather than taken from the ROOT preference.
	 */
	private static final String ROOT = "http://api.service.example/axis2/services/";

	private ListView mLV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shen_qing_lie_biao, container, false);
		// 没有年假余额，只显示列表
		view.findViewById(R.id.shenqingliebiao_LL).setVisibility(View.GONE);
		// The layout is shared with other request lists; this second view is hidden along with the
		// balance block.
		view.findViewById(R.id.shenqingliebiao_V).setVisibility(View.GONE);
		mLV = (ListView) view.findViewById(R.id.shenqingliebiao_LV);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Handles a hint that was already true before the view existed, when setUserVisibleHint
		// skipped loading.
		if (getUserVisibleHint()) {
			load();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mLV is null before onCreateView, so calls made before the view exists are ignored.
		if (isVisibleToUser && mLV != null) {
			load();
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The HR employee id from binding is sent as stfid, not the app's STFID preference.
		params.put("stfid", Pref.getString(getActivity(), "HRMEMPID", null));
		client.post(ROOT + URL.My_url.GO_OUT_LIST, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				List<Item> list = JSON.parseArray(Parser.parse(response), Item.class);
				// A null result becomes an empty list, so the adapter still replaces any older
				// rows with nothing.
				if (list == null) {
					list = new ArrayList<Item>();
				}
				// The response may arrive after the fragment lost its view or activity; then it is
				// dropped.
				if (mLV != null && getActivity() != null) {
					mLV.setAdapter(new ListAdapter(getActivity(), list));
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Bound by name from each object in the response array. All four values are shown exactly as
	 * received.
	 */
	public static class Item {
		public String time;
		public String type;
		public String days;
		public String state;
	}

	/**
	 * Static, so it holds only the context and list passed in, not the fragment.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shenqingliebiao_item, null);
			}
			((TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtTime)).setText(item.time);
			((TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtType)).setText(item.type);
			((TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtDays)).setText(item.days);
			// Every branch below sets a color, so a recycled row never keeps the previous row's
			// state color.
			TextView state = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtState);
			state.setText(item.state);
			// 颜色同休假、加班记录：不通过灰，通过绿，其余橙
			if ("不通过".equals(item.state)) {
				state.setTextColor(0xffa6a6a6);
			} else if ("通过".equals(item.state)) {
				state.setTextColor(0xff3cb927);
			} else {
				state.setTextColor(0xffff9844);
			}
			return convertView;
		}
	}
}
