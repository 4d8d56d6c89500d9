/*
 * Serves a fixed list of fragments to a ViewPager, one page per entry. The list is held by
 * reference, not copied.
 */
package com.example.mi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.view.MyJazzyViewPager;

import java.util.ArrayList;

/** Pages are the given fragments, in list order. */
public class MyPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<Fragment> mFragmentList;

	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		mFragmentList = list;
	}

	/** The pager is accepted for the main screen; it has no page effects to register with. */
	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, MyJazzyViewPager pager) {
		this(fm, list);
	}

	@Override
	public Fragment getItem(int position) {
		// position must lie within the list. FragmentPagerAdapter calls this only when it has no
		// fragment for that page yet.
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
