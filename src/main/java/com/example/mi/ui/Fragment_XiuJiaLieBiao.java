/*
 * Shows a list of entries, each with a time, type, day count and approval state, with an annual
 * value above the list. Each time the page becomes visible, setUserVisibleHint fires two
 * independent POST requests keyed by the HRMEMPID preference. loadYear writes the annual value
 * into mTxtHour. load parses a JSON array into Item objects and hands it to paint, which installs
 * a new ListAdapter. Both rely on the views initView finds during onCreateView, and the init field
 * is replaced whole on each load.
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class Fragment_XiuJiaLieBiao extends Fragment {
	private TextView mTxtHour;
	private ListView mLV;
	private View mV;
	private ListAdapter adapter;
	/**
	 * Holds the last list parsed by load; paint builds its adapter from this field.
	 */
	private List<Item> init = new ArrayList<Item>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.shen_qing_lie_biao, container, false);
		initView(view);
		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs every time the page switches to visible, so returning to it reloads both values.
		// The two requests are independent and may finish in either order.
		if(isVisibleToUser){
			loadYear();
			load();
			
		}
	}
	
	private void loadYear() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = "http://api.service.example/axis2/services/";
		String url = ROOT+"HRM_HandleAttVct/getAnnual";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("stfid", stfid);
		
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String json = Parser.parse(arg0);
				// fastjson maps the annual field by name, and the value is shown exactly as
				// returned, with no formatting.
				Year_Item item = JSON.parseObject(json, Year_Item.class);
				mTxtHour.setText(item.annual);
			}		
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// A reply can arrive after the fragment has left its activity; in that case the
				// null check skips the toast.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}			
		});
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = "http://api.service.example/axis2/services/";
		String url = ROOT+"HRM_HandleAttVct/viewTitle";
		RequestParams params = new RequestParams();
		String stfid = Pref.getString(getActivity(), "HRMEMPID", null);
		params.put("stfid", stfid);
		
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String arg0) {
				String loadjson = Parser.parse(arg0);
				// The whole list is replaced, not merged, so each load shows exactly the array the
				// server returned.
				init = JSON.parseArray(loadjson, Item.class);
				paint(init);
			}		
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "未获取后台系统数据", Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * Always builds a fresh adapter from init instead of calling ListAdapter.update. In the call
	 * from load, the list argument is the same object as init.
	 */
	private void paint(List<Item> list) {
		adapter = new ListAdapter(getActivity(), init);
		mLV.setAdapter(adapter);
	}

	private void initView(View view) {
		mTxtHour=(TextView) view.findViewById(R.id.shenqingliebiao_hour);
		mLV=(ListView) view.findViewById(R.id.shenqingliebiao_LV);
		mV = view.findViewById(R.id.shenqingliebiao_V);
		
	}
	
	public class ListAdapter extends BaseAdapter{
		Context mContext;
		List<Item> data;
		
		ListAdapter(Context context,List<Item> list){
			mContext=context;
			data=list;
		}
		
		/**
		 * Swaps in a new list and tells the ListView to rebind its rows.
		 */
		public void update(List<Item> uplist){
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			Item titem = (Item) getItem(position);
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.shenqingliebiao_item, null);
				vh = new ViewHolder();
				vh.TxtTime = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtTime);
				vh.TxtType = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtType);
				vh.TxtDays = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtDays);
				vh.TxtState = (TextView) convertView.findViewById(R.id.shenqingliebiao_item_TxtState);
				convertView.setTag(vh);
				}else{
					vh = (ViewHolder) convertView.getTag();
				}
			
			vh.TxtTime.setText(titem.time);
			vh.TxtType.setText(titem.type);
			vh.TxtDays.setText(titem.days);
			
			// The state text sets the color: "不通过" gives opaque grey, "通过" gives opaque green, and
			// any other value gives opaque orange. state must not be null, since equals is called
			// on it.
			if(titem.state.equals("不通过")){
				vh.TxtState.setTextColor(0xffa6a6a6);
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
	
	private static class ViewHolder{
		TextView TxtTime;
		TextView TxtType;
		TextView TxtDays;
		TextView TxtState;
	}
	public static class Year_Item{
		public String annual;
	}
	/**
	 * Field names must match the keys of the viewTitle reply, because fastjson fills public fields
	 * by name.
	 */
	public static class Item{
		public String time;
		public String type;
		public String days;
		public String state;
	}
}
