/*
 * Shows the signed-in staff member's saved job postings in a list. On create it binds the views,
 * then posts a check request with the stored company code and staff id. Only when that reply's
 * result is "1" does it fetch the saved jobs and build the adapter; otherwise it shows a panel
 * that opens one of two search screens. Tapping a row records pixel positions from that row and
 * opens the detail screen for a result, and any return from that screen reruns the check and
 * reload. A long press asks for confirmation, posts a removal, and on success drops the row from
 * the shared list.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MyPositionOfActivity extends Base {
	private ListView mLV;
	private LinearLayout mLL;
	/**
	 * Last list parsed from the server. The adapter holds this same reference and del removes from
	 * it in place, so a row index from getView addresses both.
	 */
	private List<Posttion_Item> list;
	FragmentTalkAdapter adapter;
	/**
	 * Request code for the detail screen; onActivityResult reloads whenever a result arrives under
	 * this code.
	 */
	public final static int REQ_CODE_CANCEL_COLLECT = 100;
	/**
	 * Window pixel positions taken from the tapped row just before jump and forwarded as extras;
	 * they only describe the most recent tap.
	 */
	private int nameX;
	private int nameY;
	private int LLX;
	private int LLY;
	private int PayX;
	private int PayY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before Isload because the response callbacks use mLL and mLV.
		initView();
		Isload();
	}

	private void Isload() {
		// 访问服务器
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.CK_MBQ_FIND;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		params.put("typ", "4");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				data = Parser.parse(data);
				Response response = JSON.parseObject(data, Response.class);
				// Any result other than "1", including a null result, takes the else branch and
				// shows the panel.
				if ("1".equals(response.result)) {
					load();
					mLL.setVisibility(View.GONE);
				} else {
					mLL.setVisibility(View.VISIBLE);
					mLL.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// A stored flag of "0" opens FindWorkActivity01; any other or absent
							// value opens FindWorkActivity. This screen finishes in both cases.
							String hrmcheck = Pref.getString(MyPositionOfActivity.this, "HRMCHECK", null);
							if("0".equals(hrmcheck)) {
								Intent intent = new Intent(MyPositionOfActivity.this, FindWorkActivity01.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent(MyPositionOfActivity.this, FindWorkActivity.class);
								startActivity(intent);
							}
							finish();
						}
					});
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
		
	}

	/**
	 * Fetches the saved jobs as a JSON array; paint builds a new adapter each time, so a reload
	 * replaces every row.
	 */
	private void load() {
		// 访问服务器
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.LOAD_JOBCOLLC;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				data = Parser.parse(data);
				
				list = JSON.parseArray(data, Posttion_Item.class);
				paint(list);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}

	private void paint(List<Posttion_Item> list) {
		adapter = new FragmentTalkAdapter(this, list);
		mLV.setAdapter(adapter);
	}
	
	@Override
	protected int getLayout() { return R.layout.my_position_of_activity; }
	@Override
	protected String getTitleText() { return "我的收藏职位"; }
	@Override
	protected boolean needTitle() { return true; }
	private void initView(){
		mLL = (LinearLayout) findViewById(R.id.friend_validate_LL);
		mLV = (ListView) findViewById(R.id.xListView);
	}
	
	
	
	
	/**
	 * Row views are recycled through a ViewHolder, so every holder field is set again on each
	 * bind.
	 */
	public class FragmentTalkAdapter extends BaseAdapter implements View.OnClickListener{

		Context mContext;
		List<Posttion_Item> data;

		FragmentTalkAdapter(Context context, List<Posttion_Item> list) {
			mContext = context;
			data = list;
		}
		/**
		 * Swaps the backing list and redraws; del passes the same list after removing an entry
		 * from it.
		 */
		public void update(List<Posttion_Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() { return data.size(); }

		@Override
		public Object getItem(int position) { return data.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Held as finals so the click and long-press listeners below act on this row's item
			// and index.
			final Posttion_Item	titem = (Posttion_Item) getItem(index);
			final int i = index;
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.findwork_item, null);
				vh = new ViewHolder();
				vh.TxtName = (TextView) convertView.findViewById(R.id.findwork_item_post);
				vh.TxtRtime = (TextView) convertView.findViewById(R.id.findwork_item_time);
				vh.TxtPay = (TextView) convertView.findViewById(R.id.findwork_item_sal);
				vh.TxtJobexp = (TextView) convertView.findViewById(R.id.findwork_item_ex);
				vh.TxtEdu = (TextView) convertView.findViewById(R.id.findwork_item_edu);
				vh.TxtSex = (TextView) convertView.findViewById(R.id.findwork_item_sex);  // 性别
				vh.TxtAge = (TextView) convertView.findViewById(R.id.findwork_item_age);  // 年龄
				vh.TxtRzcomp = (TextView) convertView.findViewById(R.id.findwork_item_entry);
				vh.TxtTjPay = (TextView) convertView.findViewById(R.id.findwork_item_rewardsal);
				vh.TxtStype = (TextView) convertView.findViewById(R.id.findwork_item_type);
				vh.TxtSalType = (TextView) convertView.findViewById(R.id.findwork_item_sal_type);
				vh.LLPosiLab = (LinearLayout) convertView.findViewById(R.id.findwork_lab_ll);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.TxtName.setText(titem.name);
			vh.TxtRtime.setText(titem.rtime);
			// Pay ranges arrive with "@" between bounds and are shown with a dash, e.g.
			// "3000@5000" becomes "3000-5000".
			vh.TxtPay.setText(titem.pay.replace("@", "-"));
			// 特色标签
			vh.LLPosiLab.removeAllViews();
			if(titem.allow != null && titem.allow.trim().length() > 0) {
				int layout = R.layout.position_lable;
				AutoInsertLab.getPosiLable(MyPositionOfActivity.this, vh.LLPosiLab,titem.allow,layout);
			}
			// 经验
			if (titem.jobexp.equals("不限")) {
				vh.TxtJobexp.setText("经验" + titem.jobexp);
			} else {
				vh.TxtJobexp.setText(titem.jobexp);
			}
			// 学历
			if (titem.edu.equals("不限")) {
				vh.TxtEdu.setText("学历" + titem.edu);
			} else {
				vh.TxtEdu.setText(titem.edu);
			}
			vh.TxtStype.setText(titem.style);
			// 元
			if ("月薪".equals(titem.style)) {
				vh.TxtSalType.setText("元/月");
			} else if ("日薪".equals(titem.style)) {
				vh.TxtSalType.setText("元/日");
			} else if ("时薪".equals(titem.style)) {
				vh.TxtSalType.setText("元/小时");
			} else if ("年薪".equals(titem.style)) {
				vh.TxtSalType.setText("元/年");
			} else {
				vh.TxtSalType.setText("元/月");
			}
			// 性别
			if (titem.sex.equals("不限")) {
				vh.TxtSex.setText("性别不限");
			} else {
				vh.TxtSex.setText(titem.sex);
			}
			// 年龄
			if ((titem.age).equals("不限") || (titem.age).equals("")) {
				vh.TxtAge.setText("年龄不限");
			} else {
				vh.TxtAge.setText(titem.age.replace("@", "-") + "岁");
			}
			vh.TxtRzcomp.setText(titem.rzcomp);
			// Removes every ".00" in the reward text, e.g. "200.00" becomes "200".
			vh.TxtTjPay.setText(titem.tjpay.replace(".00", ""));
			// 点击列表工作详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions are in window space: the row's top inside the list, plus the
					// list's top, plus the status bar height, with dp offsets converted to pixels.
					int recStateH = AutoInsertLab.getStateHeight(MyPositionOfActivity.this);
					nameX = AutoInsertLab.dip2px(MyPositionOfActivity.this, 10.0F);
					nameY = AutoInsertLab.dip2px(MyPositionOfActivity.this, 10.0F)+ (v.getTop()+mLV.getTop())+recStateH;
					// PayX is the left edge of ll1's parent, LLX adds the yuan view's left to it,
					// and PayY maps ll1's bottom into the same space as nameY.
					PayX = ((View) v.findViewById(R.id.ll1).getParent()).getLeft();
					PayY = (v.findViewById(R.id.ll1).getBottom()+v.getTop())+mLV.getTop()+recStateH;
					LLX = PayX+v.findViewById(R.id.yuan).getLeft();
					LLY = AutoInsertLab.dip2px(MyPositionOfActivity.this, 15.0F)+(v.getTop()+ mLV.getTop())+recStateH;
					System.out.println("++++++++payx:"+PayX+";payy:"+PayY);
					jump(titem);
				}
			});
			// 长按取消收藏
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Returning true consumes the long press so the row's click listener does not
					// also run.
					delMyPosition(titem,i);
					return true;
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Flat record whose public fields match the JSON keys of each saved job; fastjson fills them
	 * by name, and jump serializes the same shape.
	 */
	public static class Posttion_Item {
		public String id;			// 编号
		public String rcid;
		public String compid;
		public String note;
		public String name;
		public String rtime;
		public String edu;
		public String jobexp;
		public String pay;
		public String tjpay;
		public String sex;
		public String age;
		public String person;
		public String intime;
		public String allow;
		public String week;
		public String style;
		public String workloc;
		public String zpcomp;
		public String zpxy;
		public String jobid;
		public String rzcomp;
		public String img;
	}
	
	private static class ViewHolder {
		TextView TxtName;
		TextView TxtRtime;
		TextView TxtPay;
		TextView TxtJobexp;
		TextView TxtEdu;
		TextView TxtSex;
		TextView TxtAge;
		TextView TxtRzcomp;
		TextView TxtTjPay;
		TextView TxtStype;
		TextView TxtSalType;
		LinearLayout LLPosiLab;
	}

	/**
	 * 删除收藏
	 */
	private void delMyPosition(final Posttion_Item titem,final int position) {
		// Both buttons close the dialog; only OK goes on to the server removal.
		View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
		((TextView)view.findViewById(R.id.dialog_content)).setText("确定取消收藏？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				del(titem,position);
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void del(Posttion_Item titem,final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		String root = Pref.getString(this, "ROOT", null);
		String url = root + Const.DEL_JOBCOLLC;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode",comp);
		params.put("stfid",stfid);
		params.put("typ","IN");
		// The removal is keyed by the item's id together with the stored company code and staff
		// id.
		params.put("id",titem.id);
		// 发送请求
		client.post(url,params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String data) {
				data = Parser.parse(data);
				// 取消收藏成功后刷新列表
				Response response = JSON.parseObject(data, Response.class);
				// On result "1" the entry at the captured position is removed from the shared list
				// and the adapter redraws, without fetching the list again.
				if ("1".equals(response.result)) {
						list.remove(position);
						adapter.update(list);
						toast("已取消收藏");
				}else{
					toast("取消收藏失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}
	/**
	 * 跳转到详情界面
	 * @param itemlist		我收藏的岗位
	 */
	private void jump(Posttion_Item itemlist) {
		// The item is serialized to JSON and parsed back into a new object; the JSON string goes
		// out as the json extra, while id, reward and name are read from the parsed object.
		Intent intent = new Intent(this,MyCollectionPositionInfoActivity.class);
		String json = JSON.toJSONString(itemlist);
		Posttion_Item Item = JSON.parseObject(json, Posttion_Item.class);
		intent.putExtra("json", json);
		intent.putExtra("workId", Item.id);
		intent.putExtra("msg", Item.tjpay);
		intent.putExtra("title", Item.name);
		// Pixel positions recorded by the most recent row click.
		intent.putExtra("nameX", nameX);
		intent.putExtra("nameY", nameY);
		intent.putExtra("llX", LLX);
		intent.putExtra("llY", LLY);
		intent.putExtra("payX", PayX);
		intent.putExtra("payY", PayY);
		startActivityForResult(intent, REQ_CODE_CANCEL_COLLECT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any return under this request code, whatever the result code, binds the views again and
		// reruns the check and reload, so removals made on the detail screen show up here.
		switch (requestCode) {
		case REQ_CODE_CANCEL_COLLECT:
			initView();
			Isload();
			break;
		}
	}
}
