/*
 * Lists the entries of one social-security item, which is passed in as JSON under the "json"
 * extra, and opens a detail screen for a tapped entry. load reads the item's id and posts it as
 * billid, together with compCode from Pref, to the ROOT address plus Const.MBQ_XZ. It then builds
 * a MyAdapter from the returned array. getTitleText parses the same extra again to get the title.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class SocialMessageActivity extends Base {
	private List<SocialMsgItem> mList=new ArrayList<SocialMsgItem>();
	private MyAdapter adapter;
	private ListView mListView; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView=(ListView)findViewById(R.id.list);
		// mListView must be bound first, since the reply handler sets the adapter on it.
		load();
	}
	
	private void load(){
		String json=getIntent().getStringExtra("json");
		SocialSecurityAvtivity.SocialItem item=JSON.parseObject(json, SocialSecurityAvtivity.SocialItem.class);
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+Const.MBQ_XZ;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		params.put("compCode", comp);
		// The extra must parse to a non-null SocialItem, here and in getTitleText, since both read
		// its fields directly.
		params.put("billid", item.id);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String out) {
				out=Parser.parse(out);
				// Each success replaces mList and sets a fresh adapter on the list.
				mList=JSON.parseArray(out, SocialMsgItem.class);
				adapter=new MyAdapter(SocialMessageActivity.this, mList);
				mListView.setAdapter(adapter);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
				return;
			}
		});
	}
	
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<SocialMsgItem> data;

		MyAdapter(Context context, List<SocialMsgItem> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Swaps in a new list and has the ListView redraw from it.
		 */
		public void update(List<SocialMsgItem> uplist) {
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Rows reuse convertView through a ViewHolder and show only name, pbasel and pperl.
			// The click listener is set again on every bind, so a recycled row opens the item now
			// at its position.
			final SocialMsgItem mItem = (SocialMsgItem) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.social_msg_item, null);
				vh.TxtName = (TextView) convertView.findViewById(R.id.name);
				vh.TxtNote = (TextView) convertView.findViewById(R.id.note);
				vh.TxtLow=(TextView) convertView.findViewById(R.id.low);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.TxtName.setText(mItem.name);
			vh.TxtLow.setText(mItem.pbasel);
			vh.TxtNote.setText(mItem.pperl);
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					jump(mItem);
				}
			});
			return convertView;
		}
	}

	private void jump(SocialMsgItem mItem) {
		Intent intent=new Intent(this,SocialSecurityMsgActivity.class);
		// The whole SocialMsgItem, including fields the row doesn't show, is passed on as JSON
		// under the same "json" key.
		String json=JSON.toJSONString(mItem);
		intent.putExtra("json", json);
		startActivity(intent);
	}

	private static class ViewHolder {// 重复利用对象
		TextView TxtName, TxtNote, TxtLow;
	}


	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		String json=getIntent().getStringExtra("json");
		SocialSecurityAvtivity.SocialItem item=JSON.parseObject(json, SocialSecurityAvtivity.SocialItem.class);
		return item.name;
	}

	@Override
	protected int getLayout() {
		return R.layout.social_message_activity;
	}
	
	/**
	 * Filled by name from each element of the server's array.
	 */
	public static class SocialMsgItem{
		public String pbaseh;
		public String pbasel;
		public String pperh;
		public String pperl;
		public String pofee;
		public String cbaseh;
		public String cbasel;
		public String cperh;
		public String cperl;
		public String cofee;
		public String name;
		public String flag;
	}
	
}
