/*
 * Shows one pending expense claim with its bill lines and its earlier approval steps, and lets the
 * approver pass or reject it. The claim arrives as JSON in the "json" extra. initDate parses it
 * first because the header text and both requests use its fields, notably pkvl. Load fetches the
 * bill lines into a list nested in the header, and BaoXiaoLoad fetches the approval history into
 * the main list; each builds a fresh adapter on success. PassNote and NoPassNote post the typed
 * opinion; a result of "1" broadcasts the refresh action so the waiting list reloads, then the
 * screen closes.
 */
package com.example.mi.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class WaitBaoXiaoApproverCountActivity extends Base implements
		View.OnClickListener {
	private ListView mList;
	private ListView mList1;
	private EditText mNote;
	private Button mYes;
	private Button mNo;
	private TextView mName;
	private TextView mTime;
	private TextView mMoney;
	/**
	 * This default instance is replaced in initDate before any of its fields are read.
	 */
	WaitApproverBaoxiaoFragment.WaiChuItem item = new WaitApproverBaoxiaoFragment.WaiChuItem();
	/**
	 * One bill line returned by Load; it is serialised to JSON again to open
	 * CheckBillInfoActivity.
	 */
	public static class Item {
		public String type;
		public String pay;
		public String date;
		public String addr;
		public String note;
		public String id;
		public String name;
	}

	public static class BaoXiaoItem {
		public String sdate;
		public String name;
		public String edate;
		public String pay;
		public String date;
		public String pkvl;
	}

	/**
	 * One approval record returned by BaoXiaoLoad; res decides the colour of the result text, and
	 * an empty opinion hides the note row.
	 */
	public static class BaoXiao {
		public String name;
		public String opinion;
		public String res;
		public String rng;
		public String atime;
	}

	List<BaoXiao> wlist;
	List<Item> wlist2;
	WaiChuAdapter waichuAdapter;
	WaiChuAdapter1 waichuAdapter1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		initView();
		// Load and BaoXiaoLoad run at the same time and their callbacks may arrive in either
		// order; each one touches only its own list and adapter.
		Load();
	    BaoXiaoLoad();
	}

	private void initDate() {
		String json = getIntent().getStringExtra("json");
		item = JSON.parseObject(json,
				WaitApproverBaoxiaoFragment.WaiChuItem.class);
	}

	private void initView() {
		mList = (ListView) findViewById(R.id.wait_xiujia_count_list);
		View headerView = getLayoutInflater().inflate(
				R.layout.wait_baoxiao_approve_count, null);
		mList1 = (ListView) headerView.findViewById(R.id.wait_xiujia_count_list1);
		mName = (TextView) headerView.findViewById(R.id.wait_xiujia_count_name);
		mTime = (TextView) headerView.findViewById(R.id.wait_xiujia_count_time);
		mMoney = (TextView) headerView
				.findViewById(R.id.wait_xiujia_count_money);
		mName.setText(item.name);
		mTime.setText(item.date);
		mMoney.setText(item.pay);
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mList.addHeaderView(headerView);	
		View footview = getLayoutInflater().inflate(
				R.layout.wait_xiujia_approve_count_foot, null);
		mList.addFooterView(footview);
		// waichuAdapter is still null at this point; paint sets the real adapter once the history
		// arrives.
		mList.setAdapter(waichuAdapter);
		mNote = (EditText) findViewById(R.id.wait_xiujia_count_note);
		mNo = (Button) findViewById(R.id.wait_xiujia_count_no_pass);
		mYes = (Button) findViewById(R.id.wait_xiujia_count_yes_pass);
		mNo.setOnClickListener(this);
		mYes.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.wait_xiujia_count_no_pass:
			NoPassNote();
			break;
		case R.id.wait_xiujia_count_yes_pass:
			PassNote();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks connectivity, then requires a non-empty opinion before posting; the employee id
	 * stored in preferences is sent as approver.
	 */
	private void NoPassNote() {
		if (!CheckNetworkConnectState.isNetworkConnected(this)) {
			toast("未连接网络,请检查！");
		} else {
			String root = "https://api.service.example/axis2/services/";
			String opinion = mNote.getText().toString();
			if (TextUtils.isEmpty(opinion)) {
				toast("请输入审批意见！");
			} else {
				String stfid = Pref.getString(this, "HRMEMPID", null);
				AsyncHttpClient client = new AsyncHttpClient();
				final String url = root + "HRM_HandleBills/invalid";
				RequestParams params = new RequestParams();
				params.put("pkvl", item.pkvl);
				params.put("approver", stfid);
				params.put("opinion", opinion);
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						String json = Parser.parse(content);
						Response r = JSON.parseObject(json, Response.class);
						// Only result "1" counts as success; the broadcast reaches the
						// waiting-list fragment's receiver, which reloads that list while this
						// screen finishes.
						if (r.result.equals("1")) {
							toast("审批成功！");
							Intent intent = new Intent();
							intent.setAction("action.refreshBaoXiao");
							sendBroadcast(intent);
							finish();
						} else {
							toast("审批失败！");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						toast("审批失败！");
					}
				});
			}

		}
	}

	/**
	 * Same flow as NoPassNote, but it posts to the approve endpoint.
	 */
	private void PassNote() {
		if (!CheckNetworkConnectState.isNetworkConnected(this)) {
			toast("未连接网络,请检查！");
		} else {
			String root = "https://api.service.example/axis2/services/";
			String opinion = mNote.getText().toString();
			if (TextUtils.isEmpty(opinion)) {
				toast("请输入审批意见！");
			} else {
				String stfid = Pref.getString(this, "HRMEMPID", null);
				AsyncHttpClient client = new AsyncHttpClient();
				final String url = root + "HRM_HandleBills/approve";
				RequestParams params = new RequestParams();
				params.put("pkvl", item.pkvl);
				params.put("approver", stfid);
				params.put("opinion", opinion);
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						String json = Parser.parse(content);
						Response r = JSON.parseObject(json, Response.class);
						if (r.result.equals("1")) {
							toast("审批成功！");
							Intent intent = new Intent();
							intent.setAction("action.refreshBaoXiao");
							sendBroadcast(intent);
							finish();
						} else {
							toast("审批失败！");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						toast("审批失败！");
					}
				});
			}

		}
	}

	private void Load() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String root = "http://api.service.example/axis2/services/";
		final String url = root + Const.MBQ_BXD_APPROVE_INFO;
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				wlist2 = JSON.parseArray(json, Item.class);
				// The height is 51 dp per bill line, converted to pixels; for example, 3 lines
				// give 153 dp. This lets the list nested in the header show every row without
				// scrolling inside the outer list.
				int height = AutoInsertLab.dip2px(WaitBaoXiaoApproverCountActivity.this, wlist2.size() * 51);
				LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) mList1.getLayoutParams();
				// When layout params already exist, their height is changed in place on the view's
				// own params object.
				if(parms == null){
					parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				} else {
					parms.height = height;
				}
				
				paint2(wlist2);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});

	}

	private void BaoXiaoLoad() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String root = "http://api.service.example/axis2/services/";
		final String url = root + Const.MBQ_BXD_APPROVE;
		RequestParams params = new RequestParams();
		params.put("pkvl", item.pkvl);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String json = Parser.parse(content);
				wlist = JSON.parseArray(json, BaoXiao.class);
				paint(wlist);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取后台系统数据");
			}
		});

	}

	private void paint(List<BaoXiao> wlist) {
		// Each response builds a new adapter instead of updating the previous one.
		waichuAdapter = new WaiChuAdapter(this, wlist);
		mList.setAdapter(waichuAdapter);
	}

	private void paint2(List<Item> wlist2) {
		waichuAdapter1 = new WaiChuAdapter1(this, wlist2);
		mList1.setAdapter(waichuAdapter1);
	}

	private static class ViewHolder {
		TextView Tname;
		TextView Tdate;
		TextView Tpass;
		TextView Tnote;
		LinearLayout ll;
		View viewline;
	}

	public class WaiChuAdapter extends BaseAdapter {
		Context mContext;
		List<BaoXiao> data;

		WaiChuAdapter(Context context, List<BaoXiao> list) {
			this.mContext = context;
			this.data = list;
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
			BaoXiao item = (BaoXiao) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wait_xiujia_approve_poss_list_item, null);
				vh.Tname = (TextView) convertView.findViewById(R.id.wait_name);
				vh.Tdate = (TextView) convertView.findViewById(R.id.wait_date);
				vh.Tpass = (TextView) convertView.findViewById(R.id.wait_pass);
				vh.Tnote = (TextView) convertView.findViewById(R.id.wait_note);
				vh.viewline = convertView.findViewById(R.id.wait_line);
				vh.ll = (LinearLayout) convertView
						.findViewById(R.id.wait_layout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.Tname.setText(item.name);
			vh.Tdate.setText(item.atime);
			// Only the exact rejection text turns orange; any other result value, whatever its
			// wording, is shown in green.
			if (item.res.equals("不通过")) {
				vh.Tpass.setText(item.res);
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.orange));
			} else {
				vh.Tpass.setTextColor(mContext.getResources().getColor(R.color.green));
				vh.Tpass.setText(item.res);
			}
			vh.Tnote.setText(item.opinion);
			// opinion must be non-null. An empty opinion hides the whole note layout, so a
			// recycled row depends on the VISIBLE branch to show it again.
			if (item.opinion.equals("")) {
				vh.ll.setVisibility(View.GONE);
			} else {
				vh.ll.setVisibility(View.VISIBLE);
				vh.Tnote.setText(item.opinion);
				vh.viewline.setBackgroundColor(getResources().getColor(
						R.color.work_gridview_line));
			}
			return convertView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	private class ViewHolder1 {
		TextView wName;
		TextView wTime;
		TextView wDate;
		ImageView img_turn;
	}

	public class WaiChuAdapter1 extends BaseAdapter {
		Context mContext;
		List<Item> data;

		WaiChuAdapter1(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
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
			final Item item = (Item) getItem(position);
			ViewHolder1 vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.wait_approver_baoxiao_item, null);
				vh = new ViewHolder1();
				vh.wName = (TextView) convertView.findViewById(R.id.wait_xiujia_name);
				vh.wTime = (TextView) convertView.findViewById(R.id.wait_xiujia_time);
				vh.wDate = (TextView) convertView.findViewById(R.id.wait_xiujia_date);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder1) convertView.getTag();
			}
			vh.wName.setText(item.type);
			vh.wTime.setText(item.pay);
			// Follows the same three-part date rule as the waiting list: x-y-z shows as x年y月z日,
			// and fewer parts throw.
			String[] time = item.date.split("-");
			vh.wDate.setText(time[0] + "年" + time[1] + "月" + time[2]
					+ "日");
			// The listener is set again on every bind, so a recycled row always opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(
							WaitBaoXiaoApproverCountActivity.this, CheckBillInfoActivity.class);
					String json = JSON.toJSONString(item);
					intent.putExtra("json", json);
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
	}

	/**
	 * These overrides give Base the screen title, the content layout resource and the title flag.
	 */
	@Override
	protected String getTitleText() {
		return "待审批报销";
	}

	@Override
	protected int getLayout() {
		return R.layout.wait_xiujia_approve_pass_list;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
