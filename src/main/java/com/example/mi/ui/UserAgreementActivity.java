/*
 * Shows the user agreement as a titled static layout. All of it comes from the Base overrides,
 * with no logic of its own.
 */
package com.example.mi.ui;

import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 用户协议（静态文本）
 */
public class UserAgreementActivity extends Base {

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "用户协议";
	}

	@Override
	protected int getLayout() {
		return R.layout.user_agreement_activity;
	}
}
