/*
 * Hosts the app's four main tabs in a swipeable pager tied to a radio-button bar, after turning
 * off push debug logging, registering for XG push and installing a custom notification layout.
 * initDate builds the tab list, picking the second tab from saved preferences. initView picks the
 * start tab from the same preferences and keeps pager and buttons in step both ways. The activity
 * publishes itself and its pager through static fields, runs an update check once the views exist,
 * and closes only on a second back press within two seconds.
 */
package com.example.mi.ui;

import android.content.Context;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;
import com.example.mi.util.UpdateApp;
import com.quametec.tools.Pref;
import com.quametec.view.MyJazzyViewPager;
import com.qq.xgdemo.cloud.xinge.XGRegiest;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

public class BreadQActivity extends FragmentActivity {
	/**
	 * Set in onCreate to the running instance so code outside this class can reach it.
	 */
	public static BreadQActivity instance = null;

	/**
	 * Starts at zero, so the first back press always finds more than 2000 ms elapsed and only
	 * shows the toast.
	 */
	private long mExitTime = 0;
	/**
	 * Static so other classes can switch tabs; assigned in initView.
	 */
	public static MyJazzyViewPager mViewPager;
	private RadioGroup mRadioGroup;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	public final static String TAG = BreadQActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// 关闭推送调试模式
		 XGPushConfig.enableDebug(this, false);
		 // 注册信鸽推送
		 XGRegiest.regiestTuiSong(this);

		// Uses the application context, so the builder registration is not tied to this activity.
		initCustomPushNotificationBuilder(this.getApplicationContext());

		// 保存当前实例
		instance = this;

		initDate();
		initView();
		UpdateApp u = new UpdateApp();
		// Runs after initView so the tabs are already set up when the check starts.
		u.checkUpdate(BreadQActivity.this, 0);

	}

	/**
	 * 设置自定义通知样式
	 */
	private void initCustomPushNotificationBuilder(Context context) {
		// 1.获取TPush提供的自定义样式Builder
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();

		// 2.设置通知到来时,扬声器发出的声音
		build.setSound(RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM));

		// 通过指定layout的形式来指定样式
		build.setLayoutId(R.layout.notification);
		// Each id names a view inside R.layout.notification that receives the text, title, icon or
		// time. The finished builder is registered under style id 1.
		build.setLayoutTextId(R.id.content);
		build.setLayoutTitleId(R.id.title);
		build.setLayoutIconId(R.id.logo);
		build.setLayoutTimeId(R.id.time);
		build.setLayoutIconDrawableId(R.drawable.icon);
		// 指定small icon
		build.setIcon(R.drawable.smalllogo);

		// 3.设置带有Customer样式的通知到通知栏
		// 参数1：上下文 参数2:自定义样式ID 参数3:样式
		XGPushManager.setPushNotificationBuilder(context, 1, build);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s only show the toast again
			// and restart the two-second window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "您再点一次将退出面包圈", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			// Every back key is consumed here, whichever branch ran.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initDate() {
		mFragmentList.clear();
		Fragment_Contacts f04 = new Fragment_Contacts();
		Fragment_Me f05 = new Fragment_Me();
		Fragment_Home f01 = new Fragment_Home();

		// Home is always index 0 and the work tab always index 1, then contacts at 2 and me at 3;
		// both switch statements below rely on this order.
		mFragmentList.add(f01);

		// HRMCHECK "0" is tested first. A missing value (null default) or any other value falls
		// through to the HRMCOMPNAME test, and only an exact "7daysinn" picks
		// Fragment_WorkSevenDays.
		if ("0".equals(Pref.getString(this, "HRMCHECK", null))) {
			FragmentWorkLogin f03 = new FragmentWorkLogin();
			mFragmentList.add(f03);
		} else if ("7daysinn".equals(Pref.getString(this, "HRMCOMPNAME", null))) {
			Fragment_WorkSevenDays f03 = new Fragment_WorkSevenDays();// 7天版面包圈
			mFragmentList.add(f03);
		} else {
			Fragment_Work f03 = new Fragment_Work();// 版面包圈
			mFragmentList.add(f03);
		}

		mFragmentList.add(f04);
		mFragmentList.add(f05);
	}

	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.main_RG);
		mViewPager = (MyJazzyViewPager) findViewById(R.id.main_VP);
		PagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList, mViewPager);
		mViewPager.setAdapter(adapter);
		// A limit equal to the tab count (4) keeps every tab's fragment alive off screen, so
		// switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		String flag = Pref.getString(this, "HRMCHECK", null);
		// Only HRMCHECK "1" opens on the work tab. This runs before the listeners are attached, so
		// neither callback fires for it.
		if ("1".equals(flag)) {
			mViewPager.setCurrentItem(1);
			mRadioGroup.check(R.id.main_RBtn_03);

		} else {
			mViewPager.setCurrentItem(0);
			mRadioGroup.check(R.id.main_RBtn_01);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page index to button: 0 to RBtn_01, 1 to RBtn_03, 2 to RBtn_04, 3 to RBtn_05.
				switch (position) {
				case 0:
					mRadioGroup.check(R.id.main_RBtn_01);
					break;
				case 1:
					mRadioGroup.check(R.id.main_RBtn_03);
					break;
				case 2:
					mRadioGroup.check(R.id.main_RBtn_04);
					break;
				case 3:
					mRadioGroup.check(R.id.main_RBtn_05);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_RBtn_01:
					// Tab taps jump without animation; the onPageSelected that follows re-checks
					// the same button, which RadioGroup ignores.
					mViewPager.setCurrentItem(0, false);
					break;
				case R.id.main_RBtn_03:
					mViewPager.setCurrentItem(1, false);
					break;
				case R.id.main_RBtn_04:
					mViewPager.setCurrentItem(2, false);
					break;
				case R.id.main_RBtn_05:
					mViewPager.setCurrentItem(3, false);
					break;
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Hands result code 100 to whatever started this activity, then closes it.
		setResult(100);
		finish();
	}
}
