/*
 * Shows the detail screen for one task, which arrives as JSON in the "json" extra and is parsed
 * once into item. The header shows the name and color at once. Two POST requests then fill in the
 * chief, members, dates and child-task list, and the discussion list, both keyed by item.id. Taps
 * open other screens for a result under a request code, and onActivityResult reloads only the part
 * that changed. Finishing, stopping or recoloring the task posts a state change and sets RESULT_OK
 * so the caller can refresh. Child tasks open another instance of this same activity, so results
 * pass back up through each parent in turn.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.tools.AutoInsertLab;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TaskInfoActivity extends Base implements OnClickListener {

	private LinearLayout mAddTalkLL;
	private LinearLayout.LayoutParams params_list = null;
	private LinearLayout mAddChildTaskLL;
	private LinearLayout mSetFinishLL;
	private LinearLayout title_btn_ll;// 设置
	private View mColorV;
	private TextView mNameTV;
	private TextView mChiefTV;
	private TextView mMemberTV;
	private TextView mStimeTV;
	private TextView mNoTalkTV;
	private TextView mEtimeTV;
	/**
	 * Parsed in initDate. Its id is the billid or pid of every request, and its time is handed on
	 * as the end-time limit for new child tasks.
	 */
	private TaskContreActivity.Item item;
	private ListView mChildListView;
	private ListView mListView;
	MyListAdapter adapter;
	private List<TalkItem> mList;
	private List<ChildItem> mChildList;
	MyChildListAdapter childAdapter;
	/**
	 * Null until loadTaskMsg succeeds, so myAddTalk passes null as "chief" if it is tapped before
	 * that response arrives.
	 */
	private String chief_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initView reads item.name and item.color, and both loads read item.id, so
		// initDate must run first.
		initDate();
		initView();
		loadTaskMsg();
		loadTalk();
	}

	private void initDate() {
		item = JSON.parseObject(getIntent().getStringExtra("json"),
				TaskContreActivity.Item.class);
		// Seeds the field that the color picker receives as its starting color.
		color = item.color;
	}

	private void initView() {
		title_btn_ll = (LinearLayout) findViewById(R.id.title_btn_ll);
		title_btn_ll.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.list);

		// The header is inflated with no parent because ListView.addHeaderView takes ownership of
		// it. Header and footer are added before setAdapter, which older ListView versions
		// require.
		View head = LayoutInflater.from(this).inflate(
				R.layout.task_info_activity_head, null);
		mNameTV = (TextView) head.findViewById(R.id.ll1_tv1);
		mNameTV.setText(item.name);

		mColorV = head.findViewById(R.id.color);
		mColorV.setBackgroundColor(String2Color(item.color));

		mChiefTV = (TextView) head.findViewById(R.id.ll2_tv1);
		mMemberTV = (TextView) head.findViewById(R.id.ll3_tv1);
		mStimeTV = (TextView) head.findViewById(R.id.ll4_tv1);
		mEtimeTV = (TextView) head.findViewById(R.id.ll5_tv1);
		mNoTalkTV = (TextView) head.findViewById(R.id.ll8_tv1);
		mAddChildTaskLL = (LinearLayout) head.findViewById(R.id.ll6);
		// This child list sits inside the header of the outer ListView and does not scroll on its
		// own, so loadTaskMsg sizes its height to fit every row.
		mChildListView = (ListView) head.findViewById(R.id.list1);
		mAddTalkLL = (LinearLayout) findViewById(R.id.ll1);
		mSetFinishLL = (LinearLayout) findViewById(R.id.ll2);

		// 底部空
		View empt_foot = LayoutInflater.from(this).inflate(
				R.layout.empty_view, null);
		mListView.addHeaderView(head);
		mListView.addFooterView(empt_foot);
		mAddChildTaskLL.setOnClickListener(this);
		mAddTalkLL.setOnClickListener(this);
		mSetFinishLL.setOnClickListener(this);

		// Both adapters start with empty lists so getCount has a list to read before any response
		// arrives.
		childAdapter = new MyChildListAdapter(this, new ArrayList<ChildItem>());
		mChildListView.setAdapter(childAdapter);

		adapter = new MyListAdapter(this, new ArrayList<TalkItem>());
		mListView.setAdapter(adapter);
	}

	private void loadTaskMsg() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String root = "http://api.tasks.example/axis2/services/";
		String url = root + "HRM_HandleTask/getMainDetail";
		params.put("billid", item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String response) {
				// The raw body passes through Parser.parse before fastjson reads it. sublist is
				// itself a JSON array string and is parsed a second time below.
				String json = Parser.parse(response);
				TaskMsgItem mItem = JSON.parseObject(json, TaskMsgItem.class);
				mChiefTV.setText(mItem.chief);
				mMemberTV.setText(mItem.member);
				mStimeTV.setText(mItem.sdate);
				mEtimeTV.setText(mItem.edate);
				chief_id = mItem.chiefid;
				final String selfHrmId = Pref.getString(TaskInfoActivity.this,
						"HRMEMPID", null);
				// The finish button appears only when the logged-in user's stored HRMEMPID equals
				// the task's chief id. Everyone else can only stop the task from the title menu.
				if (selfHrmId.equals(mItem.chiefid))
					mSetFinishLL.setVisibility(View.VISIBLE);
				else
					mSetFinishLL.setVisibility(View.GONE);
				mChildList = JSON.parseArray(mItem.sublist, ChildItem.class);
				params_list = (LinearLayout.LayoutParams) mChildListView
						.getLayoutParams();
				// Height is one 64dp row per child. Three children give three rows' height, and
				// zero children give height 0, which collapses the list.
				int height = AutoInsertLab.dip2px(TaskInfoActivity.this, 64.0F)
						* mChildList.size();
				// Reuses the existing layout params when present, otherwise creates them with the
				// computed height.
				if (params_list == null) {
					params_list = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, height);
					mChildListView.setLayoutParams(params_list);
				} else {
					params_list.height = height;
				}
				childAdapter.update(mChildList);
			}

			public void onFailure(Throwable error, String message) {
				toast("未获取后台系统数据");
			};
		});
	}

	private void loadTalk() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String root = "http://api.tasks.example/axis2/services/";
		String url = root + "HRM_HandleTask/getSubDetail";
		params.put("pid", item.id);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				mList = JSON.parseArray(json, TalkItem.class);
				// A null or empty reply shows the "no discussion" text in the header instead of
				// rows.
				if (mList != null && mList.size() > 0) {
					mNoTalkTV.setVisibility(View.GONE);
				} else {
					mNoTalkTV.setVisibility(View.VISIBLE);
				}
				// Null is replaced with an empty list so getCount never dereferences null.
				adapter.upate(mList != null ? mList : new ArrayList<TalkItem>());
			}

			public void onFailure(Throwable error, String message) {
				toast("未获取后台系统数据");
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll1:// 加讨论
			myAddTalk();
			break;
		case R.id.ll2:
			// Type "1" completes the task. The button carrying this id is visible only to the
			// chief.
			myFinishOrStopTask("1");// 完成
			break;
		case R.id.title_btn_ll:// 右上角
			DialogBox();
			break;
		case R.id.ll6:// 加任务
			myAddChildTask();
			break;
		default:
			break;
		}

	}

	private void myAddTalk() {
		Intent intent = new Intent(this, MyAddTaskTalkActivity.class);
		intent.putExtra("pid", item.id);
		intent.putExtra("chief", chief_id);
		// Both discussion screens use 809, so any OK result from either one reloads the talk list.
		startActivityForResult(intent, 809);
	}

	private void myReplyTalk(TalkItem mItem) {
		Intent intent = new Intent(this, MyReplyTalkActivity.class);
		String json = JSON.toJSONString(mItem);
		intent.putExtra("json", json);
		intent.putExtra("pid", item.id);
		startActivityForResult(intent, 809);
	}

	private void myAddChildTask() {
		Intent intent = new Intent(this, AddNewWorkActivity.class);
		intent.putExtra("pid", item.id);
		// Passes the parent's deadline so the new child task can be bounded by it.
		intent.putExtra("EndTime", item.time);// 父任务的截止时间
		startActivityForResult(intent, 806);
	}

	/**
	 * Builds a three-option menu dialog: stop task, choose color and cancel. Tapping the
	 * background layout also dismisses it.
	 */
	private void DialogBox() {
		View view = View.inflate(this, R.layout.contacts_friends_dialog, null);
		RelativeLayout RL = (RelativeLayout) view
				.findViewById(R.id.RelativeLayout1);
		final TextView stopTask = (TextView) view
				.findViewById(R.id.friend_dialog02);
		stopTask.setText("终止任务");
		final TextView chooseColor = (TextView) view
				.findViewById(R.id.friend_dialog01);
		chooseColor.setText("选择任务颜色");
		final TextView cancel = (TextView) view
				.findViewById(R.id.friend_dialog03);
		final Dialog dialog1 = new Dialog(this, com.example.breadQ.R.style.friend_dialog);
		dialog1.setContentView(view);
		dialog1.show();
		RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
		stopTask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
				// Type "2" stops the task. The dialog is dismissed first so the progress dialog
				// appears alone.
				myFinishOrStopTask("2");// 终止
			}
		});
		chooseColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TaskInfoActivity.this,
						SelectTaskColorActivity.class);
				// Sends flag "2" with the current color code. A RESULT_OK reply carries the new
				// code back under 805.
				intent.putExtra("flag", "2");
				intent.putExtra("color", color);
				startActivityForResult(intent, 805);
				dialog1.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.dismiss();
			}
		});
	}

	/**
	 * Shows a blocking progress dialog and dismisses it on both success and failure, so it never
	 * stays on screen after a reply.
	 */
	private void myFinishOrStopTask(String type) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String root = "http://api.tasks.example/axis2/services/";
		String url = root + "HRM_HandleTask/changeTaskState";
		String compid = Pref.getString(this, "HRMCOMP", null);
		params.put("compid", compid);// 公司id
		params.put("billid", item.id);// id值
		params.put("type", type);// 1完成 2终止
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				dlg.dismiss();
				// On success the activity closes with RESULT_OK, so the parent screen sees the
				// state change and reloads.
				if ("1".equals(r.result)) {// 1是成功，0失败
					toast("操作成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					toast("操作失败");
				}
			}

			public void onFailure(Throwable error, String message) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			};
		});
	}

	/**
	 * Holds the current color code as a string. onActivityResult assigns it before myChangeColor
	 * sends the request.
	 */
	String color;

	/**
	 * The parameter shadows the field and is final so the success callback can repaint the header
	 * with the same code it sent.
	 */
	private void myChangeColor(final String color) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String root = "http://api.tasks.example/axis2/services/";
		String url = root + "HRM_HandleTask/changeColor";
		params.put("billid", item.id);// id值
		params.put("color", color);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				dlg.dismiss();
				if ("1".equals(r.result)) {// 1是成功，0失败
					mColorV.setBackgroundColor(String2Color(color));
					// Marks the result OK without finishing, so the caller learns of the new color
					// once the user leaves.
					setResult(Activity.RESULT_OK);
					toast("操作成功");
				} else {
					toast("操作失败");
				}
			}

			public void onFailure(Throwable error, String message) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			};
		});
	}

	/**
	 * Maps a decimal color code string to an ARGB int, so "3" gives 0xffffe400. Code 0 and any
	 * number outside 0 to 5 give white. The input must parse as an integer or Integer.valueOf
	 * throws NumberFormatException.
	 */
	private int String2Color(String color) {
		int mColor;
		switch (Integer.valueOf(color)) {
		case 0:// 白色
			mColor = 0xffffffff;
			break;
		case 1:
			mColor = 0xffbb58ef;
			break;
		case 2:// 蓝色
			mColor = 0xff00adef;
			break;
		case 3:// 黄色
			mColor = 0xffffe400;
			break;
		case 4:
			mColor = 0xff83c21e;
			break;
		case 5:
			mColor = 0xfff05c5c;
			break;
		default:
			mColor = 0xffffffff;
			break;
		}
		return mColor;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a back press, are ignored and nothing reloads.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 805:// 选择颜色
				color = data.getExtras().getString("color");
				myChangeColor(color);
				break;
			// 803 comes from jump into a child task and falls through to 806. Either one passes
			// RESULT_OK up to this screen's own caller and reloads the task detail and child list.
			case 803:// 子任务有改动
			case 806:// 加子任务
				setResult(Activity.RESULT_OK);
				loadTaskMsg();
				break;
			case 809:// 添加回帖
				loadTalk();
				break;
			case 810:// 进入回帖
				loadTalk();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Binds the discussion rows. upate swaps the whole list reference rather than copying it.
	 */
	private class MyListAdapter extends BaseAdapter {
		private List<TalkItem> data;
		private Context mContext;

		public MyListAdapter(Context context, List<TalkItem> list) {
			data = list;
			mContext = context;
		}

		public void upate(List<TalkItem> list) {
			data = list;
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
		public View getView(int position, View view, ViewGroup parent) {
			// Standard view-holder reuse: views are looked up once per inflated row and fetched
			// from the tag when the row is recycled.
			final TalkItem mItem = (TalkItem) getItem(position);
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.task_info_activity_item, null);
				vh.name = (TextView) view.findViewById(R.id.name);
				vh.time = (TextView) view.findViewById(R.id.time);
				vh.content = (TextView) view.findViewById(R.id.content);
				vh.talk_ll = (LinearLayout) view.findViewById(R.id.talk_ll);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.name.setText(mItem.name);
			vh.time.setText(mItem.time);
			// Colors the name in a reply prefix. For "回复ab：ok", fstart is 2 and fend is 4, so only
			// "ab" is tinted. Both the prefix and the full-width colon must be present.
			if (mItem.cont.startsWith("回复") && mItem.cont.contains("：")) {
				int fstart = "回复".length();
				int fend = mItem.cont.indexOf("：");
				SpannableStringBuilder style = new SpannableStringBuilder(
						mItem.cont);
				style.setSpan(new ForegroundColorSpan(0xff00adef), fstart, fend,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				vh.content.setText(style);
			} else {
				vh.content.setText(mItem.cont);
			}
			// The listener is set again on every bind, so a recycled row replies to its current
			// item and not to the one it first showed.
			vh.talk_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myReplyTalk(mItem);
				}
			});
			return view;
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "任务详情";
	}

	@Override
	protected int getLayout() {
		return R.layout.task_info_activity;
	}

	/**
	 * fastjson fills these fields by name from the response. The object is also serialized back to
	 * JSON for the reply screen.
	 */
	public static class TalkItem {
		public String reply;
		public String id;
		public String name;
		public String time;
		public String cont;
	}

	/**
	 * jump serializes this object into the "json" extra, and initDate reads that extra as
	 * TaskContreActivity.Item. Field names must match for the child screen to see its id, name,
	 * time and color.
	 */
	public static class ChildItem {
		public String id;
		public String name;
		public String time;
		public String sub;
		public String color;

	}

	/**
	 * sublist holds the child tasks as a nested JSON string, not as an array.
	 */
	public static class TaskMsgItem {
		public String id;
		public String chief;
		public String member;
		public String sdate;
		public String edate;
		public String chiefid;
		public String sublist;
	}

	/**
	 * Opens a child task in a new instance of this activity. Its OK result arrives here as 803.
	 */
	private void jump(ChildItem itemlist) {
		Intent intent = new Intent(this, TaskInfoActivity.class);
		String json = JSON.toJSONString(itemlist);
		intent.putExtra("json", json);
		startActivityForResult(intent, 803);
	}

	private class MyChildListAdapter extends BaseAdapter {
		List<ChildItem> data;
		Context mContext;

		MyChildListAdapter(Context context, List<ChildItem> list) {
			mContext = context;
			data = list;
		}

		public void update(List<ChildItem> uplist) {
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
			ChildViewHolder holder;
			final ChildItem mitem = (ChildItem) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.task_contre_item, null);
				holder = new ChildViewHolder();
				holder.V = convertView
						.findViewById(R.id.task_contre_item_Img);
				holder.TxtDate = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtDate);
				holder.TxtTitle = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtTitle);
				holder.TxtTasknum = (TextView) convertView
						.findViewById(R.id.task_contre_item_TxtTaskNum);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// Rebound on every call so a recycled row opens the child task it now shows.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					jump(mitem);// 前往任务详情界面
				}
			});
			int mColor;
			// A sub count of "0" hides the label. Any other value shows the child-task count.
			if ("0".equals(mitem.sub)) {
				holder.TxtTasknum.setText("");
			} else {
				holder.TxtTasknum.setText("子任务(" + mitem.sub + ")");
			}
			// Overdue dates get the overdue suffix and a red tint. Otherwise the date is shown in
			// grey, set explicitly because recycled rows keep their earlier color.
			if (judgeDate(mitem.time)) {
				holder.TxtDate.setText(mitem.time + "(已过期)");
				mColor = 0xfff05c5c;
				holder.TxtDate.setTextColor(mColor);
			} else {
				holder.TxtDate.setText(mitem.time);
				mColor = 0xffa6a6a6;
				holder.TxtDate.setTextColor(mColor);
			}
			holder.TxtTitle.setText(mitem.name);
			// The color code uses the same mapping as the header, so an unknown code shows white.
			holder.V.setBackgroundColor(String2Color(mitem.color));
			return convertView;
		}

	}

	public static class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
		LinearLayout talk_ll;
	}

	private static class ChildViewHolder {
		View V;
		TextView TxtDate;
		TextView TxtTitle;
		TextView TxtTasknum;
	}

	// 判断给定日期(yyyy-MM-dd)是否在今天之前（已过期）
	private boolean judgeDate(String date) {
		// Zero-padded yyyy-MM-dd strings sort the same way as the dates they name, so string
		// compareTo works as a date comparison. A due date equal to today is not overdue.
		// Locale.ENGLISH keeps the digits ASCII to match the server's format, and the input must
		// use that exact format.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
				.format(new Date(System.currentTimeMillis()));
		return date.compareTo(today) < 0;
	}

}
