/*
 * Edits an existing reimbursement entry. onCreate reads the "json" extra into the date, type,
 * address, amount and note views. The date row and type row open a date picker and a type list
 * that rewrite those views. The save button validates the fields and posts them, with the stored
 * company and staff ids and the entry id, to the update endpoint. A reply whose result is "1"
 * closes the screen with RESULT_OK; any other reply or a network failure keeps it open with a
 * toast.
 */
package com.example.mi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class UpdataBXDActivity extends Base implements View.OnClickListener {

	private LinearLayout mLLDate, mLLType;
	private TextView mTxtDate, mTxtType;
	private Button mBtnSave;

	private EditText mETAddress, mETMoney, mETNote;

	/**
	 * Holds the year, month and day picked in the date dialog; it is read only to format the date
	 * text, and it starts at the current time.
	 */
	protected Calendar start = Calendar.getInstance();
	/**
	 * Entry id from the JSON extra, posted as the "id" parameter by save.
	 */
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because the setText calls below dereference the view fields it
		// assigns.
		initView();
		String json = getIntent().getStringExtra("json");
		Fragment_BXD_NoSubmit.Item mItem = JSON.parseObject(json, Fragment_BXD_NoSubmit.Item.class);
		// The item's time text goes straight into the date view, so save posts it unchanged unless
		// the picker rewrites it.
		mTxtDate.setText(mItem.time);
		mTxtType.setText(mItem.type);
		mETAddress.setText(mItem.addr);
		mETMoney.setText(mItem.pay);
		mETNote.setText(mItem.note);
		id = mItem.id;
	}

	private void initView() {
		mLLDate = (LinearLayout) findViewById(R.id.write_bxd_LL_date);
		// The date row, type row and save button all use this activity as their click listener,
		// and onClick dispatches on the view id.
		mLLDate.setOnClickListener(this);
		mLLType = (LinearLayout) findViewById(R.id.write_bxd_LL_type);
		mLLType.setOnClickListener(this);
		mTxtDate = (TextView) findViewById(R.id.write_bxd_Txt_date);
		mTxtType = (TextView) findViewById(R.id.write_bxd_Txt_type);
		mBtnSave = (Button) findViewById(R.id.write_bxd_BtnSave);
		mBtnSave.setOnClickListener(this);
		mETAddress = (EditText) findViewById(R.id.write_bxd_ET_address);
		mETMoney = (EditText) findViewById(R.id.write_bxd_ET_money);
		mETNote = (EditText) findViewById(R.id.write_bxd_ET_note);
	}

	/**
	 * 显示日期选择框
	 */
	private void showDatePicker() {
		Calendar today = Calendar.getInstance();

		// These stay 0, so each ternary below falls back to today's year, month and day as the
		// picker's starting date.
		int year = 0;
		int month = 0;
		int day = 0;
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				start.set(Calendar.YEAR, year);
				start.set(Calendar.MONTH, monthOfYear);
				start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// The date view shows this yyyy年MM月dd日 text plus a weekday name, and save posts
				// the whole string as "time".
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
				String date = sdf.format(start.getTime());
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
	 * Splits a year-month-day string, either yyyy-MM-dd or the 年月日 form, on dashes and maps
	 * Calendar.DAY_OF_WEEK (1 for Sunday through 7 for Saturday) to a weekday name. The month is
	 * made zero-based for Calendar.set, so a month part "03" becomes 2. A non-numeric part throws
	 * NumberFormatException, and fewer than three parts throw ArrayIndexOutOfBoundsException.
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
		// The dialog lists the same array resource, so the clicked index addresses this array
		// directly.
		final String[] type = getResources().getStringArray(R.array.write_bxd_type);
		new AlertDialog.Builder(this).setItems(R.array.write_bxd_type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mTxtType.setText(type[which]);

			}
		}).create().show();
	}

	private void save() {
		// Checks stop at the first failure: the date and type views must no longer show their
		// placeholder texts, the amount must be non-blank, and a note is required only when the
		// type is 其他.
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
			// ROOT, COMP and STFID are read from preferences with a null default; the endpoint
			// path is appended to ROOT.
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.MBQ_BXDUPD;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("id", id);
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
					// Only a parsed result of "1" counts as success; RESULT_OK is then set for the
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
					toast("未获取APP数据");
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
		return R.layout.write_bxd;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.write_bxd_LL_date:
			showDatePicker();
			break;
		case R.id.write_bxd_LL_type:
			type();
			break;
		case R.id.write_bxd_BtnSave:
			save();
			break;
		}
	}

}
