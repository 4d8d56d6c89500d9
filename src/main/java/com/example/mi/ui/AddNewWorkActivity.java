/*
 * Builds and submits a new task, either top-level or as a child of a parent task, then notifies
 * the people assigned to it. onCreate reads the parent id and parent end date from the launching
 * Intent, then wires up the form rows. The lead and member rows and the colour row open picker
 * screens whose results come back through onActivityResult; the two date rows open
 * DatePickerDialogs that fill both a Calendar and a yyyy-MM-dd string. MyFinish checks the shared
 * fields in a fixed order and posts them. On a nonzero result it runs pushUse, which looks up push
 * accounts and passes the reply to the Android and iOS senders.
 */
package com.example.mi.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qq.xgdemo.cloud.xinge.ClickAction;
import com.qq.xgdemo.cloud.xinge.Style;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields filled by separate callbacks (pickers, date dialogs, text boxes) and
 * is read together only in MyFinish, so any of them may still be null or empty when the user taps
 * submit.
 */
public class AddNewWorkActivity extends Base implements View.OnClickListener {
	/**
	 * 标题栏 TextView
	 */
	private TextView title_txt;
	/**
	 * 标题栏 完成按钮 TextView
	 */
	private TextView title_btn;
	/**
	 * 标题栏 提交LinearLayout
	 */
	private LinearLayout title_btn_ll;
	/**
	 * 标题栏 返回上一页LinearLayout
	 */
	private LinearLayout title_back_ll;

	/**
	 * 完成按钮
	 */
	private Button finish_btn;
	/**
	 * 新建任务条目
	 */
	private LinearLayout mLL_CY, mLL_FZR, mLLEtime, mLLStime, mLLColor;
	/**
	 * 任务负责人、任务成员、开始时间、结束时间 用于显示信息的TextView
	 */
	private TextView mTvFzr, mTvMember, mTvStart, mTvEnd;
	/**
	 * 用于显示任务颜色 用于显示信息的ImageView
	 */
	private ImageView mIvColor;
	/**
	 * 任务名称
	 */
	private EditText workName;
	/**
	 * 任务内容
	 */
	private EditText jobdetaile;
	/**
	 * 任务名 任务内容 父任务ID
	 */
	private String name, cont, pid = "0";

	/**
	 * chief holds one selected id and member a comma-separated id list, both from picker results.
	 * stime and etime hold yyyy-MM-dd text written only by the date dialogs. color is a code from
	 * "0" to "5" that starts at "0".
	 */
	private String chief, member, stime, color = "0", etime;
	/**
	 * 开始时间
	 */
	protected Calendar start = Calendar.getInstance();
	/**
	 * 结束时间
	 */
	protected Calendar end = Calendar.getInstance();
	/**
	 * 父任务结束时间
	 */
	protected Calendar mFatherEndTime = Calendar.getInstance();
	/**
	 * 是否需要限制可选日期
	 */
	private boolean isNeedIsSelect = false;
	
