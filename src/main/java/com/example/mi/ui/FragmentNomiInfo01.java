/*
 * Turns a recommendation state code into the text the referrer sees. Codes are compared as exact
 * strings, so "01" or " 1" count as unknown. Known codes are "-1" through "7", plus "100" and
 * "999".
 */
package com.example.mi.ui;

/**
 * 推荐记录的状态文字（推荐人一方看到的说法）。
 */
public class FragmentNomiInfo01 {

	/** 状态码 → 文字，未知的码返回 "状态未知" */
	public static String getPosiState(String state) {
		if ("-1".equals(state)) {
			return "对方拒绝推荐";
		} else if ("0".equals(state)) {
			return "已推荐";
		} else if ("1".equals(state)) {
			return "已投递简历";
		} else if ("2".equals(state)) {
			return "已邀请面试";
		} else if ("3".equals(state)) {
			return "面试中";
		} else if ("4".equals(state)) {
			return "已邀请入职";
		} else if ("5".equals(state)) {
			return "入职办理中";
		} else if ("6".equals(state)) {
			return "确认入职";
		} else if ("7".equals(state)) {
			return "已结算推荐金";
		} else if ("100".equals(state)) {
			return "应聘不成功";
		} else if ("999".equals(state)) {
			return "申诉处理";
		}
		return "状态未知";
	}
}
