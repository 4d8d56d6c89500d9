/*
 * Answers whether the device currently has a connected active network.
 */
package com.example.mi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 检测网络连接状态 */
public class CheckNetworkConnectState {

	public CheckNetworkConnectState() {
	}

	/** true when the active network is connected (needs ACCESS_NETWORK_STATE). */
	public static boolean isNetworkConnected(Context context) {
		// A null context and a missing connectivity service both count as offline instead of
		// throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network.
		return info != null && info.isConnected();
	}
}
