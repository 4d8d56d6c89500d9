/*
 * Fetches a company staff list from a backend service and shows it grouped under department
 * headers. Typing in the search box scrolls to the first matching name, and tapping a row returns
 * that entry to the caller as the activity result. onCreate builds the views first, then load()
 * posts the request. On success the parsed array is stored in the field list and handed to
 * paint(), which installs the adapter and the row click handler. The text watcher searches that
 * same field, so a search typed before the response arrives only scrolls to position 0.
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

public class SelectFZRActivity extends Base implements View.OnClickListener {

	private EditText mET;
	private ImageView mImg;
	private LinearLayout mLL;
	private ListView mListView;
	private List<CompInfoItem> list;
	private MyBaseAdapter adapter;
	
	/**
	 * Shows the clear icon while the box holds text and hides it when the box is emptied, so
	 * clearing through the icon also hides the icon.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() != 0) {
				mImg.setVisibility(View.VISIBLE);
				//监听mET输入，并与数组list做对比
				int i = 0;
				// Linear scan that stops at the first name containing the typed text, e.g. names
				// [Ann, Bob, Bo] with "Bo" gives i = 1. With no match, i ends at list.size(), the
				// footer's position, so the list scrolls to its bottom.
				while(list != null && i < list.size()) {
					if(!list.get(i).name.contains(s))
						i++;
					else
						break;
				}
				mListView.setSelection(i);
			} else {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		load();

	}

	private void initView() {

		mET = (EditText) findViewById(R.id.comp_addressbook_ET);
		mET.addTextChangedListener(mTextwatcher);
		mImg = (ImageView) findViewById(R.id.comp_addressbook_Img);
		mImg.setOnClickListener(this);

		mLL = (LinearLayout) findViewById(R.id.comp_addressbook_LL);
		// The row is hidden here and no click listener is set on it in this code.
		mLL.setVisibility(View.GONE);
		
		mListView = (ListView) findViewById(R.id.listview);
		//设置listview低端留白
		View view = new View(this);
		AbsListView.LayoutParams parms = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 40);
		view.setLayoutParams(parms);
		mListView.addFooterView(view);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.comp_addressbook_LL:
			i.setClass(SelectFZRActivity.this, CompInfoActivity.class);
			startActivity(i);
			break;

		case R.id.comp_addressbook_Img:
			mET.setText("");
			break;

		default:
			break;
		}
	}


	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.app-backend.example/axis2/services/";
		String url = root + Const.HRM_COMPADDRESSBOOK_IMFO;
		RequestParams p = new RequestParams();
		// compid comes from the HRMCOMP preference, null if unset. dptid is always "0".
		String comp = Pref.getString(this, "HRMCOMP", null);
		p.put("compid", comp);
		p.put("dptid", "0");
		client.post(url, p, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String resp) {
				// Parser.parse turns the raw response into the JSON text that fastjson reads as an
				// array of CompInfoItem. The result replaces the field the text watcher searches.
				String json = Parser.parse(resp);
				list = JSON.parseArray(json, CompInfoItem.class);
				System.out.println(json);
				paint(list);
			}

			@Override
			public void onFailure(Throwable t, String s) {
				toast("未获取后台系统数据");
			}

		});
	}

	/**
	 * The parameter list shadows the field of the same name, so the click handler checks against
	 * the list that was painted.
	 */
	protected void paint(final List<CompInfoItem> list) {
		adapter = new MyBaseAdapter(SelectFZRActivity.this, list);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The position equal to list.size() is the footer view, which has no CompInfoItem
				// behind it.
				if(pos != list.size()){
					CompInfoItem t = (CompInfoItem)parent.getItemAtPosition(pos);
					jump(t,pos);
				}
			}
		});
	}

	/*
	 * 传递数据
	 */
	private void jump(CompInfoItem t,int pos) {
		// The whole item goes back as fastjson text under "json", and its name separately under
		// "name". finish() then returns RESULT_OK to whoever started this screen for a result.
		Intent i = new Intent();
		String s = JSON.toJSONString(t);
		i.putExtra("json", s);
		i.putExtra("name", t.name);
		setResult(RESULT_OK,i);
		finish();
	}

	public class MyBaseAdapter extends BaseAdapter {

		Context mContext;
		List<CompInfoItem> data;

		MyBaseAdapter(Context context, List<CompInfoItem> list) {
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

		/**
		 * Rows are recycled: a new row is inflated only when convertView is null, and its child
		 * views are cached in a ViewHolder stored as the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			CompInfoItem t = (CompInfoItem) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comp_addressbook_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.mFImg = (ImageView) convertView
						.findViewById(R.id.friends_img_top);
				mViewHolder.mSex = (ImageView) convertView.findViewById(R.id.friends_img_sen);
				mViewHolder.mPhone = (TextView) convertView.findViewById(R.id.friends_text_phone);
				// The phone field is hidden on every new row, so no phone number is shown.
				mViewHolder.mPhone.setVisibility(View.GONE);
				mViewHolder.mTName = (TextView) convertView.findViewById(R.id.friends_text_name);
				mViewHolder.tv_log = (TextView) convertView.findViewById(R.id.feiends_AZ);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// ===================处理AZ===========================

			String catalog = t.dept.trim();
			// A department header appears on row 0 and on any row whose trimmed dept differs from
			// the previous row's. For example, depts [Sales, Sales, HR] put headers on rows 0 and
			// 2. The list order from the server therefore decides grouping: a department split
			// into separate runs gets a header at each run.
			if (position == 0) {
				mViewHolder.tv_log.setVisibility(View.VISIBLE);
				mViewHolder.tv_log.setText(catalog);
			} else {
				CompInfoItem preItem = data.get(position - 1);
				String preCatalog = preItem.dept.trim();
				if (catalog.equals(preCatalog)) {
					mViewHolder.tv_log.setVisibility(View.GONE);
				} else {
					mViewHolder.tv_log.setVisibility(View.VISIBLE);
					mViewHolder.tv_log.setText(catalog);
				}
			}

			// =================处理头像===============================

			Picasso.with(mContext).load(t.url != null && t.url.length() > 0 ? t.url : null)
					.error(t.sex.equals("男") ? R.drawable.man : R.drawable.woman).resize(200, 200).centerCrop().into(mViewHolder.mFImg);

			// With a non-empty url, Picasso loads a 200x200 centre-cropped avatar and falls back
			// to the sex-based drawable on error. Otherwise the drawable is set directly.
			if (t.url != null && t.url.length() > 0) {
				Picasso.with(mContext)
						.load(t.url)
						.error(t.sex.equals("男") ? R.drawable.man
								: R.drawable.woman).resize(200, 200).centerCrop()
						.into(mViewHolder.mFImg);
			} else {
				if (t.sex.equals("男"))
					mViewHolder.mFImg.setImageResource(R.drawable.man);
				else
					mViewHolder.mFImg.setImageResource(R.drawable.woman);
			}
			// Any sex value other than the one literal checked here gets the woman icon.
			if (t.sex.equals("男"))
				mViewHolder.mSex.setImageResource(R.drawable.man_logo);
			else
				mViewHolder.mSex.setImageResource(R.drawable.woman_logo);

			mViewHolder.mTName.setText(t.name);

			return convertView;
		}

	}

	private static class ViewHolder {

		ImageView mFImg, mSex;
		TextView mPhone, mTName, tv_log;

	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "选择负责人";
	}

	@Override
	protected int getLayout() {
		return R.layout.comp_addressbook;
	}

	/**
	 * Plain data holder that fastjson fills by matching its public field names, then serializes
	 * back for the result in jump().
	 */
	public static class CompInfoItem {
		public String id;
		public String dept;
		public String name;
		public String sex;
		public String phone;
		public String post;
		public String url;
		public String email;
	}

}
