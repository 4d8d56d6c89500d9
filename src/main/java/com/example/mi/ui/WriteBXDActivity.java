/*
 * Collects one entry (date, type, address, amount, note) on a form and posts it to a server
 * endpoint. Taps on the date row, type row and save button all go through onClick to
 * showDatePicker, type or save. The two pickers write their choice into mTxtDate and mTxtType, and
 * save reads those same TextViews back, so the displayed text is also what gets sent. save
 * validates the fields in order, posts with AsyncHttpClient, and on a result of "1" sets RESULT_OK
 * and finishes.
 */
package com.example.mi.ui;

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

public class WriteBXDActivity extends Base implements View.OnClickListener {

	private TextView mTxtDate, mTxtType;
	private EditText mETAddress, mETMoney, mETNote;
	private LinearLayout mLLDate, mLLType;
	private Button mBtnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up only after super.onCreate returns; findViewById gives null for views
		// not yet in the content view.
		initView();
	}

	private void initView() {
		mLLDate = (LinearLayout) findViewById(R.id.write_bxd_LL_date);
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
	 * Keeps the last picked date between picker openings, but the picker itself always opens on
	 * today.
	 */
	protected Calendar start = Calendar.getInstance();

	private void showDatePicker() {
		Calendar today = Calendar.getInstance();
		int year = 0;
		int month = 0;
		int day = 0;
		// year, month and day are all 0 here, so each ternary takes today's field and the dialog
		// starts on the current date.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based like Calendar.MONTH, so it is stored without
						// adjustment.
						start.set(Calendar.YEAR, year);
						start.set(Calendar.MONTH, monthOfYear);
						start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the digits ASCII, which getWeek's Integer.parseInt
						// needs; the formatted text also becomes the "time" parameter in save.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy年MM月dd日", Locale.US);
						String date = sdf.format(start.getTime());
						mTxtDate.setText(date
								+ " "
								+ getWeek(date.replace("年", "-")
										.replace("月", "-").replace("日", "")));

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		DatePicker datePicker = dlg.getDatePicker();
		// Capping at the current time stops any future day from being picked.
		datePicker.setMaxDate(System.currentTimeMillis());

		dlg.show();
	}

	/**
	 * Parses a year-month-day string, dash-separated or with 年/月/日 markers, and maps DAY_OF_WEEK
	 * (1 is Sunday, 7 is Saturday) to a weekday name, so DAY_OF_WEEK 2 yields 星期一. Input that does
	 * not split into three numeric parts throws.
	 */
	private String getWeek(String pTime) {
		Calendar c = Calendar.getInstance();
		String s = pTime.replace("年", "-").replace("月", "-").replace("日", "");
		// The month part is one-based text, so 1 is subtracted for Calendar; the time of day left
		// from getInstance does not change the weekday.
		c.set(Integer.parseInt(s.split("-")[0]),
				Integer.parseInt(s.split("-")[1]) - 1,
				Integer.parseInt(s.split("-")[2]));
		int day = c.get(Calendar.DAY_OF_WEEK);
		String today = null;
		if (day == 2)
			today = "星期一";
		else if (day == 3)
			today = "星期二";
		else if (day == 4)
			today = "星期三";
		else if (day == 5)
			today = "星期四";
		else if (day == 6)
			today = "星期五";
		else if (day == 7)
			today = "星期六";
		else if (day == 1)
			today = "星期日";
		return today;
	}

	private void type() {
		// The same array backs the list shown and this lookup, so which indexes it directly.
		final String[] type = getResources()
				.getStringArray(R.array.write_bxd_type);
		new AlertDialog.Builder(this).setItems(R.array.write_bxd_type,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTxtType.setText(type[which]);

					}
				}).create().show();

	}

	private void save() {
		// Checks run in order and only the first failing one shows its toast; the date and type
		// checks detect an untouched row by comparing with its prompt text.
		if ("选择日期".equals(mTxtDate.getText())) {
			toast("请选择日期");
		} else if ("选择报销类型".equals(mTxtType.getText())) {
			toast("请选择类别");
		} else if (mETMoney.getText().toString().trim() == null
				|| "".equals(mETMoney.getText().toString().trim())) {
			toast("请填写金额");

		} else if ("其他".equals(mTxtType.getText())
				&& "".equals(mETNote.getText().toString().trim())) {
			toast("请填写说明");
		} else {

			AsyncHttpClient client = new AsyncHttpClient();
			// Server root, company code and staff id come from stored preferences; the URL is the
			// root followed by the endpoint constant.
			String root = Pref.getString(this, "ROOT", null);
			String url = root + Const.MBQ_BXD;
			RequestParams params = new RequestParams();
			String comp = Pref.getString(this, "COMP", null);
			String stfid = Pref.getString(this, "STFID", null);
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("time", mTxtDate.getText().toString());
			params.put("type", mTxtType.getText().toString().trim());
			params.put("addr", mETAddress.getText().toString().trim());
			params.put("pay", mETMoney.getText().toString().trim());
			params.put("note", mETNote.getText().toString().trim());

			// Dismissed in both onSuccess and onFailure, so it closes however the request ends.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					dlg.dismiss();
					// Parser.parse turns the raw body into JSON text before fastjson maps it onto
					// Response.
					String json = Parser.parse(response);
					Response r = com.alibaba.fastjson.JSON.parseObject(json,
							Response.class);
					// A result of "1" means saved. setResult(RESULT_OK) lets the caller know that
					// an entry was added.
					if (r.result.equals("1")) {
						toast("保存成功！");
						setResult(RESULT_OK);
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
	public void onClick(View v) {
		// Each of the three views registered in initView is routed here by its id.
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
		default:
			break;
		}
	}

	@Override
	protected String getTitleText() {
		return "记一笔";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.write_bxd;
	}

}
