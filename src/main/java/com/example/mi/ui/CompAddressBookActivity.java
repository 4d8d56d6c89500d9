/*
 * Shows the company directory. On create it posts the stored company id and department id "0" to
 * the directory service. It parses the reply into CompInfoItem rows and gives them to an adapter
 * that groups them under department headers. The search box scrolls the list to the first name
 * containing the typed text, the clear icon empties the box, and tapping comp_addressbook_LL opens
 * CompInfoActivity. Tapping a row turns that item into JSON and opens CompFriendInfoActivity with
 * it.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.mi.org.CompInfoActivity;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 企业通讯录
 */
public class CompAddressBookActivity extends Base implements View.OnClickListener{

	private EditText mET;
	private ImageView mImg;
	private LinearLayout mLL;
	private ListView mListView;
	private MyBaseAdapter adapter;
	/**
	 * Set only by a successful load. It stays null before the reply arrives or after a failed
	 * request, and the text watcher checks for that.
	 */
	private List<CompInfoItem> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		load();
	}

	private void initView() {
		mET=(EditText) findViewById(R.id.comp_addressbook_ET);
		mET.addTextChangedListener(mTextwatcher);
		mImg=(ImageView) findViewById(R.id.comp_addressbook_Img);
		mImg.setOnClickListener(this);
		mLL=(LinearLayout) findViewById(R.id.comp_addressbook_LL);
		mLL.setOnClickListener(this);
		mListView=(ListView) findViewById(R.id.listview);
		// A blank footer view, 40 pixels high, is added after the rows. It sits at position
		// list.size(), which the item click handler skips.
		View view = new View(this);
		AbsListView.LayoutParams parms = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,40);
		view.setLayoutParams(parms);
		mListView.addFooterView(view);
	}
	
	/**
	 * Acts as a jump-to search rather than a filter: every row stays in the list and only the
	 * scroll position changes.
	 */
	TextWatcher mTextwatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length()!=0) {
				mImg.setVisibility(View.VISIBLE);
				// The loop stops at the first name that contains the typed text, compared
				// case-sensitively. If list is null, i stays 0. If nothing matches, i ends at
				// list.size(); with three rows and no match, i is 3 and the selection lands on the
				// footer.
				int i=0;
				for ( i = 0; list!=null && i < list.size(); i++) {
					if (list.get(i).name.contains(s)) {
						break;
					}
				}
				mListView.setSelection(i);
			} else {
				// Clearing the text only hides the clear icon; the list stays scrolled where it
				// was.
				mImg.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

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
		return R.layout.comp_addressbook;
	}

	@Override
	public void onClick(View view) {
		Intent intent=new Intent();
		switch (view.getId()) {
		case R.id.comp_addressbook_Img:
			// Setting empty text fires the watcher, which then hides this icon again.
			mET.setText("");
			break;
		case R.id.comp_addressbook_LL:
			intent.setClass(this, CompInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void load(){
		AsyncHttpClient client=new AsyncHttpClient();
		String root="https://api.service.example/axis2/services/";
		String url = root + Const.HRM_COMPADDRESSBOOK_IMFO;
		RequestParams params=new RequestParams();
		// The company id is read from preferences under "HRMCOMP". This screen always sends "0" as
		// dptid, while CompAddressBookChildActivity sends the id from its intent.
		String comp=Pref.getString(this, "HRMCOMP", null);
		params.put("compid", comp);
		params.put("dptid", "0");
		// These callbacks run once the request completes, after onCreate has returned. The adapter
		// and the click listener therefore only exist once a reply has come in.
		client.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				// The raw response goes through Parser.parse. fastjson then reads the resulting
				// string as a JSON array of CompInfoItem, matching fields by name.
				String json=Parser.parse(response);
				list = JSON.parseArray(json, CompInfoItem.class);
				System.out.println(json);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});
	}
	
	protected void paint(List<CompInfoItem> list) {
		// Each call builds a new adapter that holds the given list reference, not a copy.
		adapter=new MyBaseAdapter(this, list);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				// Position list.size() is the blank footer, so taps on it are ignored; every other
				// position maps to a row.
				if (pos!=list.size()) {
					CompInfoItem compInfoItem=(CompInfoItem) adapter.getItemAtPosition(pos);
					jump(compInfoItem,pos);
				}
			}
		});
	}
	
	private void jump(CompInfoItem item,int pos) {
		Intent intent=new Intent(this,CompFriendInfoActivity.class);
		String json=JSON.toJSONString(item);
		intent.putExtra("json", json);
		startActivity(intent);
	}
	
	/**
	 * The department header on a row shows only when its department differs from the row before.
	 * Rows must therefore arrive grouped by department for each department to get a single header.
	 */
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
			// Example: departments [Sales, Sales, HR] show headers on rows 0 and 2 only, because
			// row 1 matches row 0 after trimming. Both branches set visibility because a recycled
			// view keeps the state of its last row.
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
			// With a non-empty url, Picasso loads the photo, cropped to 200x200, and falls back to
			// the gendered default on error. Without a url the default is set directly. Any sex
			// other than "男" gets the female images.
			if (item.url!=null&&item.url.length()>0) {
				Picasso.with(mContext).load(item.url).error(item.sex.equals("男")?R.drawable.man:R.drawable.woman).resize(200, 200).centerCrop().into(vh.mFImg);
			}else {
				if (item.sex.equals("男")) {
					vh.mFImg.setImageResource(R.drawable.man);
				}else {
					vh.mFImg.setImageResource(R.drawable.woman);
				}
			}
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
	 * Field names must match the keys of the service's JSON objects, since fastjson binds by name.
	 * The same shape is serialized again for the detail screen.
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
