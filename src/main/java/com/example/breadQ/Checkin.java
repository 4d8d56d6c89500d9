/*
 * Check-in screen. It turns on location through Base, shows each new address as it arrives, and
 * posts a check-in request when either button is pressed. Both buttons share check, which differs
 * only in the service path and the label shown on success. The address sent is whatever addr holds
 * at click time, which is still null if no fix has come in yet.
 */
package com.example.breadQ;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.example.clazz.Response;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.quametec.tools.URL;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 打卡：出勤打卡 URL.My_url.TO_WORK，外勤打卡 URL.My_url.NO_WORK，
 * 都发 {compid=HRMCOMP, stfid=HRMEMPID, addr=定位地址}，回复 {result}，"1" 为成功。
 */
public class Checkin extends Base implements View.OnClickListener {

	private static final String ROOT = "http://api.service.example/axis2/services/";

	private TextView mTxtAddr, mTxtResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtAddr = (TextView) findViewById(R.id.checkin_TxtAddr);
		mTxtResult = (TextView) findViewById(R.id.checkin_TxtResult);
		findViewById(R.id.checkin_BtnIn).setOnClickListener(this);
		findViewById(R.id.checkin_BtnOut).setOnClickListener(this);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		super.onReceiveLocation(location);
		// The view is changed inside runOnUiThread, so the change runs on the UI thread whichever
		// thread delivered the fix.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A fix without an address string leaves the previous text in place.
				if (addr != null) {
					mTxtAddr.setText(addr);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkin_BtnIn:
			check(URL.My_url.TO_WORK, "出勤打卡");
			break;
		case R.id.checkin_BtnOut:
			check(URL.My_url.NO_WORK, "外勤打卡");
			break;
		}
	}

	private void check(String path, final String label) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("compid", Pref.getString(this, "HRMCOMP", null));
		params.put("stfid", Pref.getString(this, "HRMEMPID", null));
		params.put("addr", addr);
		client.post(ROOT + path, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// A null parse result and any result other than "1" both count as failure.
				Response r = JSON.parseObject(Parser.parse(response), Response.class);
				if (r != null && "1".equals(r.result)) {
					// The time shown is the device clock when the reply arrives, as hours and
					// minutes, for example 08:55.
					String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
					mTxtResult.setText(label + "成功 " + time);
					toast("打卡成功");
				} else {
					toast("打卡失败");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				toast("未获取后台系统数据");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// mLocClient exists only because needLoc returns true here. Stopping it before
		// super.onDestroy ends location updates for this screen.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected boolean needLoc() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "打卡";
	}

	@Override
	protected int getLayout() {
		return R.layout.checkin;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
}
