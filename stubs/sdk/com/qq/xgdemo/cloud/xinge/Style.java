/*
 * Stand-in for the XG push server API's Style (com.qq.xgdemo), which is not on Maven Central.
 * It holds the notification style numbers; the String fields (ring_raw, icon_res, small_icon) are
 * unset, so their getters return null (the caller pastes them unquoted into JSON).
 */
package com.qq.xgdemo.cloud.xinge;

public class Style {
	private final int builderId;
	private final int ring;
	private final int vibrate;
	private final int clearable;
	private final int nId;
	private final int lights;
	private final int iconType;
	private final int styleId;

	public Style(int builderId, int ring, int vibrate, int clearable, int nId, int lights,
			int iconType, int styleId) {
		this.builderId = builderId;
		this.ring = ring;
		this.vibrate = vibrate;
		this.clearable = clearable;
		this.nId = nId;
		this.lights = lights;
		this.iconType = iconType;
		this.styleId = styleId;
	}

	public int getBuilderId() {
		return builderId;
	}

	public int getRing() {
		return ring;
	}

	public int getVibrate() {
		return vibrate;
	}

	public int getClearable() {
		return clearable;
	}

	public int getNId() {
		return nId;
	}

	public int getLights() {
		return lights;
	}

	public int getIconType() {
		return iconType;
	}

	public int getStyleId() {
		return styleId;
	}

	public String getRingRaw() {
		return null;
	}

	public String getIconRes() {
		return null;
	}

	public String getSmallIcon() {
		return null;
	}
}
