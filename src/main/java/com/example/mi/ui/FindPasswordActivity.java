/*
 * Runs a password reset screen where a phone number is first checked for registration, then an SMS
 * code is sent, and finally the new password is submitted with that code. Tapping the code label
 * calls sendReq. A result of "1" there starts a 60 second TimeCount and calls smstouser.
 * Submitting runs the validation chain in onClick and then XiuGaiPass. The input fields are read
 * again at each step rather than stored, and TimeCount and the request callbacks share TxtCode,
 * whose clickability gates new code requests.
 */
package com.example.mi.ui;

import android.app.Dialog;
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
import com.quametec.tools.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Base implements View.OnClickListener {
	private EditText EtPhone,EtCode, EtNewPassword01, EtNewPassword02;
	// 倒计时按钮
	private TextView TxtCode,tv;
	// 时间计时器
	private TimeCount time;
	// 提交按钮
	private Button BtnSubmit;
	// 验证码倒计时
	private String msg_2;
	// 手机号未注册、手机号输入不正确的提示
	private String err1 = "该手机号没有注册!", err2 = "请输入正确手机号!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		tv=(TextView) findViewById(R.id.title_id);
		tv.setText("找回密码");

	}

	private void initView() {
		TxtCode = (TextView) findViewById(R.id.FindPassword_get);
		TxtCode.setOnClickListener(this);
		BtnSubmit = (Button) findViewById(R.id.FindWord_submit);
		EtPhone =  (EditText) findViewById(R.id.FindPassword_name);
		EtCode =  (EditText) findViewById(R.id.FindPassword_code);
		EtNewPassword01 =  (EditText) findViewById(R.id.FindPassword_newpassword);
		EtNewPassword02 =  (EditText) findViewById(R.id.FindPassword_repassword);
	}



	/**
	 * 验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			TxtCode.setText("重新获取验证码");
			// Re-enables the label that onTick disabled, so a new code can be requested only after
			// the full interval.
			TxtCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Integer division truncates the seconds, so 59,400 ms left shows 59. Disabling the
			// label on every tick keeps it unclickable for the whole countdown.
			msg_2 = "重新发送验证码（" + millisUntilFinished / 1000 + "秒）";
			TxtCode.setText(msg_2);
			TxtCode.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FindPassword_get:
			sendReq();
			break;
		case R.id.FindWord_submit:
			// Each check runs only if the previous one passed. The first failure shows its toast
			// and stops, so XiuGaiPass is reached only when every field is valid.
			if ("".equals(EtPhone.getText().toString().trim())) {
				toast("请输入手机号码");
			} else {
				if (!isMobileNO(EtPhone.getText().toString().trim())) {
					toast("请输入正确手机号码");
				} else {
					if ("".equals(EtCode.getText().toString().trim())) {
						toast("请输入验证码");
					} else {
						if ("".equals(EtNewPassword01.getText().toString()
								.trim())) {
							toast("请输入新密码");
						} else {
							if ("".equals(EtNewPassword02.getText().toString()
									.trim())) {
								toast("请输入确认密码");
							} else {
								// Lengths are measured after trimming, so "  abcde  " counts as 5
								// characters and is rejected with the 6-18 message.
								if (EtNewPassword01.getText().toString().trim()
										.length() < 6
										|| EtNewPassword01.getText().toString()
												.trim().length() > 18) {
									toast("请输入6-18位新密码");
								} else {
									if (EtNewPassword02.getText().toString()
											.trim().length() < 6
											|| EtNewPassword02.getText()
													.toString().trim()
													.length() > 18) {
										toast("请输入6-18位确认密码");
									} else {
										// Compares trimmed values, so entries that differ only in
										// leading or trailing spaces count as equal. The trimmed
										// first entry is what XiuGaiPass sends.
										if (!EtNewPassword01.getText()
												.toString()
												.trim()
												.equals(EtNewPassword02
														.getText().toString()
														.trim())) {
											toast("新密码和确认密码不一致");
										}
										else {
											XiuGaiPass();
										}
									}
								}
							}
						}
					}
				}
			}
			break;
		}
	}

	private void sendReq() {
		String mobiles = EtPhone.getText().toString().trim();
		// This step uses StringUtil.isMobileNum rather than isMobileNO, and shows failures in a
		// dialog instead of a toast.
		if(!StringUtil.isMobileNum(mobiles)){
			tip(err2);
		}
		else{
		String root = "http://api.shop.example/axis2/services/";
		String comp = "BREAD";
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.VIEW_PHONE;
		RequestParams params = new RequestParams();
		params.put("compCode", comp);
		params.put("phone", EtPhone.getText().toString().trim());
		client.post(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(String response) {
				response = Parser.parse(response);
				Response res = JSON.parseObject(response, Response.class);
				// The countdown starts before the SMS request answers, so the label stays locked
				// for 60 seconds even if smstouser fails. Any result other than "1" is shown as
				// the not-registered dialog.
				if (res.result.equalsIgnoreCase("1")) {
					// 60,000 ms total with 1,000 ms ticks, giving roughly one label update per
					// second.
					time = new TimeCount(60000, 1000);
					time.start();
					smstouser(EtPhone.getText().toString().trim());
				} else {
					tip(err1);
				}

			}

			public void onFailure(Throwable arg0, String arg1) {
				toast("未获取APP数据");
			}
		});
		}
	}

	private void tip(String errMsg) {
		View view = View.inflate(this, R.layout.regiester_step1_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.reg_err_msg);
		errString.setText(errMsg);
		TextView OK = (TextView) view.findViewById(R.id.reg_press);
		// The dialog is closed by the OK label's cancel call; each call to tip builds a new one.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

	}
	private boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void smstouser(String phone) {
		String root = "http://www.sms.example/axis2/services/";
		AsyncHttpClient client = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				response = Parser.parse(response);
				Response res = JSON.parseObject(response, Response.class);
				// Only a result of "1" gives feedback; other results are ignored silently.
				if (res.result.equals("1")) {
					toast("发送成功,请等待");
				} 
			}

			public void onFailure(Throwable arg0, String arg1) {
				toast("未获取APP数据");
			}
		});
	}

	private void XiuGaiPass() {

		AsyncHttpClient client = new AsyncHttpClient();
		String root = "http://api.app.example/axis2/services/";
		String url = root + Const.FORGET_PWD;
		RequestParams params = new RequestParams();
		params.put("compCode", "BREAD");
		params.put("phone", EtPhone.getText().toString().trim());
		// The password sent is the trimmed first entry, already confirmed equal to the trimmed
		// second one.
		params.put("pwd", EtNewPassword01.getText().toString().trim());
		params.put("ivcode", EtCode.getText().toString().trim());
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				response = Parser.parse(response);
				Response res = JSON.parseObject(response, Response.class);
				if (res.result.equals("1")) {
					toast("修改成功");
					// The screen closes only on success; on failure the fields keep their values
					// so the user can retry.
					finish();
				} else {
					toast("修改失败");
				}

			}

			public void onFailure(Throwable arg0, String arg1) {
				toast("未获取APP数据");
			}
		});
	}
	
	@Override
	protected String getTitleText() {
		return "找回密码";
	}

	@Override
	protected int getLayout() {
		return R.layout.findpassword;
	}
}
