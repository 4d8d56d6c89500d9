/*
 * Shows the user service agreement screen. One text view places a call to a fixed number and the
 * other opens the website in a browser; the title and layout come from Base's hook methods.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class RenYunUserServerProtocolActivity extends Base implements
		android.view.View.OnClickListener {

	private TextView mTxtPhone01;
	private TextView mTxtHtml;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mTxtPhone01 = (TextView) findViewById(R.id.user_agreement_TxtPhone);
		mTxtPhone01.setOnClickListener(this);
		mTxtHtml = (TextView) findViewById(R.id.user_agreement_TxtHtml);
		mTxtHtml.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_agreement_TxtPhone:
			// ACTION_CALL dials immediately, without the dialer's confirmation step, and the
			// platform requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:021-55550100"));
			startActivity(intent);
			break;
		case R.id.user_agreement_TxtHtml:
			// ACTION_VIEW with a web URI lets the system pick a browser to open the page.
			Uri uri = Uri.parse("http://www.cloud.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "示例企业用户服务使用协议";
	}

	@Override
	protected int getLayout() {
		return R.layout.renyun_userserver_protocol_activity;
	}
}
