/*
 * Changes the login password. onClick compares the old password with the PWD preference, then
 * requires a new password of 6 to 18 characters and a matching repeat. It posts to
 * Const.FORGET_PWD with the USERNAM preference as phone. On result "1" the new password replaces
 * PWD locally and the screen closes.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

/**
 * 修改登录密码：原密码与本机保存的密码比对，新密码6-18位且两次一致
 */
public class UserUpdatePassword extends Base implements View.OnClickListener {
	private EditText mOld, mNew, mRe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOld = (EditText) findViewById(R.id.update_pwd_old);
		mNew = (EditText) findViewById(R.id.update_pwd_new);
		mRe = (EditText) findViewById(R.id.update_pwd_re);
		findViewById(R.id.update_pwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String old = mOld.getText().toString().trim();
		final String pwd = mNew.getText().toString().trim();
		String re = mRe.getText().toString().trim();
		// This check is local and runs before any request. If PWD is unset, no input can match,
		// because a String never equals null.
		if (!old.equals(Pref.getString(this, "PWD", null))) {
			toast("原密码错误");
			return;
		}
		// Only the new field is length-checked; the repeat just has to equal it.
		if (pwd.length() < 6 || pwd.length() > 18) {
			toast("请输入6-18位新密码");
			return;
		}
		if (!pwd.equals(re)) {
			toast("两次输入的新密码不一致");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app.example/axis2/services/" + Const.FORGET_PWD;
		RequestParams params = new RequestParams();
		params.put("compCode", "BREAD");
		params.put("phone", Pref.getString(this, "USERNAM", null));
		params.put("pwd", pwd);
		params.put("oldpwd", old);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				if (r != null && "1".equals(r.result)) {
					// PWD changes only after the server accepts the new password. A failed request
					// leaves the old value in place for the next comparison.
					Pref.putString(UserUpdatePassword.this, "PWD", pwd);
					toast("修改成功");
					finish();
				} else {
					toast("修改失败");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "修改密码";
	}

	@Override
	protected int getLayout() {
		return R.layout.user_update_password;
	}
}
