/*
 * Sends a plain Intent carrying only ACTION_APPLY, for receivers that filter on that action.
 */
package com.quametec.tools;

import android.content.Context;
import android.content.Intent;

public class SendBroadcast {

	/** 投递简历成功的广播，命名同 "action.refreshBaoXiao" 等刷新广播 */
	public static final String ACTION_APPLY = "action.refreshApply";

	public static void sendBroadApply(Context context) {
		context.sendBroadcast(new Intent(ACTION_APPLY));
	}
}
