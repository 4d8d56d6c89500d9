/*
 * Lets the user write an appeal note about a position and posts it to the server. The position
 * arrives as a JSON string extra named "json", parsed into mItem, whose id is sent as the job
 * parameter. Tapping submit checks connectivity and a nonempty note, then posts using the host and
 * staff id from Pref, and finishes only when the parsed response's result equals "1". A
 * TextWatcher keeps the character counter current and trims input past 200 characters.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.example.mi.util.CheckNetworkConnectState;
import com.quametec.constant.Const;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AppealActivity extends Base implements View.OnClickListener {
	
	// 申诉信息控件
	private EditText mEditFeeback;
	// 字数显示
	private TextView mTextFeeback;
	// 提交按钮
	private Button mFeeback;
	
	private int maxNumber = 200;
	/**
	 * Never assigned, so it stays 0 and the counter shows just the text length, e.g. 37/200.
	 */
	private int mixNumber;
	Fragment_Nominate.Nominate_Item mItem = new Fragment_Nominate.Nominate_Item();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EditText Edt = (EditText) findViewById(R.id.user_feeback_tx);
		Edt.setHint("请输入申诉意见!");
		
		// 取得职位参数
		String json = getIntent().getStringExtra("json");
		// Replaces the default item; the id read at submit time comes from this parsed object.
		mItem = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
		
		// Two fields of the shared feedback layout are hidden on this screen.
		findViewById(R.id.feedback_Txt).setVisibility(View.GONE);
		findViewById(R.id.feedback_TxtComp).setVisibility(View.GONE);
		
		mEditFeeback = (EditText) findViewById(R.id.user_feeback_tx);
		mTextFeeback = (TextView) findViewById(R.id.user_feeback_text);
		mFeeback = (Button) findViewById(R.id.user_feeback_button);
		mTextFeeback.setText(mixNumber + "/" + maxNumber);

		mFeeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 检查网络连接
				new CheckNetworkConnectState();
				if (!CheckNetworkConnectState.isNetworkConnected(AppealActivity.this)) {
					toast("未连接网络,请检查！");
				} else {
					// XXXXX提交网络信息XXXXX
					String HOST = Pref.getString(AppealActivity.this,
							"ROOT", null);
					String compCode = "BREAD";
					String note = mEditFeeback.getText().toString();
					
					if (TextUtils.isEmpty(note)) {
						toast("请输入申诉意见！");
						return;
					}
					
					String stfid = Pref.getString(AppealActivity.this, 
							"STFID", 
							null);
					
					AsyncHttpClient client = new AsyncHttpClient();
					// The endpoint is the host stored in Pref under "ROOT" with Const.MBQ_SS
					// appended.
					String url = HOST + Const.MBQ_SS;
					RequestParams ps = new RequestParams();
					ps.put("compCode", compCode);
					ps.put("stfid", stfid);
					ps.put("job", mItem.id);
					ps.put("note", note);
					
					client.post(url, ps, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String res) {
							// The raw body passes through Parser.parse before JSON mapping; only
							// result "1" counts as success and closes the screen.
							res = Parser.parse(res);
							Response r = JSON.parseObject(res, Response.class);

							if (r.result.equals("1")) {
								toast("提交成功！");
								finish();
							} else {
								toast("提交失败！");
							}

						}

						@Override
						public void onFailure(Throwable error) {
							toast("数据接口错误");
						}
					});
					
				}
			}
		});

		mEditFeeback.addTextChangedListener(mTextwatcher);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "申诉";
	}

	@Override
	protected int getLayout() {
		return R.layout.feedback;
	}

	@Override
	public void onClick(View v) {
	}

	// 实现文本输入框监听
	TextWatcher mTextwatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int num = mixNumber + s.length();
			mTextFeeback.setText(num + "/200");

			editStart = mEditFeeback.getSelectionStart();
			editEnd = mEditFeeback.getSelectionEnd();
			// temp holds the text from onTextChanged. Past 200 characters, the character just
			// before the cursor is removed: typing a 201st character at the end leaves the cursor
			// at 201 and deletes the range from 200 to 201. setText then fires this watcher again
			// at 200 characters, which ends the loop.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mEditFeeback.setText(s);
				mEditFeeback.setSelection(tempSelection);

			}
		}
	};

}
