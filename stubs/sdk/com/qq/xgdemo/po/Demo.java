/*
 * Stand-in for the XG push demo sender (com.qq.xgdemo), which is not on Maven Central.
 * A push to one account is recorded in PUSHED and answered {"ret_code":0}; nothing is sent.
 */
package com.qq.xgdemo.po;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Demo {
	/** Every push made, oldest first: {"device", "title", "content", "account", "env"}. */
	public static final List<JSONObject> PUSHED = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final int env;

	public Demo(int env) {
		this.env = env;
	}

	/** Android push to one account. */
	public JSONObject demoPushSingleAccount(String title, String content, String account)
			throws JSONException {
		return record("android", title, content, account);
	}

	/** iOS push (alert text) to one account. */
	public JSONObject demoPushSingleAccountIOSA(String content, String account) throws JSONException {
		return record("ios", null, content, account);
	}

	private JSONObject record(String device, String title, String content, String account)
			throws JSONException {
		JSONObject push = new JSONObject();
		push.put("device", device);
		push.put("title", title);
		push.put("content", content);
		push.put("account", account);
		push.put("env", env);
		PUSHED.add(push);
		return new JSONObject().put("ret_code", 0);
	}
}
