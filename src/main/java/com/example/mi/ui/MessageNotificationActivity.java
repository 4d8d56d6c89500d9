/*
 * Two checkboxes mirror the keys "iitem" and "ivoice" in the private "data" preferences. They are
 * stored as "1" or "0", and a missing key shows as unchecked.
 */
package com.example.mi.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.breadQ.Base;
import com.example.breadQ.R;

/**
 * 消息通知设置：新消息提醒(iitem)、声音(ivoice)，存于 "data"，聊天页据此决定是否响铃
 */
public class MessageNotificationActivity extends Base implements CompoundButton.OnCheckedChangeListener {
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("data", MODE_PRIVATE);
		CheckBox item = (CheckBox) findViewById(R.id.notify_item);
		CheckBox voice = (CheckBox) findViewById(R.id.notify_voice);
		item.setChecked("1".equals(sp.getString("iitem", "")));
		voice.setChecked("1".equals(sp.getString("ivoice", "")));
		// Listeners are attached after setChecked, so restoring the saved state does not write it
		// straight back.
		item.setOnCheckedChangeListener(this);
		voice.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Any button that is not notify_item counts as the voice box; only these two are
		// registered.
		String key = button.getId() == R.id.notify_item ? "iitem" : "ivoice";
		// commit writes synchronously, so the value is stored before this call returns.
		sp.edit().putString(key, checked ? "1" : "0").commit();
	}

	@Override
	protected boolean needTitle() {
		return true;
	}

	@Override
	protected String getTitleText() {
		return "消息通知";
	}

	@Override
	protected int getLayout() {
		return R.layout.message_notification_activity;
	}
}
