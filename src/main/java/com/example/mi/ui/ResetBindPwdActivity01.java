/*
 * Resets the company binding password for an employee who is already bound. onClick checks that
 * both fields hold 6 to 18 characters and match. CZBindPwd then posts the new password to
 * Const.HRM_BIND_RESET together with the saved HRMEMPID, STFID and PWD preferences. A result of
 * "1" closes the screen; anything else leaves it open with a failure toast.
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

/*
 * 已绑定企业的员工在App里面重置绑定密码（非SD企业）
 */
public class ResetBindPwdActivity01 extends Base implements View.OnClickListener {

	private EditText mETNew;
	private EditText mETRe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mETNew = (EditText) findViewById(R.id.ResetBindPwd_ET_NewPwd);
		mETRe = (EditText) findViewById(R.id.ResetBindPwd_ET_RePwd);
		findViewById(R.id.ResetBindPwd_Btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String pwd = mETNew.getText().toString().trim();
		String re = mETRe.getText().toString().trim();
		// Lengths are measured after trimming. The checks run in order, so only the first problem
		// found is reported.
		if (pwd.length() < 6 || pwd.length() > 18) {
			toast("请输入6-18位新密码");
		} else if (re.length() < 6 || re.length() > 18) {
			toast("请输入6-18位确认密码");
		} else if (!pwd.equals(re)) {
			toast("新密码与确认密码不一致，请重新输入");
			// On a mismatch only the confirmation field is cleared, so just that field has to be
			// typed again.
			mETRe.setText("");
		} else {
			CZBindPwd(pwd);
		}
	}

	private void CZBindPwd(String pwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app.example/axis2/services/" + Const.HRM_BIND_RESET;
		RequestParams params = new RequestParams();
		// The employee is identified only through saved preferences, not form input, so these keys
		// must already be set when this screen opens.
		params.put("billid", Pref.getString(this, "HRMEMPID", null));
		params.put("pwd", pwd);
		params.put("stfid", Pref.getString(this, "STFID", null));
		params.put("password", Pref.getString(this, "PWD", null));
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				if (r != null && "1".equals(r.result)) {
					toast("重置成功");
					finish();
				} else {
					toast("重置失败");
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
		return "重置绑定密码";
	}

	@Override
	protected int getLayout() {
		return R.layout.reset_bind_pwd;
	}
}
