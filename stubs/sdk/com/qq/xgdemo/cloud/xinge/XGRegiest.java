/*
 * Stand-in for the XG push demo helper (com.qq.xgdemo), which is not on Maven Central.
 * regiestTuiSong records a registration of this device under the signed-in account (Pref STFID);
 * no push service is contacted.
 */
package com.qq.xgdemo.cloud.xinge;

import android.content.Context;

import com.qq.xgdemo.receiver.MessageReceiver;
import com.quametec.tools.Pref;

public class XGRegiest {
	/** The account of the last registration (Pref STFID then), or null when none was made. */
	public static volatile String account;
	/** How many registrations were made. */
	public static volatile int count;

	public static void regiestTuiSong(Context context) {
		account = Pref.getString(context, Pref.STFID, null);
		count++;
		MessageReceiver.needRegiest = false;
	}
}
