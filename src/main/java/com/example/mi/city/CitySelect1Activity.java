/*
 * Three-column area picker built from one string-array resource. The province list is filled once,
 * and showCities and showDistricts rebuild the later columns by rescanning every row. mProvince
 * and mCity record the current path, and picking a district packs them with it into a City result.
 * Preselection reuses the same two methods, so it follows the same rules as clicks.
 */
package com.example.mi.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.breadQ.Base;
import com.example.breadQ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省/市/区三级选择。数据来自 R.array.city_select_data，每条为 "省|市|区,区,…"。
 * 依次点选省、市、区，点区后返回 extra "city"（City）并结束。
 * 进入时 extra "city" 是当前选择（未选时为 "省"/"市"/"区"），能对上就预先选中。
 */
public class CitySelect1Activity extends Base {

	private String[] mData;
	private List<String> mProvinces = new ArrayList<String>();
	private List<String> mCities = new ArrayList<String>();
	private List<String> mDistricts = new ArrayList<String>();
	private ListView mProvinceLV, mCityLV, mDistrictLV;
	private TextView mChoiceTV;
	private String mProvince, mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = getResources().getStringArray(R.array.city_select_data);
		mChoiceTV = (TextView) findViewById(R.id.city_select_choice_tv);
		mProvinceLV = (ListView) findViewById(R.id.city_select_province_lv);
		mCityLV = (ListView) findViewById(R.id.city_select_city_lv);
		mDistrictLV = (ListView) findViewById(R.id.city_select_district_lv);

		for (String row : mData) {
			// Keeps distinct provinces in first-seen order. For example, rows A|x|…, B|y|…, A|z|…
			// give [A, B].
			String p = row.split("\\|")[0];
			if (!mProvinces.contains(p)) {
				mProvinces.add(p);
			}
		}
		mProvinceLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mProvinces));
		mProvinceLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCities(mProvinces.get(position));
			}
		});
		mCityLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDistricts(mCities.get(position));
			}
		});
		mDistrictLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City c = new City();
				c.setProvince(mProvince);
				c.setCity(mCity);
				c.setDistrict(mDistricts.get(position));
				Intent data = new Intent();
				data.putExtra("city", c);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// 预先选中传入的省、市
		City current = getIntent().getParcelableExtra("city");
		// The placeholder values 省 and 市 match no list entry, so an unset selection preselects
		// nothing.
		if (current != null && mProvinces.contains(current.getProvince())) {
			showCities(current.getProvince());
			// mCities was just refilled by showCities, so the city is checked only against the
			// chosen province's cities.
			if (mCities.contains(current.getCity())) {
				showDistricts(current.getCity());
			}
		}
	}

	private void showCities(String province) {
		mProvince = province;
		// Clearing mCity and emptying the district column keeps an old district from being paired
		// with the new province.
		mCity = null;
		mCities.clear();
		for (String row : mData) {
			String[] f = row.split("\\|");
			if (f[0].equals(province)) {
				// Each matching row adds one city, so a city repeated across rows of the same
				// province appears twice.
				mCities.add(f[1]);
			}
		}
		mCityLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities));
		mDistricts.clear();
		mDistrictLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDistricts));
		mChoiceTV.setText(province);
	}

	private void showDistricts(String city) {
		mCity = city;
		mDistricts.clear();
		for (String row : mData) {
			String[] f = row.split("\\|");
			if (f[0].equals(mProvince) && f[1].equals(city)) {
				// Districts are comma separated, so "a,b,c" gives three rows. The districts of all
				// rows that match both province and city are joined into one list.
				for (String d : f[2].split(",")) {
					mDistricts.add(d);
				}
			}
		}
		mDistrictLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mDistricts));
		mChoiceTV.setText(mProvince + "-" + city);
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "选择地区";
	}

	@Override
	protected int getLayout() {
		return R.layout.city_select1_activity;
	}
}
