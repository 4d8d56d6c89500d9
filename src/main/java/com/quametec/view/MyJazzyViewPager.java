/*
 * ViewPager with no added behaviour; only the two-argument constructor exists, so it is created
 * from layout XML.
 */
package com.quametec.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The main screen's tab pager (layout main, id main_VP). */
public class MyJazzyViewPager extends ViewPager {

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
