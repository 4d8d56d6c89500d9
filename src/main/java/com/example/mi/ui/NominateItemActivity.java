/*
 * Shows one recommendation record, parsed from the JSON in extra "json". The screen fills in
 * position, company, pay with a unit chosen from style, bonus, candidate and referrer, and a list
 * of status steps decoded from flag. If the JSON does not parse, onCreate returns before any view
 * is filled. The appeal button forwards the same raw JSON string to AppealActivity.
 */
package com.example.mi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.Base;
import com.example.breadQ.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐/应聘记录详情：读取 extra "json"（Fragment_Nominate.Nominate_Item），显示职位信息和
 * flag 中的状态记录；"申诉"按钮带同一个 json 打开 AppealActivity。
 */
public class NominateItemActivity extends Base {

	private Fragment_Nominate.Nominate_Item mItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String json = getIntent().getStringExtra("json");
		mItem = JSON.parseObject(json, Fragment_Nominate.Nominate_Item.class);
		if (mItem == null) {
			return;
		}

		setText(R.id.nomi_info_pos_tv, mItem.name);
		setText(R.id.nomi_info_comp_tv, mItem.rzcomp);
		String unit;
		// A null or unrecognised style falls back to the per-month unit, the same as 月薪.
		if ("月薪".equals(mItem.style)) {
			unit = "元/月";
		} else if ("日薪".equals(mItem.style)) {
			unit = "元/日";
		} else if ("时薪".equals(mItem.style)) {
			unit = "元/小时";
		} else if ("年薪".equals(mItem.style)) {
			unit = "元/年";
		} else {
			unit = "元/月";
		}
		// pay holds a range joined by "@": "3000@4000" with style 月薪 is shown as "3000-4000 元/月".
		setText(R.id.nomi_info_pay_tv, text(mItem.pay).replace("@", "-") + " " + unit);
		// A tjpay of "500.00" is shown as "500 元". The week suffix is added only when week is
		// non-empty.
		setText(R.id.nomi_info_bonus_tv, text(mItem.tjpay).replace(".00", "") + " 元"
				+ (text(mItem.week).length() > 0 ? "（入职满" + mItem.week + "周）" : ""));
		// userName is "candidate@referrer". Splitting an empty or "@"-free value still yields one
		// element, so names[0] always exists and only the name is shown.
		String[] names = text(mItem.userName).split("@");
		setText(R.id.nomi_info_user_tv, names.length > 1 ? names[0] + "（推荐人: " + names[1] + "）" : names[0]);

		// flag: "x&&状态#时间@状态#时间"，按先后列出
		List<String> states = new ArrayList<String>();
		String[] step = text(mItem.flag).split("&&");
		// Without a "&&" section the state list stays empty. For example, "x&&A#t1@B" yields two
		// rows: A's state with t1, and B's state with an empty time.
		if (step.length >= 2) {
			for (String s : step[1].split("@")) {
				String[] f = s.split("#");
				String time = f.length > 1 ? f[1] : "";
				states.add(FragmentNomiInfo01.getPosiState(f[0]) + "    " + time);
			}
		}
		ListView lv = (ListView) findViewById(R.id.nomi_info_state_lv);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, states));

		findViewById(R.id.nomi_info_appeal_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NominateItemActivity.this, AppealActivity.class);
				intent.putExtra("json", json);
				startActivity(intent);
			}
		});
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private void setText(int id, String s) {
		((TextView) findViewById(id)).setText(text(s));
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "推荐详情";
	}

	@Override
	protected int getLayout() {
		return R.layout.nominate_item_activity;
	}
}
