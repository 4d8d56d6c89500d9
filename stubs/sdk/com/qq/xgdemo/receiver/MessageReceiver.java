/*
 * Stand-in for the XG push demo receiver (com.qq.xgdemo), which is not on Maven Central.
 * It may be declared in the manifest; it handles nothing, because no push is delivered.
 * needRegiest asks ChatAction to register for push again; XGRegiest.regiestTuiSong clears it.
 */
package com.qq.xgdemo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageReceiver extends BroadcastReceiver {
	public static boolean needRegiest;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
