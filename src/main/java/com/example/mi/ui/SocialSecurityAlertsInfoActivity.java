/*
 * Detail screen for one news entry: reads the JSON passed under the "json" extra into Item and
 * puts its title, time, person and text into four text views.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;

public class SocialSecurityAlertsInfoActivity extends Base{
	private TextView mTxtTitle,mTxtDate,mTxtAuthor,mTxtContent;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Item mItem=new Item();
		// Views must be bound before the setText calls below.
		initView();
		String json=getIntent().getStringExtra("json");
		// Replaces the empty Item made above. The extra must parse to a non-null object, as each
		// field is read directly.
		mItem=JSON.parseObject(json, Item.class);
		mTxtTitle.setText(mItem.title);
		mTxtDate.setText(mItem.time);
		mTxtAuthor.setText(mItem.person);
		mTxtContent.setText(mItem.text);
	}



	private void initView() {
		mTxtTitle=(TextView) findViewById(R.id.social_security_alerts_info_TxtTitle);
		mTxtDate=(TextView) findViewById(R.id.social_security_alerts_info_TxtDate);
		mTxtAuthor=(TextView) findViewById(R.id.social_security_alerts_info_TxtAuthor);
		mTxtContent=(TextView) findViewById(R.id.social_security_alerts_info_TxtContent);
	}


	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "社保快讯";
	}

	@Override
	protected int getLayout() {
		return R.layout.social_security_alerts_info;
	}
	

	/**
	 * Field names match those of the list screen's Item, so its serialized JSON maps back field by
	 * field.
	 */
	public static class Item{
		public String type;
		public String title;
		public String person;
		public String time;
		public String text;
	}
}
