/*
 * Base for the app's screens. onCreate inflates the subclass's layout, optionally fills the title
 * bar and wires its back control, and optionally starts a location client that reports to this
 * same object. Subclasses choose through getLayout, getTitleText, needTitle and needLoc, and read
 * each fix through city and addr.
 */
package com.example.breadQ;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/** The screens' base: layout, title bar with its back control, toasts and the location client. */
public abstract class Base extends Activity implements BDLocationListener {
	protected LocationClient mLocClient;
	/** The last city fixed, kept across screens. */
	protected static String city;
	protected String addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById, here or in a subclass, because every view is looked
		// up in this layout.
		setContentView(getLayout());
		if (needTitle()) {
			((TextView) findViewById(R.id.title_id)).setText(getTitleText());
			findViewById(R.id.line).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back(v);
				}
			});
		}
		// Fixes arrive in onReceiveLocation below. Base never stops the client, so a subclass that
		// enables it stops it itself, as Checkin does in onDestroy.
		if (needLoc()) {
			mLocClient = new LocationClient(this);
			mLocClient.registerLocationListener(this);
			mLocClient.start();
		}
	}

	protected abstract int getLayout();

	protected abstract String getTitleText();

	protected boolean needTitle() {
		return true;
	}

	protected boolean needLoc() {
		return false;
	}

	public void back(View v) {
		finish();
	}

	protected void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		city = location.getCity();
		addr = location.getAddrStr();
	}
}
