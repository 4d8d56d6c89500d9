/*
 * The shared application form. onCreateView reads the two paths from its arguments, and when a
 * type path exists loadTypes fills types for the dialog in chooseType. chooseTime records the
 * start or end time through a date dialog followed by a time dialog. submit checks the fields in a
 * fixed order and posts them to the apply path. On result "1" it clears the form and asks a
 * TabPagerActivity host to show page 1. mType, mStart and mEnd keep the choices between clicks,
 * and only clear resets them.
 */
package com.example.mi.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 申请表（加班、休假、出差共用）。参数 "type" 为取类型的路径（可为 null，则不选类型），
 * "apply" 为提交路径。
 * 类型：POST {compid=HRMCOMP, stfid=HRMEMPID} → [{name}, …]。
 * 提交：POST {compid, stfid, type, sdate, edate, days, note}（时间为 yyyy-MM-dd HH:mm）→ {result}。
 */
public class ShenQingFormFragment extends Fragment implements View.OnClickListener {

	/**
	 * Both the type path and the apply path are appended to this root.
	 */
	private static final String ROOT = "http://api.service.example/axis2/services/";

	private TextView mTxtType, mTxtStart, mTxtEnd;
	private EditText mETDays, mETNote;
	private String typePath, applyPath;
	private String mType, mStart, mEnd;
	/**
	 * The list starts empty rather than null, so chooseType can call isEmpty before any load
	 * finishes. A successful load replaces it whole.
	 */
	private List<TypeItem> types = new ArrayList<TypeItem>();

	public static class TypeItem {
		public String name;
	}

	public static ShenQingFormFragment newInstance(String typePath, String applyPath) {
		ShenQingFormFragment f = new ShenQingFormFragment();
		Bundle args = new Bundle();
		args.putString("type", typePath);
		args.putString("apply", applyPath);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shen_qing_form, container, false);
		// The paths come from the arguments set in newInstance, so the fragment must be created
		// there. A recreated fragment reads the same arguments again.
		typePath = getArguments().getString("type");
		applyPath = getArguments().getString("apply");
		mTxtType = (TextView) view.findViewById(R.id.shen_qing_form_Txt_type);
		mTxtStart = (TextView) view.findViewById(R.id.shen_qing_form_Txt_start);
		mTxtEnd = (TextView) view.findViewById(R.id.shen_qing_form_Txt_end);
		mETDays = (EditText) view.findViewById(R.id.shen_qing_form_ET_days);
		mETNote = (EditText) view.findViewById(R.id.shen_qing_form_ET_note);
		view.findViewById(R.id.shen_qing_form_LL_type).setOnClickListener(this);
		view.findViewById(R.id.shen_qing_form_LL_start).setOnClickListener(this);
		view.findViewById(R.id.shen_qing_form_LL_end).setOnClickListener(this);
		view.findViewById(R.id.shen_qing_form_Btn).setOnClickListener(this);
		if (typePath == null) {
			view.findViewById(R.id.shen_qing_form_LL_type).setVisibility(View.GONE);
		} else {
			loadTypes();
		}
		return view;
	}

	private void loadTypes() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("compid", Pref.getString(getActivity(), "HRMCOMP", null));
		params.put("stfid", Pref.getString(getActivity(), "HRMEMPID", null));
		client.post(ROOT + typePath, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				List<TypeItem> list = JSON.parseArray(Parser.parse(response), TypeItem.class);
				// A reply that does not parse keeps the previous list.
				if (list != null) {
					types = list;
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shen_qing_form_LL_type:
			chooseType();
			break;
		case R.id.shen_qing_form_LL_start:
			chooseTime(true);
			break;
		case R.id.shen_qing_form_LL_end:
			chooseTime(false);
			break;
		case R.id.shen_qing_form_Btn:
			submit();
			break;
		}
	}

	private void chooseType() {
		// While nothing has loaded, this click starts another load, and the user has to tap again
		// once the types arrive.
		if (types.isEmpty()) {
			toast("未获取到类型");
			loadTypes();
			return;
		}
		final String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = types.get(i).name;
		}
		new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// names is final so the listener can map the tapped index back to the displayed
				// name.
				mType = names[which];
				mTxtType.setText(mType);
			}
		}).create().show();
	}

	/** 先选日期再选时刻，得到 yyyy-MM-dd HH:mm。 */
	private void chooseTime(final boolean start) {
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				// The time dialog opens at 9:00 for a start and at 18:00 for an end, in 24-hour
				// mode.
				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// The picker's month is zero-based, so index 2 is written as 03.
						// Zero-padding gives every field a fixed width, which makes these strings
						// sort in time order.
						String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
						if (start) {
							mStart = time;
							mTxtStart.setText(time);
						} else {
							mEnd = time;
							mTxtEnd.setText(time);
						}
					}
				}, start ? 9 : 18, 0, true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void submit() {
		String days = mETDays.getText().toString().trim();
		String note = mETNote.getText().toString().trim();
		// A type is required only when a type path exists; otherwise mType stays null.
		if (typePath != null && mType == null) {
			toast("请选择类型");
		} else if (mStart == null) {
			toast("请选择开始时间");
		} else if (mEnd == null) {
			toast("请选择结束时间");
		} else if (mEnd.compareTo(mStart) <= 0) {
			toast("结束时间须晚于开始时间");
		} else if ("".equals(days)) {
			toast("请填写天数");
		} else if ("".equals(note)) {
			toast("请填写事由");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("compid", Pref.getString(getActivity(), "HRMCOMP", null));
			params.put("stfid", Pref.getString(getActivity(), "HRMEMPID", null));
			params.put("type", mType);
			params.put("sdate", mStart);
			params.put("edate", mEnd);
			params.put("days", days);
			params.put("note", note);
			client.post(ROOT + applyPath, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Response r = JSON.parseObject(Parser.parse(response), Response.class);
					if (r != null && "1".equals(r.result)) {
						toast("提交成功");
						clear();
						// The instanceof check lets the form sit in any activity. Only a
						// TabPagerActivity host is switched to the records page.
						if (getActivity() instanceof TabPagerActivity) {
							((TabPagerActivity) getActivity()).showPage(1);
						}
					} else {
						toast("提交失败");
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					toast("未获取后台系统数据");
				}
			});
		}
	}

	private void clear() {
		mType = null;
		mStart = null;
		mEnd = null;
		mTxtType.setText("选择类型");
		mTxtStart.setText("选择开始时间");
		mTxtEnd.setText("选择结束时间");
		mETDays.setText("");
		mETNote.setText("");
	}

	/**
	 * Network callbacks can arrive after the fragment is detached, when getActivity() returns
	 * null; the message is then dropped.
	 */
	private void toast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
