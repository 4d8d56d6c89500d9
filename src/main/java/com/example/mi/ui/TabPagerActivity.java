/*
 * Hosts two tabs. Subclasses supply the title, the two tab labels and the two pages. onCreate
 * links a RadioGroup and a ViewPager, so checking a button moves the pager and swiping checks the
 * matching button. The pages are collected in mFragmentList for MyPagerAdapter, and each one is
 * instantiated and committed through the adapter before the adapter is set on the pager. Pages
 * call showPage to switch the host, as the form does after a successful submit.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.breadQ.R;
import com.example.mi.adapter.MyPagerAdapter;

import java.util.ArrayList;

/**
 * 两个标签页的宿主：标题栏、RadioGroup 和 ViewPager（MyPagerAdapter），两者互相同步。
 * 报销单、单据申请和审批列表都用它。
 */
public abstract class TabPagerActivity extends FragmentActivity {

	protected RadioGroup mRadioGroup;
	protected ViewPager mViewPager;
	protected ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_pager_activity);
		((TextView) findViewById(R.id.title_id)).setText(getTitleText());
		// The view with id line acts as the back control and simply closes the activity.
		findViewById(R.id.line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// tabs must hold at least two entries, because both labels are read by index.
		String[] tabs = tabTitles();
		((RadioButton) findViewById(R.id.tab_RBtn01)).setText(tabs[0]);
		((RadioButton) findViewById(R.id.tab_RBtn02)).setText(tabs[1]);
		mFragmentList.clear();
		for (Fragment f : pages()) {
			mFragmentList.add(f);
		}
		mRadioGroup = (RadioGroup) findViewById(R.id.tab_RG);
		mViewPager = (ViewPager) findViewById(R.id.tab_VP);
		MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		// 有的页面只在 setUserVisibleHint(true) 里加载，而 ViewPager 对第一页调用它时页面的事务还没
		// 提交（getActivity() 为 null）。所以先经适配器把所有页面加进来并提交，再交给 ViewPager：
		// 适配器按 tag 找回这些已附着的页面，第一页可见时就能加载。
		adapter.startUpdate(mViewPager);
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.instantiateItem(mViewPager, i);
		}
		adapter.finishUpdate(mViewPager);
		mViewPager.setAdapter(adapter);

		// The first button is checked before the listener is attached, so this initial check does
		// not move the pager.
		mRadioGroup.check(R.id.tab_RBtn01);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_RBtn01:
					mViewPager.setCurrentItem(0, true);
					break;
				case R.id.tab_RBtn02:
					mViewPager.setCurrentItem(1, true);
					break;
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 checks the second button.
				mRadioGroup.check(position == 0 ? R.id.tab_RBtn01 : R.id.tab_RBtn02);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 切换到第 page 页（0 或 1）。 */
	public void showPage(int page) {
		mViewPager.setCurrentItem(page, true);
	}

	protected abstract String getTitleText();

	/** 两个标签的文字。 */
	protected abstract String[] tabTitles();

	/** 两个页面，顺序同标签。 */
	protected abstract Fragment[] pages();
}
