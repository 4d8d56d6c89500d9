/*
 * Runs the phone-number sign-up screen. getCode checks the number's format and asks the server
 * whether the number is already registered. If it is not, getCode stores it in mRegNum, starts a
 * 60-second cooldown on the code button and asks the SMS service to send a code. regiester then
 * requires the phone field to still equal mRegNum and the code field to be non-empty. With a 6–18
 * character password it posts the registration, saves the login through Pref and opens the main
 * screen; with an empty password it passes the phone and code to SetPwdActivity instead. The agree
 * checkbox switches the register button on and off, and every back path asks for confirmation
 * first.
 */
package com.example.mi.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegiesterActivity01 extends Base implements
		android.view.View.OnClickListener {

	private CheckBox mAgree;
	private TextView mProtocol;
	private EditText mPhoneNum;
	private EditText mCode;
	private EditText mPassWord;
	private Button mGetCode;
	private Button mRegiester;
	/**
	 * Phone number the current code was requested for. It is null until getCode's server check
	 * succeeds, and regiester will not proceed until it is set.
	 */
	private String mRegNum;
	/**
	 * Created once in initView and started on each successful code request; its ticks rewrite
	 * mGetCode's label and its finish re-enables the button.
	 */
	private TimeCount time;
	/**
	 * err1 is shown when the server reports the number as already registered; err2 is shown when
	 * the number fails the local format check.
	 */
	private String err1 = "该手机号已注册！";
	private String err2 = "请输入正确手机号！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// A total of 60000 ms with 1000 ms ticks gives roughly one label update per second for a
		// minute.
		time = new TimeCount(60000, 1000);
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mGetCode = (Button) findViewById(R.id.get_code);
		mCode = (EditText) findViewById(R.id.code);
		mPassWord = (EditText) findViewById(R.id.password);
		mAgree = (CheckBox) findViewById(R.id.agree);
		mAgree.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mProtocol = (TextView) findViewById(R.id.protocol);
		mProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		mRegiester = (Button) findViewById(R.id.regiester);
		mGetCode.setOnClickListener(this);
		mProtocol.setOnClickListener(this);
		mRegiester.setOnClickListener(this);
		mAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree:
			// Only checkbox clicks change the register button here. Checked enables it with the
			// active background, and unchecked disables it with the greyed one.
			if (mAgree.isChecked()) {
				mRegiester.setEnabled(true);
				mRegiester.setBackgroundResource(R.drawable.btn_workstu_ck);
			} else {
				mRegiester.setEnabled(false);
				mRegiester.setBackgroundResource(R.drawable.pwd_background);
			}
			break;
		case R.id.protocol:
			Intent intent = new Intent(this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.regiester:
			regiester();
			break;
		case R.id.get_code:
			getCode();
			break;
		default:
			break;
		}
	}

	private void regiester() {
		final String uname = mPhoneNum.getText().toString().trim();
		// mRegNum is set only in getCode's success callback, so an empty or null value means no
		// code was ever requested on this screen.
		if (mRegNum != null && !"".equals(mRegNum)) {
			// Catches a number edited after the code was sent. For example, a code requested for
			// one number followed by a change to the field leads to the mismatch toast, not a
			// request.
			if (uname != null && mRegNum.equals(uname)) {
				String code = mCode.getText().toString().trim();// 获取到界面的验证码
				// 验证码由服务器生成并校验，本地只检查是否已输入
				if (!"".equals(code))
				{
					final String Pwd = mPassWord.getText().toString().trim();
					// The bounds are inclusive, so 6 and 18 characters pass. A non-empty 5 or 19
					// character password skips both earlier branches and reaches the rule-error
					// toast.
					if (Pwd != null && !Pwd.equals("") && Pwd.length() >= 6
							&& Pwd.length() <= 18) {
						AsyncHttpClient cli = new AsyncHttpClient();
						String url = "https://api.app.example/axis2/services/" + Const.REIGSTER;
						RequestParams ps = new RequestParams();
						// Kept in the dlg field so the asynchronous callbacks below can dismiss
						// it.
						dlg = ProgressDialog.show(RegiesterActivity01.this, "",
								"请稍等");
						ps.put("compCode", "BREAD");
						ps.put("phone", uname);
						ps.put("password", Pwd);
						ps.put("ivcode", code);
						cli.post(url, ps, new AsyncHttpResponseHandler() {
							public void onSuccess(String response) {
								// The body is first unwrapped by Parser.parse, and fastjson then
								// fills Res by its public field names result, stfid and userName.
								String json = Parser.parse(response);
								Res r = JSON.parseObject(json, Res.class);
								if (r.ok()) {
									toast("注册成功！");
									dlg.dismiss();
									// Saves the session before gotoMain so the main screen can
									// read the root, company, credentials and staff id from
									// preferences.
									putUserInfo("http://api.app.example/axis2/services/", "BREAD", uname,
											Pwd, r.stfid, r.userName);
									gotoMain();
								} else {
									toast("注册失败！");
								}
								dlg.dismiss();
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								toast("网络出错");
								dlg.dismiss();
							}
						});
					} else if (Pwd.equals("")) { // 手机号已验证、未填密码：到下一步设置密码
						startActivity(new Intent(this, SetPwdActivity.class).putExtra("phoneNum", uname).putExtra("ivcode", code));
						finish();
					} else {
						toast("密码错误，请按规则输入密码！");
					}
				} else {
					toast("验证码不正确，请重新输入！");
				}
			} else {
				toast("您的手机号码与获取验证码手机不符，请重新输入!");
			}
		} else {
			toast("请先获取验证码!");
		}
	}

	ProgressDialog dlg;

	/**
	 * Shape of the registration reply. ok() is true only when result is exactly "succeed"; any
	 * other value counts as a failure.
	 */
	private static class Res {
		public String result;
		public String stfid;
		public String userName;

		public boolean ok() {
			return result.equals("succeed");
		}

		public Res() {
		}
	}

	/**
	 * Writes the login under fixed preference keys. USERID receives the server's userName,
	 * HRMCHECK always starts at "0", and STFIDIMG gets a default avatar link.
	 */
	private void putUserInfo(String rt, String comp, String uname, String pwd,
			String stfid, String name) {
		Pref.putString(this, "ROOT", rt);
		Pref.putString(this, "COMP", comp);
		Pref.putString(this, "USERNAM", uname);
		Pref.putString(this, "USERID", name);
		Pref.putString(this, "PWD", pwd);
		Pref.putString(this, "STFID", stfid);
		Pref.putString(this, "HRMCHECK", "0");
		Pref.putString(this, "STFIDIMG", "http://photo.app.example/photo/man.png");
	}

	private void gotoMain() {
		startActivity(new Intent(this, BreadQActivity.class));
		finish();
	}

	/**
	 * A number that fails isMobileNum shows the err2 dialog and sends nothing. Otherwise the
	 * registration check is posted with the fixed company code.
	 */
	private void getCode() {
		final String mobiles = mPhoneNum.getText().toString().trim();
		if (!StringUtil.isMobileNum(mobiles)) {
			tip(err2);
		} else {
			String root = "https://api.app.example/axis2/services/";
			String comp = "BREAD";
			AsyncHttpClient cli = new AsyncHttpClient();
			String url = root + Const.VIEW_PHONE;
			RequestParams ps = new RequestParams();
			ps.put("compCode", comp);
			ps.put("phone", mobiles);
			cli.post(url, ps, new AsyncHttpResponseHandler() {
				public void onSuccess(String json) {
					String str = Parser.parse(json);
					Response res = JSON.parseObject(str, Response.class);
					// "1", compared case-insensitively, means already registered. Any other result
					// is treated as a free number.
					if (res.result.equalsIgnoreCase("1")) {
						tip(err1);
					} else {
						// mRegNum and the cooldown are set before the SMS request's outcome is
						// known, so a failed send still locks the button for the full minute.
						mRegNum = mobiles;
						mGetCode.setEnabled(false);
						mGetCode.setBackgroundResource(R.drawable.pwd_background);
						time.start();
						smstouser(mobiles);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					toast("未获取APP数据");
				}
			});
		}
	}

	/**
	 * The success body is ignored; only a transport failure produces a toast.
	 */
	private void smstouser(String phone) {
		String root = "https://www.cloud.example/axis2/services/";
		AsyncHttpClient cli = new AsyncHttpClient();
		String url = root + Const.SMS_USER;
		RequestParams ps = new RequestParams();
		ps.put("phone", phone);
		cli.post(url, ps, new AsyncHttpResponseHandler() {
			public void onSuccess(String json) {
			}

			@Override
			public void onFailure(Throwable error, String content) {
				toast("未获取APP数据");
			}
		});
	}

	/**
	 * Shows msg in a custom modal dialog whose single button only closes it.
	 */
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
				dialog.dismiss();
			}
		});
	}

	class TimeCount extends CountDownTimer {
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
			// Integer division truncates, so 59500 ms left shows as 59 seconds.
			String msg = "重新获取（" + millisUntilFinished / 1000 + "秒）";
			mGetCode.setText(msg);
		}
	}

	/**
	 * Confirmation dialog: the sure button closes the dialog and finishes the activity, while
	 * cancel only closes the dialog.
	 */
	private void myReturn() {
		View view = View.inflate(this, R.layout.del_personal_lable_dialog, null);
		TextView content = (TextView) view.findViewById(R.id.dialog_content);
		content.setText("您还未完成注册，确定放弃吗？");
		Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		myReturn();
	}

	@Override
	public void back(View view) {
		myReturn();
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "免费注册";
	}

	@Override
	protected int getLayout() {
		return R.layout.regiester_activity01;
	}
}
