/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is not on Maven Central.
 * No positioning is done: start() reports the fix set by the system properties "location.city" and
 * "location.addr", read at start(), once, to every registered listener, posted to the main looper
 * (so it arrives after the calling onCreate returns). With "location.city" unset or empty it reports
 * nothing. stop() cancels a fix not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mPending;

	/**
	 * The context is ignored here; the Baidu SDK's LocationClient uses it to reach its location
	 * service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		stop();
		String city = System.getProperty("location.city");
		if (city == null || city.length() == 0) {
			return;
		}
		final BDLocation fix = new BDLocation(city, System.getProperty("location.addr"));
		mPending = new Runnable() {
			@Override
			public void run() {
				mPending = null;
				for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
					l.onReceiveLocation(fix);
				}
			}
		};
		mHandler.post(mPending);
	}

	public void stop() {
		if (mPending != null) {
			mHandler.removeCallbacks(mPending);
			mPending = null;
		}
	}
}
