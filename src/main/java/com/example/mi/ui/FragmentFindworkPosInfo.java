/*
 * Fills the job-detail layout from a FindWork_Item. onCreateView parses the hosting activity's
 * intent "json". The static showItem does the formatting so the saved-job page can reuse it with
 * its own parsed item. Null strings are turned into "" before any text is built or replaced.
 */
package com.example.mi.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.breadQ.R;
import com.quametec.tools.AutoInsertLab;

/**
 * 职位详情的"职位信息"页：读取所在界面 intent 的 "json"（FindWorkActivity.FindWork_Item）并显示。
 */
public class FragmentFindworkPosInfo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_findwork_pos_info, container, false);
		String json = getActivity().getIntent().getStringExtra("json");
		FindWorkActivity.FindWork_Item item = JSON.parseObject(json, FindWorkActivity.FindWork_Item.class);
		if (item != null) {
			showItem(getActivity(), view, item);
		}
		return view;
	}

	/** 把职位各字段填进 fragment_findwork_pos_info 布局，收藏职位页也用它 */
	static void showItem(Context context, View view, FindWorkActivity.FindWork_Item item) {
		setText(view, R.id.pos_info_name_tv, item.name);
		String unit;
		// Any stype not listed, including null, falls back to hourly. Example: stype "日薪" with pay
		// "200@300" gives "200-300 元/日".
		if ("月薪".equals(item.stype)) {
			unit = " 元/月";
		} else if ("日薪".equals(item.stype)) {
			unit = " 元/日";
		} else if ("年薪".equals(item.stype)) {
			unit = " 元/年";
		} else {
			unit = " 元/小时";
		}
		setText(view, R.id.pos_info_pay_tv, text(item.pay).replace("@", "-") + unit);
		// Every ".00" is removed, so "50.00" shows as "50 元" and a null tjpay shows as " 元".
		setText(view, R.id.pos_info_tjpay_tv, text(item.tjpay).replace(".00", "") + " 元");

		String exp = "不限".equals(item.jobexp) ? "经验不限" : text(item.jobexp);
		String edu = "不限".equals(item.edu) ? "学历不限" : text(item.edu);
		String sex = "不限".equals(item.sex) ? "性别不限" : text(item.sex);
		// text() guards the null case, so replace only runs on a non-null age. Example: "18@35"
		// becomes "18-35岁"; "" or "不限" becomes "年龄不限".
		String age = ("不限".equals(item.age) || text(item.age).length() == 0) ? "年龄不限"
				: item.age.replace("@", "-") + "岁";
		setText(view, R.id.pos_info_req_tv, exp + "  " + edu + "  " + sex + "  " + age);

		LinearLayout lab = (LinearLayout) view.findViewById(R.id.pos_info_lab_ll);
		// The label row is filled only for a non-blank allow. Otherwise the container stays as
		// inflated.
		if (item.allow != null && item.allow.trim().length() > 0) {
			AutoInsertLab.getPosiLable(context, lab, item.allow, R.layout.position_lable);
		}
		setText(view, R.id.pos_info_person_tv, item.person);
		setText(view, R.id.pos_info_workloc_tv, item.workloc);
		// Example: week "5" gives "5周"; null or "" gives an empty field instead of a bare "周".
		setText(view, R.id.pos_info_week_tv, text(item.week).length() > 0 ? item.week + "周" : "");
		setText(view, R.id.pos_info_rtime_tv, item.rtime);
		setText(view, R.id.pos_info_note_tv, item.note);
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static void setText(View view, int id, String s) {
		((TextView) view.findViewById(id)).setText(text(s));
	}
}
