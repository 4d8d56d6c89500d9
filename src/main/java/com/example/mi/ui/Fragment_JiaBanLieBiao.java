/*
 * Shows a list of records, each with a time, a type, a number of days and a state, fetched from
 * the server each time the fragment becomes visible to the user. setUserVisibleHint triggers load,
 * which posts the employee id stored under HRMEMPID and, on success, parses the reply and hands
 * the list to a new ListAdapter. The adapter reuses row views through ViewHolder and colours each
 * record's state text by its value.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class Fragment_JiaBanLieBiao extends Fragment {
	private ListAdapter adapter;
	private View mV;
	private LinearLayout mLL;
	private TextView mTxtHour;
	private ListView mLV;
	/**
	 * Replaced with the parsed server list on every successful load; paint builds the adapter from
	 * this field.
	 */
	private List<Item> initListnew = new ArrayList<Item>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.shen_qing_lie_biao, container,
				false);
		initView(view);
		
		return view;
	}

	private void initView(View view) {
		mLL=(LinearLayout) view.findViewById(R.id.shenqingliebiao_LL);
		// The header row and its divider are hidden so that only the list is shown.
		mLL.setVisibility(View.GONE);
		mV=view.findViewById(R.id.shenqingliebiao_V);
		mV.setVisibility(View.GONE);
		mTxtHour=(TextView) view.findViewById(R.id.shenqingliebiao_hour);
		mLV=(ListView) view.findViewById(R.id.shenqingliebiao_LV);


	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint changes as the user pages between fragments, so each time this one is shown the
		// list is fetched again and rebuilt.
		if(isVisibleToUser){
			load();
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.app.example/axis2/services/";
		String url = root + "HRM_HandleAttOvt/viewTitle";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String result) {
				String json = Parser.parse(result);
				// fastjson maps the JSON fields onto Item by name; the parsed list is passed
				// straight to paint without a check for null or empty.
				initListnew = JSON.parseArray(json, Item.class);
				paint(initListnew);
				}

			@Override
			public void onFailure(Throwable error, String content) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "未获取后台系统数据",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<Item> list) {	
		// Builds a fresh adapter from the initListnew field, which onSuccess has just set to the
		// same list as the parameter.
		adapter = new ListAdapter(getActivity(),initListnew);
		mLV.setAdapter(adapter);
		
	}
	public static class Item {
		public String time;
		public String type;
		public String days;
		public String state;
	}
	private static class ViewHolder {
		TextView TxtTime;
		TextView TxtType;
		TextView TxtDays;
		TextView TxtState;
	}
	public class ListAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		ListAdapter(Context context, List<Item> data) {
			mContext = context;
			this.data = data;
		}

		/**
		 * Swaps in a new list and redraws the rows without creating another adapter.
		 */
		public void update(List<Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			Item titem = (Item) getItem(position);

			// A new row is inflated and its four text views are looked up once; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.shenqingliebiao_item, null);
				vh = new ViewHolder();
				vh.TxtTime = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtTime);
				vh.TxtType = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtType);
				vh.TxtDays = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtDays);
				vh.TxtState = (TextView) convertView
						.findViewById(R.id.shenqingliebiao_item_TxtState);
				convertView.setTag(vh);					
			} else {
				vh = (ViewHolder) convertView.getTag();				
			}
			vh.TxtTime.setText(titem.time);
			vh.TxtType.setText(titem.type);
			vh.TxtDays.setText(titem.days);
			// Rejected ("不通过") is drawn grey, approved ("通过") green, and any other state orange;
			// the colours are opaque ARGB values.
			if(titem.state.equals("不通过")){
				vh.TxtState.setTextColor(0xffa6a5a6);
				vh.TxtState.setText(titem.state);
			}else if(titem.state.equals("通过")){
				vh.TxtState.setTextColor(0xff3cb927);
				vh.TxtState.setText(titem.state);
			}else{
				vh.TxtState.setTextColor(0xffff9844);
				vh.TxtState.setText(titem.state);
			}
			return convertView;
		}
	}

}
