/*
 * Resets a workbench binding password in two steps. sendReq checks the phone format and a
 * non-empty company code, then asks the server whether the number is bound for that company. On
 * success it keeps the returned result as billid, starts the 60-second cooldown and triggers the
 * SMS code. XiuGaiPass validates every field in order and, only once billid exists, posts billid,
 * the new password and the typed code. One particular company code sends both requests to a
 * separate pair of endpoints, and a "1" reply closes the screen.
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
import com.quametec.tools.StringUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ResetBindPwdActivity extends Base implements
		android.view.View.OnClickListener {

	private EditText mCompCode;
	private EditText mPhone;
	private EditText mIDCode;
	private EditText mNewPwd;
	private EditText mRePwd;
	private Button mGetCode;
	private Button mSure;
	private TimeCount time;
	/**
	 * Result of the last successful sendReq check, sent back later as the bill id. It stays null
	 * until then, which blocks the reset request.
	 */
	private String billid;
	/**
	 * err1 means the number is not bound, err2 means it fails the format check, and err3 means the
	 * company code is blank.
	 */
	private String err1 = "该号码未注册工作台!";
	private String err2 = "请输入正确手机号!";
	private String err3 = "请输入公司编码!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		time = new TimeCount(60000, 1000);
		mCompCode = (EditText) findViewById(R.id.code0);
		mPhone = (EditText) findViewById(R.id.phone_num);
		mIDCode = (EditText) findViewById(R.id.code);
		mNewPwd = (EditText) findViewById(R.id.password);
		mRePwd = (EditText) findViewById(R.id.password2);
		mGetCode = (Button) findViewById(R.id.get_code);
		mSure = (Button) findViewById(R.id.sure);
		mGetCode.setOnClickListener(this);
		mSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.get_code:
			sendReq();
			break;
		case R.id.sure:
			XiuGaiPass();
			break;
		default:
			break;
		}
	}

	private void sendReq() {
		final String mobiles = mPhone.getText().toString().trim();
		if (!StringUtil.isMobileNum(mobiles)) {
			tip(err2);
		} else {
			String comp = mCompCode.getText().toString().trim();
			// A blank company code shows err3 and sends nothing.
			if (comp != null && comp.length() > 0) {
				String root = "http://api.app.example/axis2/services/";
				AsyncHttpClient cli = new AsyncHttpClient();
				String url = "";
				// The same company-code comparison appears in XiuGaiPass, so the check and the
				// reset always go to the matching pair of endpoints.
				if("7daysinn".equals(mCompCode.getText().toString().trim())){
					url = root + Const.SD_CHECK_PHONE;
				}else{
					url = root + Const.CHONGZHI_BANGDING_MIMA_YANZHENG;
				}
				RequestParams ps = new RequestParams();
				ps.put("compCode", comp);
				ps.put("phone", mobiles);
				cli.post(url, ps, new AsyncHttpResponseHandler() {
					public void onSuccess(String json) {
						String str = Parser.parse(json);
						Response res = JSON.parseObject(str, Response.class);
						// "0" means not registered. Any other result is taken as the bill id; for
						// example, a reply of "12345" makes billid "12345".
						if (res.result.equalsIgnoreCase("0")) {
							tip(err1);
						} else {
							billid = res.result;
							time.start();
							mGetCode.setEnabled(false);
							mGetCode.setBackgroundResource(R.drawable.pwd_background);
							smstouser(mobiles);
						}
					}
				});
			} else {
				tip(err3);
			}
		}
	}

	private void tip(String err) {
		View view = View.inflate(this, R.layout.regiester_step1_dialog, null);
		TextView errString = (TextView) view.findViewById(R.id.reg_err_msg);
		errString.setText(err);
		TextView OK = (TextView) view.findViewById(R.id.reg_press);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Toasts only when the SMS service answers "1"; other answers stay silent.
	 */
	private void smstouser(String phone) {
		String root = "http://www.cloud.example/axis2/services/";
		AsyncHttpClient cli = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams ps = new RequestParams();
		ps.put("phone", phone);
		cli.post(url, ps, new AsyncHttpResponseHandler() {
			public void onSuccess(String json) {
				String str = Parser.parse(json);
				Response res = JSON.parseObject(str, Response.class);
				if (res.result.equals("1")) {
					toast("发送成功,请等待");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}

	/** 修改密码 **/
	private void XiuGaiPass() {
		// Checks run in order and only the first failure is reported. For example, a valid phone
		// with a blank code shows the code prompt even if the passwords are also blank.
		if ("".equals(mCompCode.getText().toString().trim())) {
			toast("请输入公司编码");
		} else if ("".equals(mPhone.getText().toString().trim())) {
			toast("请输入手机号码");
		} else if (!StringUtil.isMobileNum(mPhone.getText().toString().trim())) {
			toast("请输入正确手机号码");
		} else if ("".equals(mIDCode.getText().toString().trim())) {
			toast("请输入验证码");
		} else if ("".equals(mNewPwd.getText().toString().trim())) {
			toast("请输入新密码");
		} else if ("".equals(mRePwd.getText().toString().trim())) {
			toast("请输入确认密码");
		} else if (!mNewPwd.getText().toString().trim()
				.equals(mRePwd.getText().toString().trim())) {
			toast("新密码和确认密码不一致");
		} else {
			// A null billid means no bound-number check has succeeded on this screen, such as when
			// confirm is tapped before a code was requested.
			if (billid != null) { // 已发送验证码，由服务器校验
				AsyncHttpClient cli = new AsyncHttpClient();
				String root = "http://api.app.example/axis2/services/";
				String url = "";
				if("7daysinn".equals(mCompCode.getText().toString().trim())){
					url = root + Const.SD_BIND_RESETOUT;
				}else{
					url = root + Const.HRM_BIND_RESET;
				}
				RequestParams ps = new RequestParams();
				ps.put("billid", billid);
				ps.put("pwd", mNewPwd.getText().toString().trim());
				ps.put("ivcode", mIDCode.getText().toString().trim());
				cli.post(url, ps, new AsyncHttpResponseHandler() {
					public void onSuccess(String json) {
						String str = Parser.parse(json);
						Response res = JSON.parseObject(str, Response.class);
						// Only "1" counts as success and closes the screen; any other result keeps
						// the form open for another attempt.
						if (res.result.equals("1")) {
							toast("重置成功");
							finish();
						} else {
							toast("重置失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						toast("未获取APP数据");
					}
				});
			} else {
				toast("验证码不正确");
			}
		}
	}

	/**
	 * Cooldown for the code button: ticks show the seconds left, and finish restores the button's
	 * label, enabled state and background.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mGetCode.setText("重新获取");
			mGetCode.setEnabled(true);
			mGetCode.setBackgroundResource(R.drawable.btn_workstu_ck);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 1999 ms left shows as 1 second.
			String msg = "重新获取（" + millisUntilFinished / 1000 + "秒）";
			mGetCode.setText(msg);
		}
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
		return R.layout.reset_bind_pwd_activity;
	}
}
