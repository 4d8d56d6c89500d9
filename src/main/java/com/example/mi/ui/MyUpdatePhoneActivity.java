/*
 * Lets the user change their phone number. onClick checks the trimmed input with
 * StringUtil.isMobileNum and then posts it, with compCode BREAD, to the Const.VIEW_PHONE service.
 * A result of "1" means the number is already registered and the flow stops there. Any other
 * reply, including one that does not parse, sends a code through smstouser and opens
 * MyUpdatePhoneCodeActivity for a result, passing the number as extra "phone". When that screen
 * returns RESULT_OK, this activity also returns RESULT_OK and closes.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 更换手机号：输入新号码，未注册则发验证码并进入验证页
 */
public class MyUpdatePhoneActivity extends Base implements View.OnClickListener {
	private EditText mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = (EditText) findViewById(R.id.update_phone_et);
		findViewById(R.id.update_phone_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The trimmed value is the one validated, posted and forwarded, so stray spaces never
		// reach the server or the next screen.
		final String phone = mPhone.getText().toString().trim();
		if (!StringUtil.isMobileNum(phone)) {
			toast("请输入正确手机号");
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://api.app.example/axis2/services/" + Const.VIEW_PHONE;
		RequestParams params = new RequestParams();
		params.put("compCode", "BREAD");
		params.put("phone", phone);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				if (r != null && "1".equals(r.result)) {
					toast("该手机号已注册");
				} else {
					// The code request runs without waiting, so the verification screen opens at
					// once. A failed send only shows a toast from smstouser.
					smstouser(phone);
					Intent intent = new Intent(MyUpdatePhoneActivity.this, MyUpdatePhoneCodeActivity.class);
					intent.putExtra("phone", phone);
					// Request code 1 is the one that onActivityResult matches.
					startActivityForResult(intent, 1);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取APP数据");
			}
		});
	}

	private void smstouser(String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.cloud.example/axis2/services/" + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		client.post(url, params, new AsyncHttpResponseHandler() {
			// The success reply is ignored. Only a transport failure is reported to the user.
			@Override
			public void onSuccess(String response) {
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("验证码发送失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 不带数据返回，设置页据此一并关闭
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "更换手机号";
	}

	@Override
	protected int getLayout() {
		return R.layout.my_update_phone;
	}
}
