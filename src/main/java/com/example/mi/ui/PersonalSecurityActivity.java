/*
 * Edits the user's personal social-insurance amount. The field is prefilled from the "money"
 * extra, and tapping del_ll clears it. Confirming returns the trimmed text in the "content" extra
 * with RESULT_OK and closes the screen. Empty input or a lone "." only shows a prompt and leaves
 * the screen open.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class PersonalSecurityActivity extends Base {
	private Button sure;
	
	private EditText money;
	
	private LinearLayout del_ll;
	
	private TextView note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView() {
		String msg = getIntent().getStringExtra("money");
		del_ll = (LinearLayout)findViewById(R.id.del_ll);
		
		sure = (Button)findViewById(R.id.sure);
		
		money = (EditText)findViewById(R.id.money_et);
		money.setText(msg);
		
		note = (TextView)findViewById(R.id.note);
		note.setText("即填写您个人承担的各项社会保险费用合计（包含个人承担公积金）");
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (money.getText() == null) {
					toast("请输入个人社保费用");
				} else {
					String content = money.getText().toString();
					// Rejects empty text, whitespace only and a bare "."; any other text passes
					// without a numeric check, e.g. " 12.5 " returns "12.5".
					if (content != null && content.trim().length()>0 && !".".equals(content.trim())) {
						Intent intent = new Intent();
						intent.putExtra("content", content.trim());
						setResult(RESULT_OK, intent);
						finish();
					}else {
						toast("请输入个人社保费用");
					}
				}			
			}
		});
		
		del_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only clears the field; nothing is returned until the confirm button is pressed.
				money.setText("");
			}
		});
		
	}
	
	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "个人社保";
	}

	@Override
	protected int getLayout() {
		return R.layout.tax_persion_secutity_activity;
	}

}
