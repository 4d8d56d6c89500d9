/*
 * Final registration step: the phone number arrives from the launching intent, and the user enters
 * a password twice and accepts the terms. The form is then posted to the registration service. On
 * success the credentials are stored in preferences and the main BreadQActivity opens in place of
 * this screen. Back sends the user to the home screen instead of the previous screen.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class SetPwdActivity extends Base implements View.OnClickListener {
	public static final int REQ_CODE_XIEYI = 800;
	
	private EditText mPwd, mRePwd, mPhoneNum, mApply;
	private CheckBox mAgree;
	private Button mFinish;
	private TextView mTxt;
	private String Pwd, mPhone, comp, uname,root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
		initView();
	}

	private void initDate() {
		Intent i = getIntent();
		// Requires the launching intent to carry extras, because getExtras() is dereferenced
		// directly. It runs before initView so the phone field can be filled.
		mPhone = i.getExtras().getString("phoneNum");
	}

	private void initView() {
		mPhoneNum = (EditText) findViewById(R.id.phone_num);
		mPhoneNum.setText(mPhone);
		mPwd = (EditText) findViewById(R.id.pwd);
		mRePwd = (EditText) findViewById(R.id.check_pwd);
		mAgree = (CheckBox) findViewById(R.id.set_pwd_check);
		mAgree.setOnClickListener(this);
		mFinish = (Button) findViewById(R.id.set_pwd_finish);
		mFinish.setOnClickListener(this);
		mTxt = (TextView) findViewById(R.id.set_pwd_Txt);
		mTxt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.set_pwd_check:
			// The checkbox only changes the button background here. The real agreement check
			// happens again in myFinish().
			if(mAgree.isChecked())
				mFinish.setBackgroundResource(R.drawable.btn_workstu_ck);
			else
				mFinish.setBackgroundResource(R.drawable.pwd_background);
			break;
		case R.id.set_pwd_Txt:
			i = new Intent();
			i.setClass(this, UserAgreementActivity.class);
			startActivity(i);
			break;
		case R.id.set_pwd_finish:
			myFinish();
			break;
		} 
	}
	
	private void myFinish() {
		// Checks run in this order: agreement, then trimmed length 6 to 18, then a match with the
		// second entry, then the request. For example, "abc12" fails the length rule, and "abc123"
		// against "abc124" fails the match.
		if(mAgree.isChecked()) {
			String ivcode = getIntent().getStringExtra("ivcode");
			Pwd = mPwd.getText().toString().trim();
			String RePwd = mRePwd.getText().toString().trim();
			//确认密码是否正确
			if(Pwd != null && !Pwd.equals("") 
					&& Pwd.length() >= 6 && Pwd.length() <= 18) {
				if (!Pwd.equals(RePwd)) {
					toast("确认密码有误!");
				} else {
					// root, comp, uname and Pwd are fields rather than locals so the response
					// callback can still pass them to loginOk.
					root = "https://api.app-backend.example/axis2/services/";
					comp = "BREAD";
					uname = mPhone;
					AsyncHttpClient client = new AsyncHttpClient();
					String url = root + Const.REIGSTER;
					RequestParams p = new RequestParams();
					p.put("compCode",comp);
					p.put("phone",uname);
					p.put("password", Pwd);
					// ivcode is read from the launching intent's extras, not entered on this
					// screen.
					p.put("ivcode", ivcode);
					client.post(url, p, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String resp) {
							String json = Parser.parse(resp);
							Res r = JSON.parseObject(json, Res.class);
							if (r.ok()) {
								toast("注册成功！");
								loginOk(root, comp, uname, Pwd, r.stfid, r.userName);
							} else {
								toast("注册失败！");
							}
						}

						@Override
						public void onFailure(Throwable t, String s) {
							toast("网络出错");
						}
					});
				}
			} else {
				toast("密码错误，请按规则输入密码！");
			}
		} else {
			toast("请查看面包圈用户协议协议！");
		}
	}

	/**
	 * fastjson fills these public fields from the response. ok() is true only when result is
	 * exactly "succeed".
	 */
	private static class Res {
		public String result;
		public String stfid;
		public String userName;
		public boolean ok() {
			return result.equals("succeed");
		}
	}
	
    private void loginOk(String root, String comp, String uname, String pwd,String StfId,String orgname) {
        putUserInfo(root, comp, uname, pwd,StfId,orgname);
        gotoMain();
    }
    
	/**
	 * The server's userName is stored under the USERID key. HRMCHECK starts at "0", and a default
	 * photo link is saved as STFIDIMG.
	 */
	private void putUserInfo(String root, String comp, String uname, String pwd, String stfid, String name) {
		Pref.putString(this, "ROOT", root);
		Pref.putString(this, "COMP", comp);
		Pref.putString(this, "USERNAM", uname);
		Pref.putString(this, "USERID", name);
		Pref.putString(this, "PWD", pwd);
		Pref.putString(this, "STFID", stfid);
		Pref.putString(this, "HRMCHECK", "0");
		Pref.putString(this, "STFIDIMG","http://photo.app-backend.example/photo/man.png" );
	}
	
	/**
	 * finish() removes this screen so Back from the main screen does not return to registration.
	 */
	private void gotoMain() {
		Intent i =  new Intent(this, BreadQActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "设置密码";
	}

	@Override
	protected int getLayout() {
		return R.layout.set_pwd_activity;
	}
	
    /**
     * super is not called, so this activity is not finished. Instead the home screen is launched
     * in a new task, leaving this screen in the background.
     */
    @Override  
    public void onBackPressed() {  //实现Back后返回主界面
        Intent intent = new Intent(Intent.ACTION_MAIN);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.addCategory(Intent.CATEGORY_HOME);  
        startActivity(intent);    
    }  
}
