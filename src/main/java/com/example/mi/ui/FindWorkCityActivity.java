/*
 * Builds a list of distinct cities from R.array.city_select_data, in the order each city first
 * appears. The tapped city goes back to the caller as extra "str1" with RESULT_OK.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市。城市取自 R.array.city_select_data 的第二段（如 "上海市"，与定位得到的城市同形），
 * 点选后返回 RESULT_OK 和 extra "str1"=城市名。返回键不带数据（RESULT_CANCELED, data 为 null）。
 */
public class FindWorkCityActivity extends Base {

	private List<String> mCities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		for (String row : getResources().getStringArray(R.array.city_select_data)) {
			// Each row must contain at least one "|". Otherwise the split has no element at index
			// 1.
			String c = row.split("\\|")[1];
			// A linear check keeps only the first occurrence. Ten rows naming the same city give a
			// single entry in the same place.
			if (!mCities.contains(c)) {
				mCities.add(c);
			}
		}
		ListView lv = (ListView) findViewById(R.id.find_work_city_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The adapter was built on mCities itself, so position indexes the same list the
				// user sees.
				data.putExtra("str1", mCities.get(position));
				setResult(RESULT_OK, data);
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
		return "选择城市";
	}

	@Override
	protected int getLayout() {
		return R.layout.find_work_city_activity;
	}
}
