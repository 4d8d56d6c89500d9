/*
 * Lets the user post a reply in a task discussion. The caller passes the item being replied to as
 * a JSON TaskInfoActivity.TalkItem in the "json" extra and the task id in "pid". When the
 * title-bar button is pressed with non-empty text, myFinish builds a message from the item's name
 * and the text and posts it with the HRM ids from Pref. On success it returns RESULT_OK and closes
 * the screen.
 */
package com.example.mi.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;
import com.example.clazz.Response;
import com.quametec.tools.Parser;
import com.quametec.tools.Pref;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * @category 回复
 */
public class MyReplyTalkActivity extends Base {
	
	private EditText mContent;
	
	private Button title_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView() {
		title_btn = (Button)findViewById(R.id.menu_bar_common_btn);
		title_btn.setText("完成");
		title_btn.setVisibility(View.VISIBLE);
		
		mContent = (EditText)findViewById(R.id.content);
		
		title_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = mContent.getText().toString();
				// toString never returns null here, so the check that matters is the length;
				// whitespace-only input still counts as content.
				if (content != null && content.length()>0) {
					myFinish(content);
				}else {
					toast("请输入内容");
				}
			}
		});
	}
	

	private void myFinish(String content) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String root = "http://api.sample-host.example/axis2/services/";
		String url = root + "HRM_HandleTask/addSub";
		
		Intent intent = getIntent();
		String json = intent.getStringExtra("json");
		String pid = intent.getStringExtra("pid");
		// The replied-to item's id is sent as pid, and the "pid" extra is sent as takid.
		TaskInfoActivity.TalkItem mItem = JSON.parseObject(json, TaskInfoActivity.TalkItem.class);
		
		String hrmid = Pref.getString(this, "HRMEMPID", null);
		String comp = Pref.getString(this, "HRMCOMP", null);
		
		// For example, name "Li" and text "ok" give the reply prefix, then "Li", a colon and "ok".
		String msg = "回复  " + mItem.name + "：" + content;
		
		params.put("stfid",hrmid);
		params.put("compid",comp);
		// The same HRM employee id fills both stfid and chief.
		params.put("chief",hrmid);
		params.put("cont",msg);
		params.put("pid",mItem.id);
		params.put("takid",pid);
		
		// The modal dialog is dismissed in both callbacks, so it never outlives the request.
		final ProgressDialog dlg = ProgressDialog.show(this, "","请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				String json = Parser.parse(response);
				Response r = JSON.parseObject(json, Response.class);
				dlg.dismiss();
				// Only a result of exactly "0" counts as failure; a null result also takes the
				// success branch, because "0".equals(null) is false.
				if (!"0".equals(r.result)) {
					toast("发送成功");
					setResult(RESULT_OK);
					finish();
				} else {
					toast("发送失败");
				}		
			}		
			public void onFailure(Throwable arg0,String arg1) {
				dlg.dismiss();
				toast("未获取后台系统数据3");
			}
		});
		
		
	}
	

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "参与讨论";
	}

	@Override
	protected int getLayout() {
		return R.layout.my_add_task_talk_activity;
	}

}
