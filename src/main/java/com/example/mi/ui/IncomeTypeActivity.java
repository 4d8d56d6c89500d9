/*
 * Lets the user pick one of two income types and returns the choice to the caller. The Base
 * superclass supplies the title bar and layout through needTitle, getTitleText and getLayout.
 * initView then preselects a radio button from the incoming type extra and wires the confirm
 * button.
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

public class IncomeTypeActivity extends Base {
	private Button mSure;
	private RadioGroup mRadioGp;
	private RadioButton mRadio1;
	private RadioButton mRadio2;
	private LinearLayout mTxtLL;
	/**
	 * Remembers the type preselected at launch (1 or 2) so the confirm handler can tell whether
	 * the user changed it.
	 */
	private int type=1;
	
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "收入类型";
	}

	@Override
	protected int getLayout() {
		return R.layout.tax_income_and_nation;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		mSure=(Button) this.findViewById(R.id.sure);
		mRadioGp=(RadioGroup) findViewById(R.id.RG);
		mRadio1=(RadioButton) findViewById(R.id.RBtn_01);
		mRadio2=(RadioButton) findViewById(R.id.RBtn_02);
		mTxtLL = (LinearLayout) findViewById(R.id.text_ll);
		// Only the string "1" selects the first button; any other value, including a missing
		// extra, selects the second.
		if("1".equals(getIntent().getStringExtra("type"))){
			mRadioGp.check(R.id.RBtn_01);
			type=1;
		}else{
			mRadioGp.check(R.id.RBtn_02);
			type=2;
		}
		// The text row of the shared layout is hidden, and only the radio group is used here.
		mTxtLL.setVisibility(View.GONE);
		mRadio1.setText("    月薪");
		mRadio2.setText("    年终奖");
		
		mSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content;
				if(mRadioGp.getCheckedRadioButtonId()==R.id.RBtn_01){
					content="月薪";
				}else{
						content="年终奖";
					}
				Intent intent=new Intent();
				intent.putExtra("content", content);
				int	Current_position;
				if(mRadioGp.getCheckedRadioButtonId()==R.id.RBtn_01){
					Current_position=1;
				}else{
					Current_position=2;
				}			
				// flag tells the caller whether the choice changed. For example, launched with "1"
				// and confirmed on the second button gives Current_position 2 against type 1, so
				// flag is "yes"; confirming the preselected button gives "no".
				if(type==Current_position){
					intent.putExtra("flag", "no");
				}else{
					intent.putExtra("flag", "yes");
				}
				// Every confirm returns RESULT_OK with both the content and flag extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
