/*
 * Colour picker for a task with seven rows, each mapped to a fixed code string: "100", then "0" to
 * "5". The launching intent's "flag" and "color" extras decide which extra row shows and which
 * tick mark is lit. Tapping any row returns its code as "color" with RESULT_OK and closes the
 * screen.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.breadQ.Base;
import com.example.breadQ.R;

public class SelectTaskColorActivity extends Base implements View.OnClickListener {
	
	private LinearLayout mLL;
	private ImageView mImg01,mImg02,mImg03,mImg04,mImg05,mImg06,mImg07;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		String flag = getIntent().getStringExtra("flag");
		// Flag "1" reveals the first row (code "100") and hides the second row's tick. Any other
		// flag leaves row visibility as the layout sets it.
		if("1".equals(flag)) {
			mLL.setVisibility(View.VISIBLE);
			mImg02.setVisibility(View.GONE);
		}
		// This runs after the flag check, so a colour of "0" makes mImg02 visible again even when
		// flag is "1". A missing or unknown code lights no tick.
		String color = getIntent().getStringExtra("color");
		if("100".equals(color))
			mImg01.setVisibility(View.VISIBLE);
		else if("0".equals(color))
			mImg02.setVisibility(View.VISIBLE);
		else if("1".equals(color))
			mImg03.setVisibility(View.VISIBLE);
		else if("2".equals(color))
			mImg04.setVisibility(View.VISIBLE);
		else if("3".equals(color))
			mImg05.setVisibility(View.VISIBLE);
		else if("4".equals(color))
			mImg06.setVisibility(View.VISIBLE);
		else if("5".equals(color))
			mImg07.setVisibility(View.VISIBLE);
	}

	private void initView() {
		mLL = (LinearLayout) findViewById(R.id.select_task_color_LL01);
		mLL.setOnClickListener(this);
		findViewById(R.id.select_task_color_LL02).setOnClickListener(this);
		findViewById(R.id.select_task_color_LL03).setOnClickListener(this);
		findViewById(R.id.select_task_color_LL04).setOnClickListener(this);
		findViewById(R.id.select_task_color_LL05).setOnClickListener(this);
		findViewById(R.id.select_task_color_LL06).setOnClickListener(this);
		findViewById(R.id.select_task_color_LL07).setOnClickListener(this);

		mImg01 = (ImageView) findViewById(R.id.select_task_color_img01);
		mImg02 = (ImageView) findViewById(R.id.select_task_color_img02);
		mImg03 = (ImageView) findViewById(R.id.select_task_color_img03);
		mImg04 = (ImageView) findViewById(R.id.select_task_color_img04);
		mImg05 = (ImageView) findViewById(R.id.select_task_color_img05);
		mImg06 = (ImageView) findViewById(R.id.select_task_color_img06);
		mImg07 = (ImageView) findViewById(R.id.select_task_color_img07);
	}

	@Override
	protected String getTitleText() {
		return "选择任务颜色";
	}

	@Override
	protected int getLayout() {
		return R.layout.select_task_color;
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	/**
	 * The codes here mirror those read in onCreate, so reopening with the returned code ticks the
	 * same row. If no case matches, an empty string is returned.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		String s = "";
		switch (v.getId()) {
		case R.id.select_task_color_LL01:
			s = "100";
			break;
		case R.id.select_task_color_LL02:
			s = "0";
			break;
		case R.id.select_task_color_LL03:
			s = "1";
			break;
		case R.id.select_task_color_LL04:
			s = "2";
			break;
		case R.id.select_task_color_LL05:
			s = "3";
			break;
		case R.id.select_task_color_LL06:
			s = "4";
			break;
		case R.id.select_task_color_LL07:
			s = "5";
			break;

		default:
			break;
		}
		i.putExtra("color", s);
		setResult(RESULT_OK, i);
		finish();
	}

}
