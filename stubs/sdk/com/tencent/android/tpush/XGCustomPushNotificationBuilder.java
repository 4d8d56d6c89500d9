/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not on Maven Central.
 * A custom notification style: it only holds the values set on it; it builds no notification.
 */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGCustomPushNotificationBuilder {
	public Uri sound;
	public int layoutId;
	public int layoutTextId;
	public int layoutTitleId;
	public int layoutIconId;
	public int layoutTimeId;
	public int layoutIconDrawableId;
	public int icon;

	public XGCustomPushNotificationBuilder() {
	}

	public void setSound(Uri sound) {
		this.sound = sound;
	}

	public void setLayoutId(int id) {
		layoutId = id;
	}

	public void setLayoutTextId(int id) {
		layoutTextId = id;
	}

	public void setLayoutTitleId(int id) {
		layoutTitleId = id;
	}

	public void setLayoutIconId(int id) {
		layoutIconId = id;
	}

	public void setLayoutTimeId(int id) {
		layoutTimeId = id;
	}

	public void setLayoutIconDrawableId(int id) {
		layoutIconDrawableId = id;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
