/*
 * Lists the expense claims waiting for the current employee's approval and opens the detail screen
 * for the one tapped. onCreateView registers a receiver for the refresh action, builds the list
 * with an empty adapter, then requests the pending claims, and the response replaces the adapter's
 * data. When the detail screen approves or rejects a claim it broadcasts the refresh action. The
 * receiver turns that into a handler message, and the handler starts a new load. The receiver
 * stays registered until onDestroy.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class WaitApproverBaoxiaoFragment extends Fragment {

	/**
	 * Fields are filled by name from the server's JSON array, and the whole item is serialised
	 * back to JSON for the detail activity, so field names must match the JSON keys on both sides.
	 */
	public static class WaiChuItem {
		public String name;
		public String sdate;
		public String edate;
		public String pay;
		public String date;
		public String pkvl;
	}

	private List<WaiChuItem> list;
	private ListView mList;
	WaiChuAdapter waichuAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.wait_approve_list, container,
				false);
		// This registration pairs with the unregister call in onDestroy; without it, approvals
		// made on the detail screen would not reload this list.
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("action.refreshBaoXiao");
		getActivity().registerReceiver(mRefreshBroadcastReceiver, 
				intentFilter1);
		initView(view);
		WaiChuLoad();
		return view;
	}

	private void initView(View view) {
		mList = (ListView) view.findViewById(R.id.wait_xiujia_list);
		// Starting with an empty list lets getCount answer before the first response arrives;
		// WaiChuLoad later swaps in the parsed list.
		waichuAdapter = new WaiChuAdapter(getActivity(),
				new ArrayList<WaiChuItem>());
		mList.setAdapter(waichuAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				Intent waichu = new Intent(getActivity(),
						WaitBaoXiaoApproverCountActivity.class);
				// getItemAtPosition returns the adapter's data element, which is the WaiChuItem
				// shown in the tapped row.
				WaiChuItem jitem = (WaiChuItem) adapter.getItemAtPosition(pos);
				String json = JSON.toJSONString(jitem);
				waichu.putExtra("json", json);
				startActivity(waichu);
			}
		});
	}

	public class WaiChuAdapter extends BaseAdapter {
		Context mContext;

		List<WaiChuItem> data;

		WaiChuAdapter(Context context, List<WaiChuItem> list) {
			this.mContext = context;
			this.data = list;
		}

		/**
		 * Replaces the backing list reference without copying it; notifyDataSetChanged makes the
		 * ListView redraw from the new list.
		 */
		public void update(List<WaiChuItem> list) {
			data = list;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WaiChuItem item = (WaiChuItem) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wait_approver_baoxiao_list_item, null);
				vh = new ViewHolder();
				vh.wName = (TextView) convertView.findViewById(R.id.wait_xiujia_name);
				vh.wTime = (TextView) convertView.findViewById(R.id.wait_xiujia_time);
				vh.wTime2 = (TextView) convertView.findViewById(R.id.wait_xiujia_date1);
				vh.wTime3 = (TextView) convertView.findViewById(R.id.wait_xiujia_date2);
				vh.wDate = (TextView) convertView.findViewById(R.id.wait_xiujia_date3);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.wName.setText(item.name);
			vh.wTime.setText(item.pay);
			vh.wTime2.setText(item.sdate);
			vh.wTime3.setText(item.edate);
			// date must hold at least three dash-separated parts, or the indexing below throws;
			// parts x-y-z are shown as x年y月z日.
			String[] time1 = item.date.split("-");
			vh.wDate.setText(time1[0] + "年" + time1[1] + "月" + time1[2]
					+ "日");
			return convertView;
		}
	}

	/**
	 * handleMessage runs on the thread that created the fragment, so a reload triggered by the
	 * broadcast starts there; the message contents are not read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WaiChuLoad();
			super.handleMessage(msg);
		}
	};

	private class ViewHolder {
		TextView wName;
		TextView wTime;
		TextView wTime2;
		TextView wTime3;
		TextView wDate;
	}

	/**
	 * Posts the stored employee id as approver; on success Parser.parse extracts the JSON text
	 * from the response, and the parsed array replaces the adapter data.
	 */
	private void WaiChuLoad() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String root = "http://api.service.example/axis2/services/";
		final String url = root + "HRM_HandleBills/viewValid";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("approver", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				list = JSON.parseArray(json,
						WaiChuItem.class);
				waichuAdapter.update(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// The fragment may be detached by the time the request fails, so no toast is shown
				// when there is no activity.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
				
			}
		});
	}

	// 广播接收者
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// 收到广播刷新本界面内容
			if (intent.getAction().equals("action.refreshBaoXiao")) {
				// arg1 is set, but handleMessage ignores it; any message triggers a reload.
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
