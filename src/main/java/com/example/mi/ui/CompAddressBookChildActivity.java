/*
 * Lists the members of one department of the company directory. It posts the stored company id and
 * the department id from the intent's "id" extra to the same endpoint CompAddressBookActivity
 * uses. It then shows the parsed rows under department headers, followed by a blank footer.
 * Tapping a row sends that row as JSON to CompFriendInfoActivity. Unlike the main directory, it
 * has no search box.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.List;

public class CompAddressBookChildActivity extends Base{

	private ListView mListView;
	private MyBaseAdapter adapter;
	/**
	 * Null until the request succeeds; after a failure it stays null and no adapter is ever set.
	 */
	private List<CompInfoItem> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		load();
	}

	private void initView() {
		mListView=(ListView) findViewById(R.id.listview);
		// A 40-pixel blank footer takes position list.size(), which the click handler below
		// ignores.
		View view = new View(CompAddressBookChildActivity.this);
		AbsListView.LayoutParams parms = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,40);
		view.setLayoutParams(parms);
		mListView.addFooterView(view);
	}
	
	 @Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "企业通讯录";
	}

	@Override
	protected int getLayout() {
		return R.layout.comp_addressbook_child_activity;
	}


	private void load(){
		Intent intent=this.getIntent();
		// The department id comes straight from the caller's "id" extra and is sent as dptid.
		String id=intent.getStringExtra("id");
		AsyncHttpClient client=new AsyncHttpClient();
		String root="http://api.service.example/axis2/services/";
		String url = root + Const.HRM_COMPADDRESSBOOK_IMFO;
		RequestParams params=new RequestParams();
		// The company id is the same "HRMCOMP" preference the main directory uses, so both screens
		// query the same company.
		String comp=Pref.getString(this, "HRMCOMP", null);
		params.put("compid", comp);
		params.put("dptid", id);
		// The reply is handled after onCreate returns; the list is shown only once the callback
		// calls paint.
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				// Parser.parse turns the raw response into the JSON array text that fastjson maps
				// onto CompInfoItem.
				String json=Parser.parse(response);
				list = JSON.parseArray(json, CompInfoItem.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}
	
	protected void paint(List<CompInfoItem> list) {
		adapter=new MyBaseAdapter(this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				// Taps on the footer position, equal to list.size(), do nothing.
				if (pos!=list.size()) {
					CompInfoItem compInfoItem=(CompInfoItem) adapter.getItemAtPosition(pos);
					jump(compInfoItem,pos);
				}
			}
		});
	}
	
	/**
	 * The whole row travels as a JSON string under the "json" key.
	 */
	private void jump(CompInfoItem item,int pos) {
		Intent intent=new Intent(this,CompFriendInfoActivity.class);
		String json=JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	
	public class MyBaseAdapter extends BaseAdapter{
		
		Context mContext;
		List<CompInfoItem> data;
		MyBaseAdapter(Context context,List<CompInfoItem> list){
			this.mContext=context;
			this.data=list;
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			CompInfoItem item=(CompInfoItem) getItem(position);
			if (view==null) {
				view=LayoutInflater.from(mContext).inflate(R.layout.comp_addressbook_item, null);
				vh=new ViewHolder();
				vh.mFImg=(ImageView) view.findViewById(R.id.friends_img_top);
				vh.mSex=(ImageView) view.findViewById(R.id.friends_img_sen);
				vh.mPhone=(TextView) view.findViewById(R.id.friends_text_phone);
				vh.mTName=(TextView) view.findViewById(R.id.friends_text_name);
				vh.tv_log=(TextView) view.findViewById(R.id.feiends_AZ);
				view.setTag(vh);
			}else {
				vh=(ViewHolder) view.getTag();
			}
			// A header shows on the first row and wherever the trimmed department changes from the
			// previous row. For example, [IT, IT, IT] shows one header, on row 0.
			String currentStr =item.dept.trim();
			if(position==0){
				vh.tv_log.setVisibility(View.VISIBLE);
				vh.tv_log.setText(currentStr);
			}else{
				CompInfoItem friendinfoitem2 = data.get(position - 1);
				String previewStr = friendinfoitem2.dept.trim();
				if (currentStr.equals(previewStr)) {	// 同属一个部门
					vh.tv_log.setVisibility(View.GONE);
				}else{
					vh.tv_log.setVisibility(View.VISIBLE);
					vh.tv_log.setText(currentStr);
				}
			}
			Picasso.with(mContext).load((item.url!=null&&item.url.length()>0)?item.url:null).error(item.sex.equals("男")?R.drawable.man:R.drawable.woman).resize(200, 200).centerCrop().into(vh.mFImg);
			// A photo is loaded only for a non-empty url; otherwise the default image is set from
			// sex, with any value other than "男" counting as female.
			if (item.url!=null&&item.url.length()>0) {
				Picasso.with(mContext).load(item.url).error(item.sex.equals("男")?R.drawable.man:R.drawable.woman).resize(200, 200).centerCrop().into(vh.mFImg);
			}else {
				if (item.sex.equals("男")) {
					vh.mFImg.setImageResource(R.drawable.man);
				}else {
					vh.mFImg.setImageResource(R.drawable.woman);
				}
			}
			// The small sex badge follows the same rule as the default avatar.
			if (item.sex.equals("男")) {
				vh.mSex.setImageResource(R.drawable.man_logo);
			}else {
				vh.mSex.setImageResource(R.drawable.woman_logo);
			}
			vh.mTName.setText(item.name);
			vh.mPhone.setText(item.phone);
			return view;
		}
		
	}
	
	/**
	 * Has the same fields as the main directory's item type, so the detail screen receives the
	 * same JSON shape from either list.
	 */
	public static class CompInfoItem{
		public String dept;
		public String email;
		public String name;
		public String phone;
		public String post;
		public String sex;
		public String url;
	}
	
	private static class ViewHolder{
		ImageView mFImg;
		ImageView mSex;
		TextView mTName;
		TextView mPhone;
		TextView tv_log;
	}
}
