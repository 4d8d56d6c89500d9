/*
 * Shows a month-by-month attendance calendar in a 500-page ViewPager whose middle page, 250, is
 * the month the screen opened in. initDate captures that year and month and one seventh of the
 * screen width, and initView sizes the pager from that width, makes the back row finish the
 * screen, and keeps the year and month labels in step with the selected page. Each page is built
 * by the adapter from a year*100+month int that getDate derives from the page's offset from the
 * middle page.
 */
package com.example.mi.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.breadQ.R;
import com.quametec.tools.AutoInsertLab;

import java.util.Calendar;

/**
 * 
 * 考勤查询
 * 
 */
public class AttendanceQueryActivity extends FragmentActivity{

	private LinearLayout backLL;
	private TextView titleTV, yearTV, monthTV;
	private ViewPager vp;
	private MyPagerAdapter adapter;
	private int nowYear, nowMonth;

	// ViewPager 的中间位置，对应当前月
	public static int mAmongPager = 250;
	// 当前在ViewPager位置
	public int currentPager = mAmongPager;
	/**
	 * Public and static, set on each onCreate; one pager row is dayWidth plus
	 * CalendarCard.HEIGHT_ADD_PX pixels high.
	 */
	public static int dayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_query_avtivity);
		initDate();
		initView();
	}

	/**
	 * Must run before initView, which sizes the pager from dayWidth. The month is kept as 1-12
	 * because Calendar.MONTH counts from 0. Both values are read once, so every page stays
	 * relative to the month the screen opened in.
	 */
	private void initDate() {
		// 当前年份
		nowYear = Calendar.getInstance().get(Calendar.YEAR);
		// 当前月份
		nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// 屏幕宽度的七分之一
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division drops the remainder, so on a 1080-pixel-wide screen each day cell is
		// 154 pixels and 2 pixels are left over.
		dayWidth = dm.widthPixels / 7;
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		backLL = (LinearLayout) findViewById(R.id.line);
		titleTV = (TextView) findViewById(R.id.title_id);
		monthTV = (TextView) findViewById(R.id.month);
		yearTV = (TextView) findViewById(R.id.year);
		titleTV.setText("考勤查询");
		Calendar calendar = Calendar.getInstance();
		monthTV.setText(((calendar.get(Calendar.MONTH) + 1)) + "月");
		yearTV.setText((calendar.get(Calendar.YEAR)) + "年");
		vp = (ViewPager) findViewById(R.id.vp);
		// The cast requires the pager's parent to be a LinearLayout.
		LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) vp.getLayoutParams();
		// 6行 7个，每行高度为格子宽度加上 CalendarCard.HEIGHT_ADD_PX
		para.height = (dayWidth + CalendarCard.HEIGHT_ADD_PX) * 6 + AutoInsertLab.dip2px(this, 7);
		// The height just computed on para applies only through this call: six rows plus 7 dp.
		vp.setLayoutParams(para);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		backLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		vp.setAdapter(adapter);
		// Starting in the middle leaves 250 earlier and 249 later months reachable; the change
		// listener is attached only afterwards, so this jump never reaches onPageSelected.
		vp.setCurrentItem(mAmongPager);
		// 翻页时更新显示的年和月
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Records the selected page so other code can read it through this public field.
				currentPager = position;
				yearTV.setText(getDateYear(position) + "年");
				monthTV.setText(getDateMonth(position) + "月");

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 根据position获取显示的年
	 * 
	 * @param position
	 */
	public int getDateYear(int position) {
		int temp = 0;
		// Java's % and / keep the sign of the left operand, so months before the middle can give
		// zero or less. With nowMonth 3, page 246 gives offset -4, month -1, so temp is -1 and
		// -4/12 is 0, giving the previous year.
		int month = nowMonth + (position - mAmongPager) % 12;
		if (month <= 0) {
			temp = -1;
		} else if (month > 12) {
			temp = 1;
		}
		return nowYear + (position - mAmongPager) / 12 + temp;
	}

	/**
	 * 根据position获取显示的月
	 * 
	 * @param position
	 */
	public int getDateMonth(int position) {
		// Wraps into 1-12: with nowMonth 11, page 253 gives offset 3 and month 14, shown as month
		// 2.
		int month = nowMonth + (position - mAmongPager) % 12;
		if (month <= 0) {
			month = month + 12;
		} else if (month > 12) {
			month = month - 12;
		}
		return month;
	}

	/**
	 * 根据position获取日期
	 * 
	 * @param position
	 */
	public int getDate(int position) {
		int temp = 0;
		int month = nowMonth + (position - mAmongPager) % 12;
		if (month <= 0) {
			month = month + 12;
			temp = -1;
		} else if (month > 12) {
			month = month - 12;
			temp = 1;
		}
		int year = nowYear + (position - mAmongPager) / 12 + temp;
		// With nowMonth 3, page 236 gives offset -14, so -14%12 is -2, month 1, and -14/12 is -1
		// with no carry: January of the year before, encoded as year*100+1.
		return year * 100 + month;
	}


	/**
	 * 适配器
	 * 
	 * 
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CalendarCard getItem(int position) {
			// FragmentStatePagerAdapter asks for a new card whenever a page is created again; each
			// card gets its encoded month and its page index.
			return new CalendarCard(getDate(position), position);
		}

		@Override
		public int getCount() {
			// Matches mAmongPager: 250 is the middle of 500 pages.
			return 500;
		}

	}

}
