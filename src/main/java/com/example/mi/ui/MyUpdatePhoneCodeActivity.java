/*
 * Confirms a change of phone number with an SMS code. The number arrives in the "phone" extra and
 * is shown in the prompt. The resend button starts a 60-second TimeCount that keeps the button
 * disabled and shows the remaining seconds; when the count finishes, it requests a new code for
 * that number and enables the button again. Save sends the typed code to SHIFT_PHONE. On result
 * "1" it stores the number under USERNAM, opens BreadQActivity and finishes with RESULT_OK.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class MyUpdatePhoneCodeActivity extends Base implements View.OnClickListener {
	EditText ed;
	TextView tv;
	String phone,newNum;
	private  TimeCount  time;
	String number;
	Button mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		phone = this.getIntent().getStringExtra("phone");
		
		tv = (TextView) this.findViewById(R.id.update_code_text);
		ed = (EditText) this.findViewById(R.id.update_code_tx01);
		tv.setText("验证码已发送到" + phone +  "\n验证码30分钟内有效！");
		mCode = (Button) this.findViewById(R.id.update_new_code);
		mCode.setOnClickListener(this);
		findViewById(R.id.update_code_save).setOnClickListener(this);
		inData();
	}
		
	private void inData() {
		// Built once with a 60000 ms total and 1000 ms ticks; each resend click calls start on
		// this same timer.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_new_code:
			// The click only starts the countdown; the SMS request is sent from onFinish, about 60
			// seconds later.
			time.start();
			break;
		case R.id.update_code_save:
			save();
			break;
		}
	}
	/********获取验证码********/
	private void smstouser(String phone) {

    	String root = "http://api.sample-host.example/axis2/services/";
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		
		// The parsed reply is not acted on; only a network failure gives feedback.
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				

			}

			public void onFailure(Throwable e, String response) {
				// 失败Toast提示
				toast("网络出错");
			}
		});

	}
	private void save() {
		String str1 = ed.getText().toString();
		// Only an empty field is rejected here; whether the code is correct is decided by the
		// server.
		if ("".equals(str1)) {
			toast("验证码错误！");
		}else {

			String root = "http://api.sample-host.example/axis2/services/";
			// The company code is fixed here rather than read from Pref, unlike stfid.
			String comp = "BREAD";
	    	String stfid = Pref.getString(MyUpdatePhoneCodeActivity.this, "STFID", null);
			
			AsyncHttpClient client = new AsyncHttpClient();
			String url = root + Const.SHIFT_PHONE;
			RequestParams params = new RequestParams();
			params.put("compCode", comp);
			params.put("stfid", stfid);
			params.put("phone", phone);
			params.put("ivcode", str1);
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					String json = Parser.parse(response);
					Response r = JSON.parseObject(json, Response.class);
					if (r.result.equals("1")) {
						toast("更换成功！");
						gotoMain();
					} else {
						toast("更换失败！");
					}

				}

				public void onFailure(Throwable arg0) {
					toast("网络错误");
				}
			});
		}
	}
	private void gotoMain() {
		this.startActivity(new Intent(MyUpdatePhoneCodeActivity.this,
				BreadQActivity.class));
		// USERNAM is written after the next activity is started but before this one finishes.
		Pref.putString(this, "USERNAM", phone);
		this.setResult(RESULT_OK);
		finish();
	}
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mCode.setText("重新获取验证码");
			smstouser(phone);
			mCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Re-applied on every tick, so the button stays unclickable for the whole countdown.
			mCode.setClickable(false);
			// Integer division drops the remainder, e.g. 45300 ms left shows 45 seconds.
			number = "重新获取验证码（" + millisUntilFinished / 1000 + "秒）";
			mCode.setText(number);
		}
	}
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "手机验证";
	}

	@Override
	protected int getLayout() {
		return R.layout.my_update_phone_code;
	}
}
