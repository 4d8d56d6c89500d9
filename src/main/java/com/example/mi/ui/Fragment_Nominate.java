/*
 * Holder for Nominate_Item only. Public fields and a no-arg constructor let fastjson read and
 * write it by field name.
 */
package com.example.mi.ui;

/**
 * 推荐/应聘记录。只保留记录的数据类 Nominate_Item，供 MyBonusActivity、NominateItemActivity
 * 和 AppealActivity 用 fastjson 读写。
 */
public class Fragment_Nominate {

	/**
	 * flag 形如 "x&&0#时间@2#时间"："&&" 后是以 "@" 分隔的 "状态#时间" 序列，最后一个是当前状态。
	 * userName 形如 "被推荐人@推荐人"；pay 形如 "3000@5000"；tjpay 为推荐金（"50.00"）。
	 */
	public static class Nominate_Item {
		public String id;
		public String compid;
		public String jbid;
		public String rcid;
		/**
		 * Example: "x&&0#t1@2#t2" has the steps "0#t1" and "2#t2", so the current state is "2".
		 */
		public String flag;
		public String tjpay;
		public String userName;
		public String allow;
		public String rzcomp;
		public String name;
		public String week;
		public String style;
		public String pay;
		public String rtime;

		public Nominate_Item() {
		}
	}
}
