/*
 * Shows one approval list for a Kind, either pending or already approved, and opens a detail
 * screen for a tapped row. newInstance packs the kind's key and the history flag into the
 * arguments. onCreateView restores them, registers a receiver on kind.action, builds the list and
 * calls load(). load() posts the approver id to the pending or the approved path and replaces the
 * adapter's rows with the parsed reply. Every broadcast on kind.action runs load() again, and the
 * receiver is removed in onDestroyView.
 */
package com.example.mi.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

/**
 * 待审批（Kind.valid）或已审批（Kind.psd）的单据列表：POST {approver=HRMEMPID}
 * → [{pkvl, name, type, sdate, edate, days, date, state, note}, …]。
 * 在 onCreateView 和收到 Kind.action 广播时加载；点一行打开 WaitApproveCountActivity。
 */
public class WaitApproveListFragment extends Fragment {

	/**
	 * Prefix for the request URL; load() appends kind.psd or kind.valid to it.
	 */
	private static final String ROOT = "http://api.service.example/axis2/services/";

	/**
	 * Both fields are filled in onCreateView from the arguments, so load(), the receiver and the
	 * adapter may read them only after that has run.
	 */
	private WaitApproveActivity.Kind kind;
	private boolean history;
	private ListView mList;
	private ListAdapter adapter;

	/**
	 * Field names match the reply's JSON keys. fastjson fills them in parseArray and writes them
	 * back out in the click handler, so renaming one affects both directions.
	 */
	public static class Item {
		public String pkvl;
		public String name;
		public String type;
		public String sdate;
		public String edate;
		public String days;
		public String date;
		public String state;
		public String note;
	}

	/**
	 * The key string, not the enum, goes into the Bundle; onCreateView turns it back into a Kind
	 * with Kind.of.
	 */
	public static WaitApproveListFragment newInstance(WaitApproveActivity.Kind kind, boolean history) {
		WaitApproveListFragment f = new WaitApproveListFragment();
		Bundle args = new Bundle();
		args.putString("kind", kind.key);
		args.putBoolean("history", history);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wait_approve_list, container, false);
		kind = WaitApproveActivity.Kind.of(getArguments().getString("kind"));
		history = getArguments().getBoolean("history");
		// Registered on every onCreateView and paired with the unregister in onDestroyView, so a
		// recreated view does not leave two receivers on the activity.
		getActivity().registerReceiver(mRefreshBroadcastReceiver, new IntentFilter(kind.action));
		mList = (ListView) view.findViewById(R.id.wait_xiujia_list);
		adapter = new ListAdapter(getActivity(), new ArrayList<Item>());
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
				Item item = (Item) parent.getItemAtPosition(pos);
				Intent intent = new Intent(getActivity(), WaitApproveCountActivity.class);
				intent.putExtra("kind", kind.key);
				intent.putExtra("history", history);
				// The detail screen gets the row back as JSON, in the same field shape this list
				// parsed, together with kind and history.
				intent.putExtra("json", JSON.toJSONString(item));
				startActivity(intent);
			}
		});
		// Runs only after the adapter exists, because onSuccess writes into it.
		load();
		return view;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroyView();
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("approver", Pref.getString(getActivity(), "HRMEMPID", null));
		// history picks the approved-list path (psd), otherwise the pending one (valid). The
		// approver is the HRMEMPID preference, or null when it is unset.
		client.post(ROOT + (history ? kind.psd : kind.valid), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Parser.parse strips the ns:return wrapper and unescapes it. A null list from
				// fastjson becomes an empty one, so getCount never sees null.
				List<Item> list = JSON.parseArray(Parser.parse(response), Item.class);
				adapter.update(list == null ? new ArrayList<Item>() : list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// A failure can arrive after the fragment has left its activity; getActivity() is
				// then null and the toast is skipped.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private class ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		ListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Replaces the list reference rather than copying into it, then redraws the list.
		 */
		void update(List<Item> list) {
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
			// Ids are just positions; the click handler reads the row through getItemAtPosition
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wait_approve_list_item, null);
			}
			((TextView) convertView.findViewById(R.id.wait_approve_item_name)).setText(item.name);
			((TextView) convertView.findViewById(R.id.wait_approve_item_type)).setText(item.type);
			((TextView) convertView.findViewById(R.id.wait_approve_item_days)).setText(item.days);
			((TextView) convertView.findViewById(R.id.wait_approve_item_time)).setText(item.sdate + " 至 " + item.edate);
			TextView state = (TextView) convertView.findViewById(R.id.wait_approve_item_state);
			// history is fixed for the whole fragment, so every row takes the same branch.
			// Approved lists show the state through WaitApproveCountActivity.showState, and
			// pending lists show the row's date field in the tip colour.
			if (history) {
				WaitApproveCountActivity.showState(mContext, state, item.state);
			} else {
				state.setText(item.date);
				state.setTextColor(mContext.getResources().getColor(R.color.item_tip_text));
			}
			return convertView;
		}
	}
}
