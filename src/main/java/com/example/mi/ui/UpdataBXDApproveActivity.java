/*
 * Edits a reimbursement entry opened with an approval "state" and a "flag". onCreate parses the
 * "json" extra into the nested Item, turns its dash-separated date into 年月日 text with a weekday,
 * and fills the form. A flag of "1" makes the save button validate and post the edits, with the
 * entry id as "billid", to the approval update endpoint. Any other flag greys the button and makes
 * it only toast the state followed by 不可修改. The date and type pickers open in both cases. When the
 * reply's result is "1", the screen closes with RESULT_OK.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UpdataBXDApproveActivity extends Base implements View.OnClickListener {

	private LinearLayout mLLDate, mLLType;
	private TextView mTxtDate, mTxtType;
	private Button mBtnSave;

	private EditText mETAddress, mETMoney, mETNote;

	protected Calendar start = Calendar.getInstance();
	/**
	 * id and state are copied from the intent in onCreate, while mItem keeps the whole parsed
	 * entry.
	 */
	String id;
	String state;
	Item mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		state = intent.getStringExtra("state");
		mItem = JSON.parseObject(json, Item.class);
		// Item.date must have at least three dash-separated parts (year, month, day); with fewer,
		// the indexing throws ArrayIndexOutOfBoundsException. getWeek reads the same string in
		// that form.
		String[] date = mItem.date.split("-");
		mTxtDate.setText(date[0] + "年" + date[1] + "月" + date[2] + "日 " + getWeek(mItem.date));
		mTxtType.setText(mItem.type);
		mETAddress.setText(mItem.addr);
		mETMoney.setText(mItem.pay);
		mETNote.setText(mItem.note);
		id = mItem.id;
		String flag = intent.getStringExtra("flag");
		// Only a flag of exactly "1" enables saving; a missing flag, like any other value, takes
		// the read-only branch.
		if ("1".equals(flag)) {
			mBtnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		} else {
			// Greys the button with ARGB 0xffdedede; its click only reports the state passed in
			// the intent.
			mBtnSave.setBackgroundColor(0xffdedede);
			mBtnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toast(state + "不可修改");
				}
			});
		}

	}

	private void initView() {
		mLLDate = (LinearLayout) findViewById(R.id.write_bxd_LL_date);
		mLLDate.setOnClickListener(this);
		mLLType = (LinearLayout) findViewById(R.id.write_bxd_LL_type);
		mLLType.setOnClickListener(this);
		mTxtDate = (TextView) findViewById(R.id.write_bxd_Txt_date);
		mTxtType = (TextView) findViewById(R.id.write_bxd_Txt_type);
		// The save button gets no listener here; onCreate sets one that depends on the flag extra.
		mBtnSave = (Button) findViewById(R.id.write_bxd_BtnSave);
		mETAddress = (EditText) findViewById(R.id.write_bxd_ET_address);
		mETMoney = (EditText) findViewById(R.id.write_bxd_ET_money);
		mETNote = (EditText) findViewById(R.id.write_bxd_ET_note);
	}

	/**
	 * 显示日期选择框
	 */
	private void showDatePicker() {
		Calendar today = Calendar.getInstance();

		// These stay 0, so the picker always starts at today's date.
		int year = 0;
		int month = 0;
		int day = 0;
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				start.set(Calendar.YEAR, year);
				start.set(Calendar.MONTH, monthOfYear);
				start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
				String date = sdf.format(start.getTime());
				// This 年月日 text with its weekday is the string that save posts as "time".
				mTxtDate.setText(date + " " + getWeek(date.replace("年", "-").replace("月", "-").replace("日", "")));
			}
		}, (year == 0) ? today.get(Calendar.YEAR) : year, (month == 0) ? today.get(Calendar.MONTH) : month - 1,
				(day == 0) ? today.get(Calendar.DAY_OF_MONTH) : day);
		DatePicker datePicker = dlg.getDatePicker();
		// Caps the picker at the current moment, so no future day can be chosen.
		datePicker.setMaxDate(System.currentTimeMillis());
		dlg.show();
	}

	/**
	 * Parses a dash-separated or 年月日 date, makes the month zero-based (a month part "03" becomes
	 * 2) and maps DAY_OF_WEEK 1 to 7, Sunday to Saturday, to a weekday name. Malformed input
	 * throws from parseInt or the split indexing.
	 */
	private String getWeek(String pTime) {
		String Week = null;

		Calendar c = Calendar.getInstance();
		String s = pTime.replace("年", "-").replace("月", "-").replace("日", "");
		c.set(Integer.parseInt(s.split("-")[0]), Integer.parseInt(s.split("-")[1]) - 1,
				Integer.parseInt(s.split("-")[2]));

		int wek = c.get(Calendar.DAY_OF_WEEK);

		if (wek == 2) {

			Week = "星期一";
		} else if (wek == 3) {
			Week = "星期二";
		} else if (wek == 4) {
			Week = "星期三";
		} else if (wek == 5) {
			Week = "星期四";
		} else if (wek == 6) {
			Week = "星期五";
		} else if (wek == 7) {
			Week = "星期六";
		} else if (wek == 1) {
			Week = "星期日";
		}
		return Week;
	}

	private void type() {
		// The dialog shows this same array, so the clicked index addresses it directly.
		final String[] type = getResources().getStringArray(R.array.write_bxd_type);
		new AlertDialog.Builder(this).setItems(R.array.write_bxd_type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTxtType.setText(type[which]);

			}
		}).create().show();
	}

	private void save() {
		// Validation stops at the first failure: placeholder date, placeholder type, blank amount,
		// then a blank note when the type is 其他.
		if ("选择日期".equals(mTxtDate.getText())) {
			toast("请选择日期");
		} else if ("选择报销类型".equals(mTxtType.getText())) {
			toast("请选择类别");
		} else if (null == mETMoney.getText().toString().trim() || "".equals(mETMoney.getText().toString().trim())) {
			toast("请填写金额");
		} else if ("其他".equals(mTxtType.getText()) && "".equals(mETNote.getText().toString().trim())) {
			toast("请填写说明");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			String root = Pref.getString(this, "ROOT", null);
			// This request sends the bill id and the form fields but no company or staff id from
			// preferences.
			String url = root + Const.MBQ_BXD_APPROVE_UP;
			RequestParams params = new RequestParams();
			params.put("billid", id);
			params.put("time", mTxtDate.getText().toString().trim());
			params.put("type", mTxtType.getText().toString().trim());
			params.put("addr", mETAddress.getText().toString().trim());
			params.put("pay", mETMoney.getText().toString().trim());
			params.put("note", mETNote.getText().toString().trim());

			// Both callbacks dismiss this dialog first, so it closes however the request ends.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					String json = Parser.parse(response);
					Response res = JSON.parseObject(json, Response.class);
					// Only a parsed result of "1" counts as success; RESULT_OK then reaches the
					// starting activity before this one finishes.
					if (res.result.equals("1")) {
						toast("保存成功！");
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						toast("保存失败！");
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					dlg.dismiss();
					toast("未获取后台系统数据");
				}
			});
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		if (location.getAddrStr() != null) {
			addr = location.getAddrStr();
		}
	}

	@Override
	protected String getTitleText() {
		return "记一笔";
	}

	@Override
	protected int getLayout() {
		// Uses the write_bxd layout, which supplies the view ids that initView looks up.
		return R.layout.write_bxd;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The save button is not dispatched here; its listener is set in onCreate.
		switch (v.getId()) {
		case R.id.write_bxd_LL_date:
			showDatePicker();
			break;
		case R.id.write_bxd_LL_type:
			type();
			break;

		}
	}

	/**
	 * Target of the fastjson parse in onCreate. Public fields are filled from the JSON keys of the
	 * same names, and date must be dash-separated year, month and day.
	 */
	public static class Item {
		public String id;
		public String name;
		public String date;
		public String type;
		public String pay;
		public String addr;
		public String note;
	}

}
