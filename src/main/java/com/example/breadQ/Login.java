/*
 * Login screen. It prefills the phone and password saved from the last session, checks that both
 * are non-empty, and posts them with a fixed company code. On a "succeed" reply it stores the
 * account fields through save, opens BreadQActivity and closes itself. Any other reply, including
 * one that fails to parse, shows the wrong-credentials toast.
 */
package com.example.breadQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FindPasswordActivity;
import com.example.mi.ui.RegiesterActivity01;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 登录（启动页）：手机号+密码登录，成功后写入账号信息并进入主界面
 */
public class Login extends Base implements View.OnClickListener {
	private static final String ROOT = "http://api.app.example/axis2/services/";
	private EditText mPhone, mPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = (EditText) findViewById(R.id.login_phone);
		mPwd = (EditText) findViewById(R.id.login_pwd);
		// 退出账号时保留了手机号和密码
		mPhone.setText(Pref.getString(this, "USERNAM", null));
		mPwd.setText(Pref.getString(this, "PWD", null));
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register:
			startActivity(new Intent(this, RegiesterActivity01.class));
			break;
		case R.id.login_forget:
			startActivity(new Intent(this, FindPasswordActivity.class));
			break;
		}
	}

	/**
	 * Field names match the JSON keys of the login reply, and fastjson fills them by name. Any key
	 * missing from the reply stays null.
	 */
	public static class Res {
		public String result;
		public String stfid;
		public String userName;
		public String img;
		public String hrmcheck;
		public String hrmcomp;
		public String hrmempid;
		public String hrmcompname;
	}

	private void login() {
		// Because of trimming, input made only of spaces counts as empty and is rejected below.
		final String phone = mPhone.getText().toString().trim();
		final String pwd = mPwd.getText().toString().trim();
		if ("".equals(phone)) {
			toast("请输入手机号");
			return;
		}
		if ("".equals(pwd)) {
			toast("请输入密码");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("compCode", "BREAD");
		params.put("phone", phone);
		params.put("password", pwd);
		client.post(ROOT + URL.My_url.LOGIN, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Res res = null;
				// A parse exception is caught and ignored, so res stays null and the reply falls
				// into the failure toast.
				try {
					res = JSON.parseObject(Parser.parse(response), Res.class);
				} catch (Exception e) {
				}
				if (res != null && "succeed".equals(res.result)) {
					save(phone, pwd, res);
					// Finishing after starting the main screen removes the login screen from the
					// back stack, so back does not return to it.
					startActivity(new Intent(Login.this, BreadQActivity.class));
					finish();
				} else {
					toast("用户名或密码错误");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast(Pref.APP_FAIL);
			}
		});
	}

	// 每个账号都写全，null 会清掉上一个账号留下的绑定信息
	private void save(String phone, String pwd, Res res) {
		Pref.putString(this, "ROOT", ROOT);
		Pref.putString(this, "COMP", "BREAD");
		// USERNAM and PWD are the keys onCreate reads back to prefill the form.
		Pref.putString(this, "USERNAM", phone);
		Pref.putString(this, "PWD", pwd);
		Pref.putString(this, "USERID", res.userName);
		Pref.putString(this, "STFID", res.stfid);
		Pref.putString(this, "STFIDIMG", res.img);
		Pref.putString(this, "HRMCHECK", res.hrmcheck);
		// HRMCOMP and HRMEMPID are the values Checkin and Notice send as compid and stfid.
		Pref.putString(this, "HRMCOMP", res.hrmcomp);
		Pref.putString(this, "HRMEMPID", res.hrmempid);
		Pref.putString(this, "HRMCOMPNAME", res.hrmcompname);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "登录";
	}

	@Override
	protected int getLayout() {
		return R.layout.login;
	}
}
