/*
 * Fetches the approval history of one bill from the server and shows it as a read-only list, one
 * row per record. onCreateView reads the bill key from the host activity's intent extra "id",
 * finds the ListView and calls load. load posts that key as "pkvl" to the URL stored in the "ROOT"
 * preference plus an endpoint path. On success, the body goes through Parser.parse and is mapped
 * by fastjson to Item objects. paint then hands them to MyListAdapter, which shows name, time,
 * result and opinion and colours the result text.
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

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 报销审批
 */
public class Fragment_BXD_info_approve_note extends Fragment{

	private ListView mLV;
	/**
	 * One approval record. fastjson fills these public fields by matching each JSON key of an
	 * array element to a field name.
	 */
	public static class Item{
		public String name;
		public String atime;
		public String res;
		public String rng;
		public String opinion;
	}
	/**
	 * json keeps the last parsed response text; id is the bill key sent as "pkvl".
	 */
	String json,id;
	List<Item> list;
	MyListAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.fragment_bxd_info_approve_note, container, false);
		// id must be set before load, because the request reads it.
		id = getActivity().getIntent().getStringExtra("id");
		initView(view);
		load();
		return view;
	}
	private void initView(View view){
		mLV=(ListView) view.findViewById(R.id.fragment_bxd_info_approve_note_LV);
	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The server root comes from the "ROOT" preference and the endpoint constant is appended
		// to it.
		String uri = Pref.getString(getActivity(), "ROOT", null) + Const.MBQ_BXD_APPROVE;
		RequestParams param = new RequestParams();
		param.put("pkvl", id);	
		
		 client.post(uri, param,	new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String arg0) {
				json = Parser.parse(arg0);
				// The response is expected to be a JSON array, and each element becomes one Item.
				list = JSON.parseArray(json, Item.class);
				paint(list);
			}

			// A failed request only leaves the list without an adapter, so nothing is shown.
			@Override
			public void onFailure(Throwable t, String s) {

			}
		});
	}
	/**
	 * A new adapter is built on every call, so update is not needed here.
	 */
	protected void paint(List<Item> list) {
		adapter=new MyListAdapter(getActivity(),list);
		mLV.setAdapter(adapter);
	}
	private class MyListAdapter extends BaseAdapter{ 
		Context mContext;
		List<Item> data;
		MyListAdapter(Context context,List<Item> list){
			this.mContext=context;
			this.data=list;
		}
		public void update(List<Item> uplist){
			this.data=uplist;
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
		 * Rows are inflated once and then reused through convertView; the ViewHolder kept in the
		 * view's tag avoids repeated findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item mitem = (Item) getItem(position);
			ViewHolder holder;
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_bxd_info_approve_note_item, null);
				holder = new ViewHolder();									
				holder.TxtName=(TextView) convertView.findViewById(R.id.fragment_bxd_info_approve_note_item_TxtName);
				holder.TxtDate=(TextView) convertView.findViewById(R.id.fragment_bxd_info_approve_note_item_TxtDate);
				holder.TxtPass=(TextView) convertView.findViewById(R.id.fragment_bxd_info_approve_note_item_Txtpass);
				holder.TxtNote=(TextView) convertView.findViewById(R.id.fragment_bxd_info_approve_note_item_TxtNote);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.TxtName.setText(mitem.name);
			holder.TxtDate.setText(mitem.atime);
			holder.TxtNote.setText(mitem.opinion);
			holder.TxtPass.setText(mitem.res);
			// The result text picks its colour: "通过" gets one colour, "不通过" a second, and any
			// other value a third.
			if(mitem.res.equals("通过")){
				holder.TxtPass.setTextColor(0xff83c21e);
			}else if(mitem.res.equals("不通过")){
				holder.TxtPass.setTextColor(0xffff8a00);
			}else{
				holder.TxtPass.setTextColor(0xffe8a900);
			}
			return convertView;
		}

	} 

	private static class ViewHolder {
		TextView TxtName;
		TextView TxtDate;
		TextView TxtPass;
		TextView TxtNote;
	}
}
