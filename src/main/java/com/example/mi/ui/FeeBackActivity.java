/*
 * Feedback form. The user types up to 200 characters into a text box, and a counter below it
 * tracks the length. On submit, the form checks for a network connection and non-empty text. It
 * then posts the company code, staff id and text to the stored server root plus Const.FEED_BACK. A
 * reply whose result is "1" closes the screen; any other reply shows a failure toast.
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

public class FeeBackActivity extends Base {
	private EditText mEditFeeback;
	private Button mFeeback;
	private TextView mTextFeeback;
	private int maxNumber = 200;
	/**
	 * Never assigned, so it keeps its default 0; the counter starts at "0/200" and then shows the
	 * plain text length.
	 */
	private int mixNumber;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout's two feedback text views are hidden on this screen.
		findViewById(R.id.feedback_Txt).setVisibility(View.GONE);
		findViewById(R.id.feedback_TxtComp).setVisibility(View.GONE);

		mEditFeeback = (EditText) findViewById(R.id.user_feeback_tx);
		mTextFeeback = (TextView) findViewById(R.id.user_feeback_text);
		mFeeback = (Button) findViewById(R.id.user_feeback_button);
		mTextFeeback.setText(mixNumber + "/" + maxNumber);
		mFeeback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 检测网络
				CheckNetworkConnectState state = new CheckNetworkConnectState();
				// No request is built while offline; the toast is shown instead.
				if (!state.isNetworkConnected(FeeBackActivity.this)) {
					toast("未连接网络,请检查！");
				} else {
					// The request URL is the root stored under "ROOT" followed by Const.FEED_BACK;
					// the staff id comes from "STFID".
					String root = Pref.getString(FeeBackActivity.this, "ROOT", null);
					String comp = "BREAD";
					String opinion = mEditFeeback.getText().toString();
					// Empty text blocks submission, but text made only of spaces passes.
					if (TextUtils.isEmpty(opinion)) {
						toast("请输入反馈意见！");

					} else {
						String stfid = Pref.getString(FeeBackActivity.this, "STFID", null);
						AsyncHttpClient client = new AsyncHttpClient();
						String url = root + Const.FEED_BACK;
						RequestParams params = new RequestParams();
						params.put("compCode", comp);
						params.put("stfid", stfid);
						params.put("opinion", opinion);

						client.post(url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String json) {
								json = Parser.parse(json);
								Response r = JSON.parseObject(json, Response.class);
								// The server marks success with result "1"; only then does the
								// activity finish.
								if (r.result.equals("1")) {
									toast("提交成功！");
									finish();
								} else
									toast("提交失败！");

							}

							@Override
							public void onFailure(Throwable arg0) {

								// Every HTTP failure shows this same message, whatever its cause.
								toast("数据接口错误");

							}
						});

					}

				}
			}
		});
		// Added after the listeners are set up, so the counter updates from the first keystroke.
		mEditFeeback.addTextChangedListener(mTextwatcher);

	}

	/**
	 * EditText输入监听
	 */
	TextWatcher mTextwatcher = new TextWatcher() {

		// The text captured in onTextChanged; afterTextChanged uses its length to decide whether
		// to trim.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// For example, 150 typed characters show "150/200".
			int mixNum = mixNumber + s.length();
			mTextFeeback.setText(mixNum + "/" + maxNumber);
			editStart = mEditFeeback.getSelectionStart();
			editEnd = mEditFeeback.getSelectionEnd();

			// Over the limit, the excess just before the cursor is deleted; when fewer characters than
			// the excess stand before it (text set at once, cursor at 0), the excess from the start.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				// For example, pasting 5 characters at the end of a 198-character text gives
				// length 203 and cursor 203. The excess is 3, from is 200, and delete(200, 203)
				// drops the last 3 pasted characters.
				int excess = temp.length() - maxNumber;
				int from = Math.max(0, editStart - excess);
				s.delete(from, Math.max(editEnd, from + excess));
				int tempSelection = editStart;
				// setText runs this watcher again on the trimmed text; its length is now 200, so
				// no more trimming happens.
				mEditFeeback.setText(s);
				mEditFeeback.setSelection(tempSelection);
			}
		}

	};

	@Override
	protected String getTitleText() {

		return "意见反馈";
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected int getLayout() {

		return R.layout.feedback;
	}
}
