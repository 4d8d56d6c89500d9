/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not on Maven Central.
 * It records the notification builders set by id; nothing is shown or delivered.
 */
package com.tencent.android.tpush;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XGPushManager {
	/** Builders set with setPushNotificationBuilder, by builder id. */
	public static final Map<Integer, XGCustomPushNotificationBuilder> BUILDERS =
			new ConcurrentHashMap<Integer, XGCustomPushNotificationBuilder>();

	public static void setPushNotificationBuilder(Context context, int builderId,
			XGCustomPushNotificationBuilder builder) {
		if (builder == null) {
			BUILDERS.remove(builderId);
		} else {
			BUILDERS.put(builderId, builder);
		}
	}
}
