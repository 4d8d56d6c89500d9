/*
 * Shows one reimbursement record, passed in as JSON under the intent extra "json", above two
 * fragments in a ViewPager that a pair of radio buttons switches. initView parses the extra into
 * an Item with fastjson, splits its date into a year label and a month-day label, and picks a
 * badge image and banner color from the state text. The radio group and the pager each move the
 * other, so tapping a button or swiping keeps both on the same page.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;

import java.util.ArrayList;

public class BXDInfoActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mTxtYear;
	private TextView mTxtDate;
	private TextView mTxtStime;
	private TextView mTxtEtime;
	private TextView mTxtPay;
	private ImageView mImg;
	private RelativeLayout mRL;

	private RadioButton mRBtn01, mRBtn02;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bxd_info_activity);

		((TextView) findViewById(R.id.title_id)).setText("报销明细");

		LinearLayout back = (LinearLayout) findViewById(R.id.line);
		back.setOnClickListener(this);
		initData();
		initView();
	}

	/**
	 * The order fixes page indices: Fragment_BXD_info_approve_note at 0 and
	 * Fragment_BXD_info_approve_note_info at 1, matching RBtn01 and RBtn02.
	 */
	private void initData() {
		mFragmentList.clear();
		Fragment_BXD_info_approve_note f01 = new Fragment_BXD_info_approve_note();
		Fragment_BXD_info_approve_note_info f02 = new Fragment_BXD_info_approve_note_info();

		mFragmentList.add(f01);
		mFragmentList.add(f02);
	}

	private void initView() {
		mTxtYear = (TextView) findViewById(R.id.bxd_info_TxtBXYear);
		mTxtDate = (TextView) findViewById(R.id.bxd_info_TxtBXDay);
		mTxtStime = (TextView) findViewById(R.id.bxd_info_TxtStime);
		mTxtEtime = (TextView) findViewById(R.id.bxd_info_TxtEtime);
		mTxtPay = (TextView) findViewById(R.id.bxd_info_TxtPay);
		mImg = (ImageView) findViewById(R.id.bxd_info_Img);
		mRL = (RelativeLayout) findViewById(R.id.bxd_info_RL);

		// fastjson maps the JSON onto Item by field name. date must split on '-' into at least
		// three parts, the first shown as the year and the next two joined as month-day, or
		// temp[2] is out of range.
		item = JSON.parseObject(getIntent().getStringExtra("json"), Item.class);
		String temp[] = item.date.split("-");
		mTxtYear.setText(temp[0]);
		mTxtDate.setText(temp[1] + "-" + temp[2]);
		mTxtStime.setText(item.sdate);
		mTxtEtime.setText(item.edate);
		mTxtPay.setText(item.pay);
		// item.state must be non-null here; any state other than the three literals keeps the
		// layout's default image and background.
		if (item.state.equals("通过")) {
			mImg.setImageResource(R.drawable.bxd_pass);
			mRL.setBackgroundColor(0xff83c21e);
		} else if (item.state.equals("不通过")) {
			mImg.setImageResource(R.drawable.bxd_no_pass);
			mRL.setBackgroundColor(0xffff8a00);
		} else if (item.state.equals("审批中")) {
			mImg.setImageResource(R.drawable.bxd_passing);
			mRL.setBackgroundColor(0xffe8a900);
		}

		Animation anim03 = AnimationUtils.loadAnimation(this, R.anim.scale);
		// The scale animation from R.anim.scale plays on the badge image.
		mImg.setAnimation(anim03);
		mRBtn01 = (RadioButton) findViewById(R.id.bxd_info_RBtn01);
		mRBtn02 = (RadioButton) findViewById(R.id.bxd_info_RBtn02);

		mRadioGroup = (RadioGroup) findViewById(R.id.bxd_info_RG);
		mViewPager = (ViewPager) findViewById(R.id.bxd_info_VP);
		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// Set before either listener is attached, so no callback runs for this initial state.
		mRadioGroup.check(R.id.bxd_info_RBtn01);
		mViewPager.setCurrentItem(0);

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.bxd_info_RBtn01:
					// The swipe that follows triggers onPageSelected, which checks the button
					// already checked; RadioGroup ignores that, so the two listeners do not call
					// each other in a loop.
					mViewPager.setCurrentItem(0, true);
					break;
				case R.id.bxd_info_RBtn02:
					mViewPager.setCurrentItem(1, true);
					break;
				}
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.bxd_info_RBtn01);
					break;
				case 1:
					mRadioGroup.check(R.id.bxd_info_RBtn02);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Set once in initView and read only there.
	 */
	Item item;

	/**
	 * All fields are strings, so pay is shown exactly as sent.
	 */
	public static class Item {
		public String pkvl;/* ID */
		public String date;/* 日期 */
		public String sdate;/* 开始时间 */
		public String edate;/* 结束时间 */
		public String state;/* 状态 */
		public String pay;/* 报销金额 */
	}

	@Override
	public void onClick(View arg0) {
		// Only the back row is registered with this listener.
		switch (arg0.getId()) {
		case R.id.line:
			finish();
			break;
		}
	}
}
