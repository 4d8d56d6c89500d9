/*
 * Holder for EmpInfo only, a plain field bag filled by name from JSON.
 */
package com.example.mi.ui;

/**
 * 只保留个人基本信息的数据类 EmpInfo（Const.VIEW_EMP_INFO 的返回），投递简历时使用。
 */
public class MessageActivity {

	/**
	 * Only public fields with the default constructor, so keys missing from the reply stay null.
	 */
	public static class EmpInfo {
		public String name;
		public String birth;
		public String imgfile;
		public String sex;
		public String phone;
		public String jobyear;
		public String hy;
		public String zwlx;
		public String jobaddr;
		public String regaddress;
		public String address;
		public String perflag;
	}
}