	/**
	 * 日志标识
	 */
	private String LOG_MSG="add new task push return ";

	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The super call must run first, because initView calls findViewById and that only works
		// after the layout from getLayout has been set.
		super.onCreate(savedInstanceState);
		// initDate runs before initView so that pid, the parent end date and the picker limit are
		// known before any click can open a date dialog.
		initDate();
		initView();
	}
	
	/**
	 * Reads the "pid" and "EndTime" extras; both are dereferenced directly, so the caller must
	 * always supply them.
	 */
	private void initDate() {
		// 传入的参数：父任务ID和父任务结束时间
		Intent intent = getIntent();
		pid = intent.getStringExtra("pid");
		// Any pid other than "0" (after trimming) marks a subtask, and that flag later caps both
		// date pickers at the parent's end date.
		isNeedIsSelect = !("0".equals(pid.trim()));
		String[] time = intent.getStringExtra("EndTime").split("-");
		// EndTime is split on "-" and used only when it has at least year, month and day parts;
		// otherwise mFatherEndTime stays at "now" and end keeps its initial value.
		if (time.length >= 3) {
			/**
			 * 设置父结束时间
			 */
			int year = Integer.valueOf(time[0]),
			month = Integer.valueOf(time[1])-1,
			day = Integer.valueOf(time[2]);
			mFatherEndTime.set(year, month, day);
			// end starts as a copy of the parent end date, so the start-after-end check in
			// MyFinish has a value to compare against even though etime is still empty until a
			// date is chosen.
			end = (Calendar) mFatherEndTime.clone();
		}


	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		title_btn = (TextView) findViewById(R.id.menu_bar_common_btn);

		title_txt = (TextView) findViewById(R.id.title_id);
		title_txt.setText("添加新任务");

		// 标题栏
		//提交
		title_btn.setText("完成");

		title_btn_ll = (LinearLayout) findViewById(R.id.linec);
		// 标题栏左侧
		title_back_ll = (LinearLayout) findViewById(R.id.line);

		// 完成按钮
		finish_btn = (Button) findViewById(R.id.finish_btn);

		
		mLL_FZR = (LinearLayout) findViewById(R.id.ll1);
		mLL_CY = (LinearLayout) findViewById(R.id.ll2);
		mLLStime = (LinearLayout) findViewById(R.id.ll3);
		mLLEtime = (LinearLayout) findViewById(R.id.ll4);
		mLLColor = (LinearLayout) findViewById(R.id.ll5);
		mTvFzr = (TextView) findViewById(R.id.ll1_tv1);
		mTvMember = (TextView) findViewById(R.id.ll2_tv1);
		mTvStart = (TextView) findViewById(R.id.ll3_tv1);
		mTvEnd = (TextView) findViewById(R.id.ll4_tv1);
		mIvColor = (ImageView) findViewById(R.id.ll5_iv1);
		workName = (EditText) findViewById(R.id.work_name);
		jobdetaile = (EditText) findViewById(R.id.work_content);
		// FZR CY finish btn Stime Etime title_btn_ll title_back_ll colorView
		mLL_CY.setOnClickListener(this);
		mLL_FZR.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
		mLLEtime.setOnClickListener(this);
		mLLStime.setOnClickListener(this);
		title_btn_ll.setOnClickListener(this);
		title_back_ll.setOnClickListener(this);
		mLLColor.setOnClickListener(this);

	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The view ids map to actions: line goes back without saving, and linec and finish_btn
		// both submit. ll1 and ll2 pick the lead and members, ll3 and ll4 open date dialogs, and
		// ll5 picks a colour. The request codes 807, 808 and 805 must match the cases in
		// onActivityResult.
		switch (v.getId()) {

		// 返回上一页
			case R.id.line:
				finish();
				break;
			case R.id.linec:
				MyFinish();
				break;
			case R.id.ll1:
				//任务负责人
				intent.setClass(AddNewWorkActivity.this, SelectFZRActivity.class);
				startActivityForResult(intent, 807);
				break;
			case R.id.ll2:
				// 添加新任务成员信息
				intent.setClass(AddNewWorkActivity.this, SelectCYActivity.class);
				startActivityForResult(intent, 808);
				break;
			case R.id.ll3:
				showStartDatePicker();
				break;
			case R.id.ll4:
				showEndDatePicker();
				break;
			case R.id.ll5:
				//选择颜色
				intent.setClass(AddNewWorkActivity.this,
						SelectTaskColorActivity.class);
				// The current colour code is sent along with flag "2" so the colour screen can
				// start from the colour already chosen.
				intent.putExtra("flag", "2");
				intent.putExtra("color", color);
				startActivityForResult(intent, 805);
				break;

			case R.id.finish_btn:
				// 提交
				MyFinish();
				break;
			default:
				break;
		}

	}

	/**
	 * Results are used only when the picker returns RESULT_OK; a cancelled picker leaves the
	 * earlier choice untouched.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			Bundle bd;
			switch (requestCode) {
			case 807:// 选择负责人返回
				bd = data.getExtras();
				String json = bd.getString("json");
				// The lead picker returns its choice as a JSON item; only its id is kept for
				// submission, while the separate "name" extra is used for display.
				SelectFZRActivity.CompInfoItem ci = JSON.parseObject(json,
						SelectFZRActivity.CompInfoItem.class);

				chief = ci.id;
				String zfzrName = bd.getString("name");
				mTvFzr.setText(zfzrName);

				break;
			case 808:// 选择成员返回
				bd = data.getExtras();
				member = bd.getString("id");
				String cy = bd.getString("name");
				// Member names arrive comma-separated and are shown space-separated, so "A,B"
				// displays as "A B". The ids in "id" are kept as they came.
				mTvMember.setText(cy.replace(",", " "));
				break;

			// 选择任务颜色
				case 805:
					color = data.getExtras().getString("color");
					// The colour code is turned into a circle drawable through String2Color.
					mIvColor.setImageResource(String2Color(color));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 选择开始时间及控制限制
	 */
	private void showStartDatePicker() {
		// Shared by both date dialogs: if the row already shows a date, the dialog reopens on it;
		// otherwise it opens on today.
		final Calendar today = Calendar.getInstance();

		String exsits_time = mTvStart.getText().toString();

		int year = 0;
		int month = 0;
		int day = 0;
		// The row text is only ever written in yyyy-MM-dd form by the listener, so splitting on
		// "-" gives year, month and day. Zero means nothing is set yet.
		if (exsits_time.length() > 0) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(AddNewWorkActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only the year, month and date are changed, so start keeps the time of
						// day from when the activity was created.
						start.set(Calendar.YEAR, year);
						start.set(Calendar.MONTH, monthOfYear);
						start.set(Calendar.DATE, dayOfMonth);

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						stime = sdf.format(start.getTime());
						mTvStart.setText(stime);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);

		/*********************** 在这里控制开始时间的限制 **********************/
		// 如果是子任务，不能晚于父任务结束时间
		DatePicker datePicker = dlg.getDatePicker();
		// For subtasks, the start date cannot be later than the parent's end date; top-level tasks
		// have no limit.
		if (isNeedIsSelect) {
			datePicker.setMaxDate(mFatherEndTime.getTimeInMillis());
		}
		/*********************** 在这里控制开始时间的限制 **********************/
		dlg.show();
	}

	/**
	 * 选择结束时间及控制限制
	 */
	private void showEndDatePicker() {
		// Same flow as showStartDatePicker, but it writes end and etime.
		final Calendar today = Calendar.getInstance();

		String exsits_time = mTvEnd.getText().toString();

		int year = 0;
		int month = 0;
		int day = 0;
		if (exsits_time.length() > 0) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(AddNewWorkActivity.this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						end.set(Calendar.YEAR, year);
						end.set(Calendar.MONTH, monthOfYear);
						end.set(Calendar.DATE, dayOfMonth);

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						etime = sdf.format(end.getTime());
						mTvEnd.setText(etime);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);

		/*********************** 在这里控制结束时间的限制 **********************/
		// 如果是子任务，不能晚于父任务结束时间
		DatePicker datePicker = dlg.getDatePicker();
		// For subtasks, the end date is also capped at the parent's end date; no lower limit is
		// set here.
		if (isNeedIsSelect) {
			datePicker.setMaxDate(mFatherEndTime.getTimeInMillis());
		}
		/*********************** 在这里控制结束时间的限制 **********************/
		dlg.show();
	}

	/**
	 * 验证后提交信息
	 */
	private void MyFinish() {
		// Checks run in this order: name, content, lead, members, start, end, and then the date
		// order. Only the first failure is shown and the method returns without sending anything.
		name = workName.getText().toString();
		if (name == null || name.length() == 0) {
			toast("请填写任务名称");
			return;
		}
		cont = jobdetaile.getText().toString();
		if (cont == null || cont.length() == 0) {
			toast("请填写任务详情");
			return;
		}
		if (chief == null || chief.length() == 0) {
			toast("请选择主负责人");
			return;
		}
		if (member == null || member.length() == 0) {
			toast("请选择任务成员");
			return;
		}

		if (stime == null || stime.length() == 0) {
			toast("请选择开始日期");
			return;
		}
		if (etime == null || etime.length() == 0) {
			toast("请选择截止日期");
			return;
		}
		
		//开始日期不能晚于截止日期
		if (start.after(end)) {
			toast("截止日期不能早于开始日期");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String root = "http://api.workhub.example/axis2/services/";
		String url = root + "HRM_HandleTask" + "/addMain";
		// Company and employee ids come from preferences saved elsewhere. A null value is passed
		// to the request as it is.
		String compid = Pref.getString(AddNewWorkActivity.this, "HRMCOMP",
				null);
		String stfid = Pref.getString(AddNewWorkActivity.this, "HRMEMPID",
				null);
		params.put("compid", compid);
		params.put("stfid", stfid);
		params.put("stime", stime);
		params.put("pid", pid);
		params.put("color", color);
		params.put("etime", etime);
		params.put("member", member);
		params.put("chief", chief);
		params.put("cont", cont);
		params.put("name", name);
		// The progress dialog is dismissed on both the failure and the success path, so it never
		// outlives the request callback.
		final ProgressDialog dlg = ProgressDialog.show(
				AddNewWorkActivity.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			/**
			 * 请求失败
			 * */
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				dlg.dismiss();
				toast("未获取后台系统数据");
			}

			/**
			 * 请求成功后
			 * */
			@Override
			public void onSuccess(String arg0) {

				String json = Parser.parse(arg0);
				Response r = JSON.parseObject(json, Response.class);
				dlg.dismiss();
				// The server reply is unwrapped by Parser and read as a Response. A result of "0"
				// means failure, and any other value counts as success.
				if ("0".equals(r.result)) {
					toast("添加任务失败");
				} else {
					toast("添加任务成功");
					// Notifications are sent only after a successful add. They run in the
					// background while the activity finishes with RESULT_OK so the caller can
					// refresh.
					pushUse();
					// 当请求成功后需要处理的操作
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

	}

	/**
	 * 查询负责人和成员的推送账号并推送新任务通知
	 */
	private void pushUse() {
		String rst = "";
		String myhrmid = Pref.getString(AddNewWorkActivity.this, "HRMEMPID",
				null);
		// The current user is left out of the recipient list when they are the lead. For example,
		// with chief "12", member "34,56" and a different user, the list is "12,34,56". If the
		// user is the lead, only "34,56" is sent.
		if (!myhrmid.equals(chief)) {
			rst += chief + "," + member;
		} else {
			rst += member;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String root = "http://api.workhub.example/axis2/services/";
		String url = root + Const.MBQ_PERSON;
		String compCode = Pref.getString(AddNewWorkActivity.this, "COMP",
				null);
		params.put("compCode", compCode);
		params.put("stfid", rst);
		// A failed lookup is ignored, so no notification is sent. On success, the reply's result,
		// used as the account list, goes to both the Android and iOS senders.
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onFailure(Throwable error, String content) {
			}

			public void onSuccess(String content) {
				String json = Parser.parse(content);
				Response r = JSON.parseObject(json, Response.class);
				pushToAndroidUser(r);
				pushToIosUser(r);
			}
		});
	}


	/**
	 * 推送安卓用户
	 */
	private void pushToAndroidUser(Response r) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String root = "http://api.workhub.example/axis2/services/";
		String url = root + Const.MBQ_NOTICE;
		// The notification opens TaskContreActivity when tapped, using action type 1.
		ClickAction action = new ClickAction();// 点击通知执行的动作类型
		action.setActionType(1);
		// 设置点击后进入的activity
		action.setActivity("com.example.mi.ui.TaskContreActivity");
		// 通知栏样式
		Style style = new Style(1, 1, 1, 1, 1, 1, 0, 1);

		String body = "";

		try {
			// The message JSON is built by hand. Only the task name is escaped, through
			// JSONObject.quote; the action and style values are inserted as they come. If building
			// it throws, body stays empty and is still sent.
			body = "{" +
					"\"content\":" + JSONObject.quote(name) + "," +
					"\"title\":\"新任务\"," +
					"\"action\":" + action.toJsonObject() + "," +
					"\"builder_id\":" + style.getBuilderId() + "," +
					"\"ring\":" + style.getRing() + "," +
					"\"vibrate\":" + style.getVibrate() + "," +
					"\"clearable\":" + style.getClearable() + "," +
					"\"n_id\":" + style.getNId() + "," +
					"\"ring_raw\":" + style.getRingRaw() + "," +
					"\"lights\":" + style.getLights() + "," +
					"\"icon_type\":" + style.getIconType() + "," +
					"\"icon_res\":" + style.getIconRes() + "," +
					"\"style_id\":" + style.getStyleId() + "," +
					"\"small_icon\":" + style.getSmallIcon() +
					"}";


		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		params.put("deviceType", "0");
		// The recipient accounts are taken as the raw result string of the lookup reply.
		params.put("accountList", r.result);
		params.put("message", body);

		client.post(url, params, new AsyncHttpResponseHandler() {

			// When the response returned by REST has Http response code other
			// than '200'
			@Override
			public void onFailure(Throwable error, String content) {
			}

			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(String content) {
				Log.i(LOG_MSG,  content);
			}
		});

	}

	/**
	 * 推送苹果用户
	 */
	private void pushToIosUser(Response r) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String root = "http://api.workhub.example/axis2/services/";
		String url = root + Const.MBQ_NOTICE_IOS;

		// The iOS message carries only the task name as plain text, with none of the Android
		// action or style fields.
		String body =name;
		params.put("deviceType", "0");
		params.put("accountList", r.result);
		params.put("message", body);
		params.put("environment", "1");

		client.post(url, params, new AsyncHttpResponseHandler() {

			// When the response returned by REST has Http response code other
			// than '200'
			@Override
			public void onFailure(Throwable error, String content) {
			}

			// When the response returned by REST has Http response code '200'
			@Override
			public void onSuccess(String content) {
				Log.i(LOG_MSG,  content);
			}
		});

	}
	/**
	 * 筛选颜色
	 * @param color
	 * @return
	 */
	private int String2Color(String color) {
		int mColor = R.drawable.circle_white;
		// Maps codes 0 to 5 to white, purple, blue, yellow, green and red circles; any other
		// number falls back to white. For example, "3" gives circle_yellow.
		switch (Integer.valueOf(color)) {
		case 0:
			mColor = R.drawable.circle_white;
			break;
		case 1:
			mColor = R.drawable.circle_purple;
			break;
		case 2:
			mColor = R.drawable.circle_blue;
			break;
		case 3:
			mColor = R.drawable.circle_yellow;
			break;
		case 4:
			mColor = R.drawable.circle_green;
			break;
		case 5:
			mColor = R.drawable.circle_red;
			break;
		default:
			mColor = R.drawable.circle_white;
			break;
		}
		return mColor;
	}

	/**
	 * The screen builds its own title bar from the menu_bar_common_btn and title_id views in its
	 * layout, which initView sets up.
	 */
	@Override
	protected boolean needTitle() {
		return false;
	}

	@Override
	protected String getTitleText() {
		return "添加新任务";
	}

	/**
	 * This layout must contain every view id used in initView and onClick.
	 */
	@Override
	protected int getLayout() {
		return R.layout.add_new_work_activity;
	}
}
