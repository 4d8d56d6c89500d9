/*
 * Lets the user pick one of two nationality options and hands the choice back to the screen that
 * started it. The caller's "type" extra decides which radio button starts checked. The confirm
 * button puts the chosen label in the "content" extra, sets RESULT_OK and closes, so callers read
 * the answer in their activity result.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class ChooseNationActivity extends Base{

	private Button mSure;
	private RadioGroup mRadioGp;
	private RadioButton  mRadio1,mRadio2;
	private LinearLayout mTxtLL;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mSure=(Button) findViewById(R.id.sure);
		mRadioGp=(RadioGroup) findViewById(R.id.RG);
		mRadio1=(RadioButton) findViewById(R.id.RBtn_01);
		mRadio2=(RadioButton) findViewById(R.id.RBtn_02);
		mTxtLL=(LinearLayout) findViewById(R.id.text_ll);
		String type=getIntent().getStringExtra("type");
		// Only the exact string "1" preselects the resident option; a missing extra (null) or any
		// other value preselects the foreign-national option.
		if ("1".equals(type)) {
			mRadioGp.check(R.id.RBtn_01);
		}else {
			mRadioGp.check(R.id.RBtn_02);
		}
		mTxtLL.setVisibility(View.VISIBLE);
		mRadio1.setText("    中国居民");
		mRadio2.setText("    外籍人士");
		mSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String s="";
				if (mRadioGp.getCheckedRadioButtonId()==R.id.RBtn_01) {
					s="中国居民";
				}else {
					s="外籍人士";
				}
				Intent intent=new Intent();
				intent.putExtra("content", s);
				// The result is set before finish() so that the caller receives RESULT_OK together
				// with the "content" extra.
				ChooseNationActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "选择国籍";
	}

	@Override
	protected int getLayout() {
		return R.layout.tax_income_and_nation;
	}

}
