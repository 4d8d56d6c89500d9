/*
 * Stand-in for the XG push server API's ClickAction (com.qq.xgdemo), which is not on Maven Central.
 * What a tap on the notification does: action_type (1 = open an activity) and the activity's class
 * name, as the JSON object the push message embeds.
 */
package com.qq.xgdemo.cloud.xinge;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickAction {
	private int actionType = 1;
	private String activity = "";

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("action_type", actionType);
		json.put("activity", activity);
		return json;
	}
}
