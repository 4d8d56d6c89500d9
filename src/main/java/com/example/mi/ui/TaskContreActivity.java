/*
 * Shows the current employee's task list, fetched from the server and filtered by three fields
 * (type, state and color) that are sent with every request. onCreate binds the views, then calls
 * load(), which posts the filters, parses the reply into Item objects and hands them to paint(),
 * which installs a fresh MyListAdapter. The type and state pickers are dialogs built by DialogBox.
 * The color picker and the new-task screen are separate activities whose OK results come back
 * through onActivityResult. Every one of these paths ends by calling load() again. The adapter
 * marks overdue rows by calling judgeDate() and then Day(), which share the nowDate and endDate
 * fields, so that call order matters.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TaskContreActivity extends Base implements OnClickListener {
	private ListView mLV;
	private LinearLayout mLL01;
	private LinearLayout mLL02;
	private LinearLayout mLL03;
	private LinearLayout mLL04;
	private TextView mTxt01;
	private TextView mTxt02;
	private TextView mTxt03;
	private ImageView mImg01;
	private ImageView mImg02;
	private ImageView mImg03;
	private ImageView mImg;
	/**
	 * Holds the raw result of the latest successful load; it is replaced as a whole rather than
	 * edited in place.
	 */
	private List list = new ArrayList();
	MyListAdapter adapter;

	/**
	 * These three filters go out with every load(); the dialogs and the color screen change them
	 * and then reload.
	 */
	String state = "0";// 0进行 1完成 2终止
	String type = "0";// 0参与 1负责 2分配
	String color = "100";// 颜色0:无颜色 1:紫色 2:蓝色 3:黄色 4:绿色 5:红色;100:全部

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		load();
	}

	/**
	 * Each call builds a new client and posts compid and stfid from preferences plus the current
	 * state, color and type filters; the reply arrives asynchronously and is handled in the
	 * callbacks below.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		String ROOT = Pref.getString(this, "ROOT", null);
		String url = ROOT + Const.LOAD_TASK_LIST;
		RequestParams params = new RequestParams();
		String comp = Pref.getString(this, "HRMCOMP", null);
		String stfid = Pref.getString(this, "HRMEMPID", null);
		params.put("compid", comp);
		params.put("stfid", stfid);
		params.put("state", state);
		params.put("color", color);
		params.put("type", type);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// The body passes through Parser.parse before fastjson maps the array onto Item's
				// public fields by name.
				response = Parser.parse(response);
				list = JSON.parseArray(response, Item.class);
				paint(list);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure the list already shown is left as it was and only a toast appears.
				toast("未获取后台系统数据");
			}
		});

	}

	/**
	 * The four LinearLayouts form the filter and action bar; all of them send clicks to this
	 * activity's onClick.
	 */
	private void initView() {
		mLV = (ListView) findViewById(R.id.task_contre_LV);
		mLL01 = (LinearLayout) findViewById(R.id.task_contre_LL01);
		mLL02 = (LinearLayout) findViewById(R.id.task_contre_LL02);
		mLL03 = (LinearLayout) findViewById(R.id.task_contre_LL03);
		mLL04 = (LinearLayout) findViewById(R.id.task_contre_LL04);
		mLL01.setOnClickListener(this);
		mLL02.setOnClickListener(this);
		mLL03.setOnClickListener(this);
		mLL04.setOnClickListener(this);
		mTxt01 = (TextView) findViewById(R.id.task_contre_Txt01);
		mTxt02 = (TextView) findViewById(R.id.task_contre_Txt02);
		mTxt03 = (TextView) findViewById(R.id.task_contre_Txt03);
		mImg01 = (ImageView) findViewById(R.id.task_contre_Img01);
		mImg02 = (ImageView) findViewById(R.id.task_contre_Img02);
		mImg03 = (ImageView) findViewById(R.id.task_contre_Img03);
		mImg = (ImageView) findViewById(R.id.task_contre_Img);
	}

	/**
	 * A new adapter is built for each result rather than calling update() on the old one.
	 */
	protected void paint(List<Item> list) {
		adapter = new MyListAdapter(this, list);
		mLV.setAdapter(adapter);
	}

	
	/**
	 * Set by judgeDate and read by Day(), these carry one row's due date and today's date between
	 * the two calls.
	 */
	String nowDate;// 当前时间
	String endDate;// 终点时间
	// 判断传进来的时间是否小于当前时间
	private boolean judgeDate(String time) {
		// Expects time as yyyy-MM-dd; a value without three numeric dash-separated parts throws
		// from the array index or parseInt.
		endDate = time;
		
		Calendar c1 = Calendar.getInstance();// "结束日期"

		// set(year, month, day) changes only the date fields, so both calendars keep the time of
		// day captured by getInstance().
		Calendar c2 = Calendar.getInstance();// 当前系统时间
		// Calendar 的月份从 0 开始
		c1.set(Integer.parseInt(time.split("-")[0]),
				Integer.parseInt(time.split("-")[1]) - 1,
				Integer.parseInt(time.split("-")[2]));

		SimpleDateFormat sdfStopTime = new SimpleDateFormat("yyyy-MM-dd",
				Locale.ENGLISH);// 获取现在的时间
		nowDate = sdfStopTime.format(new java.util.Date(System
				.currentTimeMillis())).toString();
		c2.set(Integer.parseInt(nowDate.split("-")[0]),
				Integer.parseInt(nowDate.split("-")[1]) - 1,
				Integer.parseInt(nowDate.split("-")[2]));

		// Once c1.before(c2) holds, the first clause adds nothing. The result is true when the
		// due-date calendar is earlier than today's: a due date of yesterday gives true, and one
		// of tomorrow gives false.
		if (!c1.after(c2) && c1.before(c2)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns whole days from endDate to nowDate, both parsed at midnight, so judgeDate must have
	 * run for the same row first. For example, a due date three days ago gives 3; the integer
	 * division truncates any remainder.
	 */
	private int Day() {
		String startTime = endDate;
		String endTime = nowDate;

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Date date1 = null;
		Date date2 = null;
		try {
			date1 = simpleDateFormat.parse(startTime);
			date2 = simpleDateFormat.parse(endTime);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// 1000 * 3600 * 24 is 86,400,000 ms per day, which fits in an int.
		int dayCount = (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24));// 从间隔毫秒变成间隔天数
		return dayCount;
	}

	/**
	 * Passes the whole row as a JSON string extra; request code 803 makes onActivityResult reload
	 * when that screen returns OK.
	 */
	private void jump(Item itemlist) {
		Intent intent = new Intent(this, TaskInfoActivity.class);
		String itemlists = JSON.toJSONString(itemlist);
		intent.putExtra("json", itemlists);
		startActivityForResult(intent, 803);
	}

	/**
	 * A flag of 1 edits the type filter and mTxt01; any other flag edits the state filter and
	 * mTxt02. The three labels map in order to filter values 0, 1 and 2. Each choice closes the
	 * dialog and reloads, while Txt04 or a tap on the dialog's root view only closes it.
	 */
	private void DialogBox(final int flag, final String label01,
			String label02, String label03) {
		View view = View.inflate(this, R.layout.task_contre_dialog, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.task_contre_dialog_Txt01);
		TextView Txt02 = (TextView) view.findViewById(R.id.task_contre_dialog_Txt02);
		TextView Txt03 = (TextView) view.findViewById(R.id.task_contre_dialog_Txt03);
		TextView Txt04 = (TextView) view.findViewById(R.id.task_contre_dialog_Txt04);
		Txt01.setText(label01);
		Txt02.setText(label02);
		Txt03.setText(label03);
		final Dialog dialog1 = new Dialog(this, R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == flag) {
					TaskContreActivity.this.mTxt01.setText(label01);
					type = "0";
				} else {
					TaskContreActivity.this.mTxt02.setText(label01);
					state = "0";
				}
				dialog1.cancel();
				load();
			}
		});
		Txt02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == flag) {
					TaskContreActivity.this.mTxt01.setText(label02);
					type = "1";
				} else {
					TaskContreActivity.this.mTxt02.setText(label02);
					state = "1";
				}
				dialog1.cancel();
				load();
			}
		});
		Txt03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == flag) {
					TaskContreActivity.this.mTxt01.setText(label03);
					type = "2";
				} else {
					TaskContreActivity.this.mTxt02.setText(label03);
					state = "2";
				}
				dialog1.cancel();
				load();
			}
		});
		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens trigger no reload.
		if (RESULT_OK == resultCode) {
			// The codes match those used by jump() (803) and onClick (805 and 806).
			switch (requestCode) {
			case 803:
				load();
				break;
			case 805:
				// An unlisted color code leaves the label and icon unchanged but is still sent by
				// the load() below.
				color = data.getExtras().getString("color");
				if ("0".equals(color)) {
					mTxt03.setText("无色");
					mImg.setImageResource(R.drawable.circle_white);
				} else if ("1".equals(color)) {
					mTxt03.setText("紫色");
					mImg.setImageResource(R.drawable.circle_purple);
				} else if ("2".equals(color)) {
					mTxt03.setText("蓝色");
					mImg.setImageResource(R.drawable.circle_blue);
				} else if ("3".equals(color)) {
					mTxt03.setText("黄色");
					mImg.setImageResource(R.drawable.circle_yellow);
				} else if ("4".equals(color)) {
					mTxt03.setText("绿色");
					mImg.setImageResource(R.drawable.circle_green);
				} else if ("5".equals(color)) {
					mTxt03.setText("红色");
					mImg.setImageResource(R.drawable.circle_red);
				} else if ("100".equals(color)) {
					mTxt03.setText("全部");
					mImg.setImageResource(R.drawable.circle_colour);
				}
				load();
				break;
			case 806:
				load();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both branches that start an activity; the dialog branches ignore it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.task_contre_LL01:
			DialogBox(1, "我参与的", "我负责的", "我分配的");
			break;
		case R.id.task_contre_LL02:
			DialogBox(2, "进行中", "已完成", "已终止");
			break;
		case R.id.task_contre_LL03:
			// Opens the color picker with the current filter; its reply is handled under request
			// code 805.
			intent.setClass(this, SelectTaskColorActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("color",color);
			startActivityForResult(intent, 805);
			break;
		case R.id.task_contre_LL04:
			intent.setClass(this, AddNewWorkActivity.class);
			// The new-task screen gets pid "0" and an empty EndTime; its OK result under code 806
			// reloads the list.
			intent.putExtra("pid", "0");
			intent.putExtra("EndTime", "");
			startActivityForResult(intent, 806);
			break;
		}
	}

	

	// 颜色
	// 0 无
	// 1 紫
	// 2 蓝
	// 3 黄
	// 4 绿
	// 5 红

	private class MyListAdapter extends BaseAdapter {
		/**
		 * This is the list handed over by paint(); update() swaps it and refreshes the rows.
		 */
		List<Item> data;
		Context mContext;

		MyListAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		public void update(List<Item> uplist) {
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
			// The row position doubles as the ID, so IDs shift whenever a reload changes the list.
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item mitem = (Item) getItem(position);
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder tag, and recycled rows reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.task_contre_item, null);
				holder = new ViewHolder();
				holder.colorBar = convertView
						.findViewById(R.id.task_contre_item_Img);
				holder.TxtDate = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtDate);
				holder.TxtTitle = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtTitle);
				holder.TxtTasknum = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtTaskNum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is reset on every bind so a recycled row opens the item it now shows,
			// not the one it was inflated for.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskContreActivity.this.jump(mitem);
				}
			});
			holder.TxtTitle.setText(mitem.name);
			// A sub of "0" hides the subtask count; any other value is shown as 子任务(n).
			if ("0".equals(mitem.sub)) {
				holder.TxtTasknum.setText("");
			}else{
				holder.TxtTasknum.setText("子任务("+mitem.sub+")");
			}
			// The text turns red with a day count only when the due date is before today and Day()
			// is positive. A task due two days ago shows "(已过期2天)"; dates of today or later stay
			// grey.
			if(judgeDate(mitem.time)){
				if (Day()>0) {
					holder.TxtDate.setText(mitem.time+" (已过期"+Day()+"天)");
					holder.TxtDate.setTextColor(0xFFF05C5C);
				}else{
					holder.TxtDate.setText(mitem.time);
					holder.TxtDate.setTextColor(0xFFA6A6A6);
				}
			}else{
				holder.TxtDate.setText(mitem.time);
				holder.TxtDate.setTextColor(0xFFA6A6A6);
			}
			// The bar color follows the same codes as the color filter, 0 to 5; code 0 is drawn
			// white.
			if ("0".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFFFFFFFF);
			} else if ("1".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFFBB58EF);
			} else if ("2".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFF00ADEF);
			} else if ("3".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFFFFE400);
			} else if ("4".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFF83C21E);
			} else if ("5".equals(mitem.color)) {
				holder.colorBar.setBackgroundColor(0xFFF05C5C);
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		TextView TxtDate;
		View colorBar;
		TextView TxtTitle;
		TextView TxtTasknum;
	}

	/**
	 * Its public fields are filled by fastjson from the server array and serialized back in
	 * jump(); every value, counts and dates included, is kept as a String.
	 */
	public static class Item {
		public String id;
		public String name;
		public String color;
		public String sub;
		public String time;
	}

	/**
	 * This and the next two overrides give Base the title text, the layout resource and the title
	 * flag.
	 */
	@Override
	protected String getTitleText() {
		return "任务中心";
	}

	@Override
	protected int getLayout() {
		return R.layout.task_centre;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
