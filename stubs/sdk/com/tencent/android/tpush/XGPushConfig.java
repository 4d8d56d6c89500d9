/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not on Maven Central.
 * It records the debug switch and does nothing else: no push service runs.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	/** The last value given to enableDebug. */
	public static volatile boolean debug;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
