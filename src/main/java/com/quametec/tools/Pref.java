/*
 * Stores and reads int and String values in one private SharedPreferences file named by PREF_NAME.
 * It also holds shared constants: preference keys such as ROOT, COMP and STFID that other code
 * reads back through getString, plus fixed status codes, display strings and address prefixes.
 * Each put opens the file, edits one key and commits before returning.
 */
package com.quametec.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {
	/**
	 * Changing this name points every get at a different, empty file, so values stored earlier are
	 * no longer found.
	 */
	private static final String PREF_NAME = "quametec.renyun";

	public static void putInt(Context context,String key,int value){
		SharedPreferences pref  = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit writes synchronously; its boolean result is not passed back to the caller.
		editor.commit();
	}
	public static int getInt(Context context,String key,int defVal){
		SharedPreferences pref  = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns defVal when the key is absent; if the key holds a value of another type, getInt
		// throws ClassCastException.
		return pref.getInt(key, defVal);
	}
	public static void putString(Context context,String key,String value){
		SharedPreferences pref  = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static String getString(Context context,String key,String defVal){
		SharedPreferences pref  = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Returns defVal, which callers may pass as null, when the key was never stored.
		return pref.getString(key, defVal);
	}

	public static final String ACTION="com.hrocloud.mianbaoQ";
	public static final String COLLECTION="collection";
	public static final String MSGKEY = "message";
	public static final String FINDWORK_STEP = "findwork_step";

	//聊天服务器地址
	public static final String SERVER_IP="chat.company.example";
	public static final int SERVER_PORT=8989;

	/**
	 * These codes reuse the same strings across groups ("1" is LEFT, SUCCESS and CHECK), so a
	 * value alone does not show which group it belongs to.
	 */
	public static final String LEFT ="1";
	public static final String RIGHT ="0";
	public static final String SUCCESS  ="1";
	public static final String FAIL     ="0";
	public static final String WORKFAIL ="-1";
	public static final String CHECK  ="1";
	public static final String UNCHECK="0";
	public static final String DISCHECK="2";
	public static final String PASS   ="通过";
	public static final String APPROVAL   ="审批中";
	public static final String DISPASS="不通过";
	public static final String COMP = "COMP";
	public static final String HRMCOMP = "HRMCOMP";
	public static final String STFID = "STFID";	
	public static final String HRMEMPID = "HRMEMPID"; //异动编号
	public static final String HRMCHECK = "HRMCHECK"; //考勤编号
	public static final String USERID = "USERID";
	public static final String PWD = "PWD";	
	/**
	 * The key actually stored is "USERNAM", not the field name; changing this string would leave
	 * values saved under the old key unread.
	 */
	public static final String USERNAME="USERNAM";
	public static final String ROOT = "ROOT";
	/**
	 * NAN and IMG hold the same string.
	 */
	public static final String NAN = "http://photo.company.example/photo/man.png";
	public static final String NV = "http://photo.company.example/photo/woman.png";
	public static final String IMG = "http://photo.company.example/photo/man.png";
	public static final String SUFFIX =".jpg";
	public static final String NET_FAIL = "网络未连接，请检查网络配置！";
	public static final String APP_FAIL = "未获取APP数据";
	public static final String HRM_FAIL = "未获取后台系统数据";

	public static final String MALE ="男";
	public static final String FEMALE ="女";
	public static final String HRMCOMPNAME ="HRMCOMPNAME";
	public static final String BINDCOMP = "BINDCOMP";
	public static final String BINDNAME = "BINDNAME";
	public static final String STFIDIMG = "STFIDIMG";	
	public static final String SUFFIMG = "http://api.company.example/photo/";
	
	public static final String CHANNELID ="channelId";
	public static final String TUSEID ="userId";

	/**
	 * CITY_JSON is a preference key, while CITYLOC holds a city name as a literal value, not a
	 * key.
	 */
	public static final String CITY_JSON = "CITY_JSON";
	public static final String CITYLOC="上海";

}
