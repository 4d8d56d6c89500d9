/*
 * Binding form for a user not yet tied to a company. bind checks the three trimmed fields in order
 * and stops at the first empty one with a toast. It then posts them with the current STFID. When
 * result is "1" it stores the returned company and employee data in preferences, which the HR
 * screens later send as compid and stfid. It then restarts the main activity.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 工作台（未绑定企业）：输入企业编号、账号和绑定密码绑定企业
 */
public class FragmentWorkLogin extends Fragment implements View.OnClickListener {
	private EditText mComp, mPhone, mPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_login, container, false);
		mComp = (EditText) view.findViewById(R.id.bind_comp_code);
		mPhone = (EditText) view.findViewById(R.id.bind_phone);
		mPwd = (EditText) view.findViewById(R.id.bind_pwd);
		view.findViewById(R.id.bind_btn).setOnClickListener(this);
		view.findViewById(R.id.bind_forget).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_btn:
			bind();
			break;
		case R.id.bind_forget:
			startActivity(new Intent(getActivity(), ResetBindPwdActivity.class));
			break;
		}
	}

	/**
	 * Filled by fastjson from the bind response by field name. Only result is checked; the rest is
	 * copied into preferences.
	 */
	public static class BindRes {
		public String result;
		public String empid;
		public String compid;
		public String compname;
	}

	private void bind() {
		String comp = mComp.getText().toString().trim();
		String phone = mPhone.getText().toString().trim();
		String pwd = mPwd.getText().toString().trim();
		// The checks run in form order, so with all three empty only the company-code prompt
		// appears.
		if ("".equals(comp)) {
			toast("请输入企业编号");
			return;
		}
		if ("".equals(phone)) {
			toast("请输入账号");
			return;
		}
		if ("".equals(pwd)) {
			toast("请输入绑定密码");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The base address is fixed here rather than read from the ROOT preference as other
		// requests do.
		String url = "http://api.service.example/axis2/services/" + Const.BIND;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("phone", phone);
		params.put("pwd", pwd);
		params.put("stfid", Pref.getString(getActivity(), "STFID", null));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (getActivity() == null) {
					return;
				}
				// A response that fails to parse leaves r null and falls through to the same
				// failure toast as a wrong password.
				BindRes r = null;
				try {
					r = JSON.parseObject(Parser.parse(response), BindRes.class);
				} catch (Exception e) {
				}
				if (r != null && "1".equals(r.result)) {
					// HRMCHECK "1" marks the account as bound. HRMCOMP and HRMEMPID are what later
					// requests send as compid and stfid.
					Pref.putString(getActivity(), "HRMCHECK", "1");
					Pref.putString(getActivity(), "HRMCOMP", r.compid);
					Pref.putString(getActivity(), "HRMEMPID", r.empid);
					Pref.putString(getActivity(), "HRMCOMPNAME", r.compname);
					// 重新打开主界面，工作台换成绑定后的页面
					Intent intent = new Intent();
					// A fresh BreadQActivity is started before the static instance is finished, so
					// the main screen is rebuilt with the new preferences.
					intent.setClass(getActivity(), BreadQActivity.class);
					startActivity(intent);
					BreadQActivity.instance.finish();
				} else {
					toast("绑定失败，请检查企业编号、账号和密码");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	/**
	 * Callbacks may land after detach, so a null activity silently drops the message.
	 */
	private void toast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
