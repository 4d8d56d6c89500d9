/*
 * Settings screen that sends each row tap to its own screen, checks the server for a newer app
 * version, and logs the user out. On creation checkUpdate runs with flag at 0 and only rewrites
 * the version label. Tapping the update row first sets flag to 1, so the same reply also opens a
 * dialog that either offers the download or says none exists. Version order comes from
 * hasNewVersion, which compares the installed versionName with the server's ver. Logging out goes
 * through a confirmation dialog, clears stored session keys in Pref and returns to Login.
 */
package com.example.mi.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.About;
import com.example.breadQ.Base;
import com.example.breadQ.Login;
import com.example.breadQ.R;
import com.example.clazz.UpdateManager;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

@SuppressLint("ResourceAsColor")
public class SettingActivity extends Base implements View.OnClickListener {

	/**
	 * Settings rows, each registered in initView with this activity as click listener and told
	 * apart by view id in onClick.
	 */
	private LinearLayout mGuanYuMianBaoQ,mShengJiGengXin,mGengGaiMiMa,
						 mYiJianFanKui,mXiaoXiTongZhi,mUserAgreement,
						 mUpdatePhone;//更新手机号

	private TextView BtnQuit, vser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The view binding above must come first, since the reply writes into vser; flag is still
		// 0 here, so only the label changes.
		checkUpdate();
	}
	
	
	private void initView() {
		BtnQuit = (TextView) findViewById(R.id.more_set_up_ll9);
		vser = (TextView) findViewById(R.id.more_set_up_item2_vser);

		mGuanYuMianBaoQ = (LinearLayout) findViewById(R.id.more_set_up_ll1);
		mShengJiGengXin = (LinearLayout) findViewById(R.id.more_set_up_ll2);
		mGengGaiMiMa = (LinearLayout) findViewById(R.id.more_set_up_ll3);
		
		mYiJianFanKui = (LinearLayout) findViewById(R.id.more_set_up_ll7);
		mXiaoXiTongZhi = (LinearLayout) findViewById(R.id.more_set_up_ll4);
		mUserAgreement = (LinearLayout) findViewById(R.id.more_set_up_ll8);

		mUpdatePhone = (LinearLayout) findViewById(R.id.more_set_up_ll6);

		BtnQuit.setOnClickListener(this);
		mGuanYuMianBaoQ.setOnClickListener(this);
		mShengJiGengXin.setOnClickListener(this);
		mGengGaiMiMa.setOnClickListener(this);
		mYiJianFanKui.setOnClickListener(this);
		mXiaoXiTongZhi.setOnClickListener(this);
		mUserAgreement.setOnClickListener(this);
		mUpdatePhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_set_up_ll1:
			guanYu();
			break;
		case R.id.more_set_up_ll2:
			// Set before checkUpdate so the reply also opens a dialog; nothing sets it back to 0.
			flag = 1;
			checkUpdate();
			break;
		case R.id.more_set_up_ll3:
			xiugai();
			break;
		case R.id.more_set_up_ll9:
			myOut();
			break;
		case R.id.more_set_up_ll7:
			userFeeBack();
			break;
		case R.id.more_set_up_ll4:
			Notification();
			break;
		case R.id.more_set_up_ll6:
			userUpdatePhone();
			break;
		case R.id.more_set_up_ll8:
			userAgreement();
			break;
		default:
			break;
		}
	}
	

	private void userUpdatePhone() {
		Intent intent=new Intent(this,MyUpdatePhoneActivity.class);
		startActivityForResult(intent, 107);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only when the phone-update screen, started with request code 107,
		// returns RESULT_OK with no data Intent.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 107:
				if(data==null){
					finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void userAgreement(){
		startActivity(new Intent(this,UserAgreementActivity.class));
	}
	
	private void Notification(){
		startActivity(new Intent(this,MessageNotificationActivity.class));
	}
	

	private void userFeeBack() {
		startActivity(new Intent(this, FeeBackActivity.class));
	}

	
	private void xiugai() {
		startActivity(new Intent(this, UserUpdatePassword.class));
	}

	private void guanYu() {
		startActivity(new Intent(this, About.class));
	}

	private void myOut() {
		// Only the OK button reaches logOut, and it dismisses the dialog first.
		View view = View.inflate(SettingActivity.this, R.layout.del_personal_lable_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_content);
		tv.setText("确定切换账号吗？");
		final Button OK = (Button) view.findViewById(R.id.del_per_dia_sure);
		final Button Cancel = (Button) view.findViewById(R.id.del_per_dia_cancel);
		final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.show();
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				logOut();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
//检查更新
	
	
	private static class Res{
		/**
		 * Filled by name from the version reply: ver is compared and shown, note and size fill the
		 * update dialog, and url is the download address.
		 */
		public String ver;
		public String note;
		public String url;
		public String size;
	}
	/**
	 * 0 for the startup check, 1 once the update row has been tapped.
	 */
	int flag=0;
	
	/**
	 * Posts compCode and stfid from Pref to the ROOT address plus Const.MBQ_VER.
	 */
	private void checkUpdate(){
		AsyncHttpClient client=new AsyncHttpClient();
		String root=Pref.getString(this, "ROOT", null);
		String url=root+ Const.MBQ_VER;
		RequestParams params=new RequestParams();
		String comp=Pref.getString(this, "COMP", null);
		String stfid = Pref.getString(this, "STFID", null);
		params.put("compCode", comp);
		params.put("stfid", stfid);
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String out) {
				out=Parser.parse(out);
				Res res=null;
				try {
					// A reply that doesn't parse, or parses to null, ends the handler silently,
					// with no label change and no dialog even when flag is 1.
					res=JSON.parseObject(out, Res.class);
				} catch (Exception e) {
					return;
				}
				if(res==null){
					return;
				}
				if(hasNewVersion(getVersion(),res.ver)){
					vser.setText("有新版本");
					vser.setTextColor(0xffff9844);
					if(flag==1){
						doYouWantUpdate(res);
					}
				}else{
					vser.setTextColor(getResources().getColor(R.color.item_tip_text));
					vser.setText("V"+res.ver+"(已是最新版本)");
					if(flag==1){
						noUpdate();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				// Failure shows only a toast, whether or not the check was tapped.
				toast("未获取APP数据");
				return;
			}
		});
	}
	
	/**
	 * Returns null if the package manager can't find this app's package; hasNewVersion then fails
	 * inside its try and answers false.
	 */
	private String getVersion(){
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.versionName;
	}
	
	/**
	 * Compares dot-separated parts as integers, counting a missing part as 0, and returns at the
	 * first difference. Example: 1.2 against 1.2.1 compares 0 with 1 and returns true; 1.10
	 * against 1.9 compares 10 with 9 and returns false. Equal versions, a null argument or a
	 * non-numeric part all give false.
	 */
	private boolean hasNewVersion(String curV,String serverV){
		boolean result=false;
		try{
			String[] cur=curV.split("\\."), ser=serverV.split("\\.");
			for(int i=0;i<cur.length||i<ser.length;i++){
				int curNum=i<cur.length?Integer.parseInt(cur[i]):0;
				int newNum=i<ser.length?Integer.parseInt(ser[i]):0;
				if(curNum!=newNum){
					return curNum<newNum;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "设置";
	}

	@Override
	protected int getLayout() {
		return R.layout.more_set_up_activity;
	}

	//服务器端返回的是否有新版本
	public void doYouWantUpdate(final Res res){
		// Only OK starts a download, from res.url; both buttons cancel the dialog.
		View view = View.inflate(SettingActivity.this, R.layout.update_app_dialog, null);
        Button OK = (Button) view.findViewById(R.id.ok);
        Button Cancel = (Button) view.findViewById(R.id.cancel);
        
        TextView note=(TextView) view.findViewById(R.id.note_tv);
        TextView version=(TextView) view.findViewById(R.id.version_tv);
        TextView size=(TextView) view.findViewById(R.id.size_tv);
        
        note.setText(res.note);
        version.setText(res.ver);
        size.setText(res.size);
        
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
        dialog.setContentView(view);
        dialog.show();
        
        OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	update(res.url);
                dialog.cancel();
            }
        });
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                return;
            }
        });
	}
	
	// 没有新版本
	public void noUpdate() {
		// Reached only from a tapped check that finds no newer server version.
		View view2 = View.inflate(SettingActivity.this, R.layout.vser_dialog, null);
		TextView note2=(TextView) view2.findViewById(R.id.vser_note);
		note2.setText("没有新版本");
		TextView but2=(TextView) view2.findViewById(R.id.vser_button);
		but2.setText("确定");
		final Dialog dialog2 = new Dialog(SettingActivity.this, R.style.dialog);
		dialog2.setContentView(view2);
		dialog2.show();
		but2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});

	}
	
	/**
	 * Hands the download address to a new UpdateManager and starts it.
	 */
	private void update(String url){
		UpdateManager updatemanager = new UpdateManager(this,url);
		updatemanager.startDownload();
	}
	
	
	/**
	 * Sets COMP, USERID, STFID and CITY_JSON to null in Pref, opens Login, and finishes both this
	 * screen and the activity held in BreadQActivity.instance.
	 */
	private void logOut() {  
	        // clear user data 
		    Pref.putString(this, "COMP", null);
			Pref.putString(this, "USERID", null);
			Pref.putString(this, "STFID", null);
			Pref.putString(this, "CITY_JSON", null);
			startActivity(new Intent(this, Login.class)); 
			finish();
			BreadQActivity.instance.finish();
	}	

	
}
