/*
 * Shows one bill's details read-only. onCreate takes the bill as JSON from the json intent extra,
 * parses it with fastjson into Item, and copies date, type, address, pay and note into the text
 * views that initView looks up.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;

public class CheckBillInfoActivity extends Base {
	
	private TextView mTxtDate;
	private TextView mTxtType;
	private TextView mTxtAddr;
	private TextView mTxtPay;
	private TextView mTxtNote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first, or the setText calls below would find no views.
		initView();
		String json = getIntent().getStringExtra("json");
		// id and name are parsed too but not shown.
		Item mItem = JSON.parseObject(json, Item.class);
		mTxtDate.setText(mItem.date);
		mTxtType.setText(mItem.type);
		mTxtAddr.setText(mItem.addr);
		mTxtPay.setText(mItem.pay);
		mTxtNote.setText(mItem.note);
	}
	private void initView() {
		mTxtDate = (TextView) findViewById(R.id.write_bxd_Txt_date);
		mTxtType = (TextView) findViewById(R.id.write_bxd_Txt_type);
		mTxtAddr = (TextView) findViewById(R.id.write_bxd_ET_address);
		mTxtPay = (TextView) findViewById(R.id.write_bxd_ET_money);
		mTxtNote = (TextView) findViewById(R.id.write_bxd_ET_note);
	}

	@Override
	protected String getTitleText() {
		return "单据详情";
	}

	@Override
	protected int getLayout() {
		return R.layout.check_bill_info_activity;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}
	
	/**
	 * Field names must match the JSON keys for fastjson to fill them; missing keys leave null.
	 */
	public static class Item {
		public String type;
		public String id;
		public String name;
		public String date;
		public String addr;
		public String pay;
		public String note;
	}
}
