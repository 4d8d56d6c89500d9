/*
 * Robolectric tests that drive the attendance features from the work grid of a signed-in main
 * screen. Each test taps a grid tile and follows to the screen it starts, then reads list rows,
 * calendar cells or detail rows through the private helpers and compares them with records fetched
 * from Backend. The helpers build on each other: rows turns the views that rowViews takes from a
 * list adapter into name-value pairs. month finds the calendar page fragment whose grid index,
 * day, cell and colour then read. A test that sets system properties clears them in a finally
 * block, so later tests start without them.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.AttendanceQueryActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.CalendarCard;
import com.example.mi.ui.SalarySheet;
import com.example.renyunSD.CalendarActivity;
import com.example.renyunSD.CalendarInfoActivity;
import com.example.renyunSD.SalarySheetInfoActivity;
import com.quametec.constant.Const;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Check-in, the attendance calendar, notices, personal data, salary slips and the "7daysinn" attendance. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
	/**
	 * ARGB values compared with the ColorDrawable colour of a day cell's tv1 background. colour()
	 * throws ClassCastException if that background is not a ColorDrawable.
	 */
	private static final int NORMAL = 0xFFD5F4D1, ABNORMAL = 0xFFFFD4B1, BREAK = 0xFFF3F3F3, WHITE = 0xFFFFFFFF;

	/** Taps a tile of the work grid and opens the screen it starts. */
	private static <T extends Activity> T tile(BreadQActivity main, int grid, int pos, Class<T> type) {
		((GridView) main.findViewById(grid)).performItemClick(null, pos, pos);
		return next(main, type);
	}

	/**
	 * A missing id throws NullPointerException and a non-TextView throws ClassCastException, so a
	 * wrong id fails the test instead of reading as empty text.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so title bar ids such as title_id are found as well as
	 * content ids.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The rows of a list screen once its reply has come, headers left out. */
	private static List<View> rowViews(Activity a, int list) {
		ListView lv = (ListView) a.findViewById(list);
		// Before the screen sets an adapter, getAdapter returns null and the loop below would
		// fail.
		until(() -> lv.getAdapter() != null);
		List<View> r = new ArrayList<>();
		// Starting at getHeaderViewsCount skips header rows, which the adapter a ListView returns
		// counts as items. With two headers and five items, getCount is 7 and positions 2..6 are
		// kept. Each row is inflated fresh with a null convertView, so these are not the views on
		// screen.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) r.add(lv.getAdapter().getView(i, null, lv));
		return r;
	}

	/** Name → value rows of a detail screen. */
	private static Map<String, String> rows(Activity a) {
		// LinkedHashMap keeps the screen order of rows. A repeated title keeps only its last
		// value.
		Map<String, String> r = new LinkedHashMap<>();
		for (View v : rowViews(a, R.id.contact_addhy_LV)) r.put(text(v, R.id.salarysheet_info_item_TxtTiele), text(v, R.id.salarysheet_info_item_TxtSal));
		return r;
	}

	private static List<String> labels(List<View> rows) {
		List<String> r = new ArrayList<>();
		for (View v : rows) r.add(text(v, R.id.salarysheet_item_TV));
		return r;
	}

	/** The month yyyyMM's grid, once the stand-in's days are on it. */
	private static GridView month(AttendanceQueryActivity a, int yyyymm) {
		// The pager also holds fragments for neighbouring months, so every fragment is checked and
		// the page is matched by its integer date, year*100+month.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f instanceof CalendarCard && ((CalendarCard) f).getDate() == yyyymm) {
				GridView gv = (GridView) f.getView().findViewById(R.id.gv);
				// Day 1's needTypeText flag shows that day data has reached the grid. Colours read
				// before that would come from a grid without it.
				until(() -> day(gv, 1).needTypeText);
				return gv;
			}
		}
		// A month whose page the pager has not created fails here instead of returning null.
		throw new AssertionError("no page " + yyyymm);
	}

	/** Index of day d of the shown month in the grid. */
	private static int index(GridView gv, int d) {
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			CalendarCard.Day day = (CalendarCard.Day) gv.getAdapter().getItem(i);
			// Only flag 0 is matched, so cells with another flag are skipped even when their date
			// text repeats the same number.
			if (day.flag == 0 && day.date.equals(String.valueOf(d))) return i;
		}
		throw new AssertionError("no day " + d);
	}

	private static CalendarCard.Day day(GridView gv, int d) {
		return (CalendarCard.Day) gv.getAdapter().getItem(index(gv, d));
	}

	private static View cell(GridView gv, int d) {
		// A fresh adapter view, not the one on screen, so a click on it works only through
		// listeners the adapter sets on the view itself.
		return gv.getAdapter().getView(index(gv, d), null, gv);
	}

	private static int colour(View cell) {
		return ((ColorDrawable) cell.findViewById(R.id.tv1).getBackground()).getColor();
	}

	@Test
	public void checkInAndFieldCheckInAreRecordedAndTodaysDetailShowsThem() {
		// nanoTime makes the address unique, so the punches matched by address are only those made
		// in this run, even when Backend already holds older punches.
		String addr = "张江路" + System.nanoTime() + "号";
		// The check-in screen's location comes from these properties. The finally block clears
		// them so that other tests run without a fix.
		System.setProperty("location.city", "上海市");
		System.setProperty("location.addr", addr);
		try {
			BreadQActivity main = signIn(BOUND);
			Checkin c = tile(main, R.id.work_GV, 0, Checkin.class);
			// The shown address proves the location was read before punching, so the field
			// check-in has an address to record.
			until(() -> addr.equals(text(c, R.id.checkin_TxtAddr)));
			c.findViewById(R.id.checkin_BtnIn).performClick();
			until(() -> text(c, R.id.checkin_TxtResult).startsWith("出勤打卡成功"));
			c.findViewById(R.id.checkin_BtnOut).performClick();
			until(() -> text(c, R.id.checkin_TxtResult).startsWith("外勤打卡成功"));
			List<JSONObject> mine = new ArrayList<>();
			String first = null, today = LocalDate.now().toString();
			// One pass does two jobs: it collects this run's punches by address, and it finds the
			// earliest time among E001's punches today, which the day detail must show as 上班. Time
			// strings are compared as text, which follows clock order only for fixed-width times.
			for (Object o : Backend.list("punches")) {
				JSONObject p = (JSONObject) o;
				if (addr.equals(p.getString("addr"))) mine.add(p);
				if (p.getString("empid").equals("E001") && p.getString("date").equals(today) && (first == null || p.getString("time").compareTo(first) < 0)) first = p.getString("time");
			}
			// The punches come back in the order they were made: the in punch first, the field
			// punch second.
			assertEquals(2, mine.size());
			assertEquals("in", mine.get(0).getString("kind"));
			assertEquals("out", mine.get(1).getString("kind"));
			assertEquals(today, mine.get(1).getString("date"));

			AttendanceQueryActivity cal = tile(main, R.id.work_GV, 1, AttendanceQueryActivity.class);
			LocalDate now = LocalDate.now();
			// year*100+month is the key that month() compares with CalendarCard.getDate.
			GridView gv = month(cal, now.getYear() * 100 + now.getMonthValue());
			View cell = cell(gv, now.getDayOfMonth());
			assertEquals(WHITE, colour(cell)); // this month colours only the days before today
			// The cell is clicked even though it is uncoloured: today's detail still opens.
			cell.performClick();
			CalDetail d = next(cal, CalDetail.class);
			Map<String, String> rows = rows(d);
			assertEquals(first, rows.get("上班"));
			// The field row's title joins 外勤 with the punch time, so the time taken from Backend
			// selects exactly this punch's row.
			assertEquals(addr, rows.get("外勤 " + mine.get(1).getString("time")));
		} finally {
			System.clearProperty("location.city");
			System.clearProperty("location.addr");
		}
	}

	@Test
	public void aFieldCheckInWithoutALocationFixIsRefused() {
		Checkin c = tile(signIn(BOUND), R.id.work_GV, 0, Checkin.class);
		// The count is taken before the click, so the equal count below proves the refused field
		// check-in stored nothing.
		int n = Backend.list("punches").size();
		c.findViewById(R.id.checkin_BtnOut).performClick();
		until(() -> "打卡失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(n, Backend.list("punches").size());
		assertEquals("", text(c, R.id.checkin_TxtResult));
	}

	@Test
	public void theCalendarColoursAPastMonthMarksAbnormalDaysAndOpensADay() throws Exception {
		// Clearing PLAIN here limits the assertFalse below to what this screen adds while it loads
		// and opens a day.
		Backend.PLAIN.clear();
		AttendanceQueryActivity a = tile(signIn(BOUND), R.id.work_GV, 1, AttendanceQueryActivity.class);
		// held upright
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
		LocalDate now = LocalDate.now();
		assertEquals(now.getMonthValue() + "月", text(a, R.id.month));
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		// mAmongPager is the index of the current month. Adding the target's year*12+month minus
		// today's moves by that many months; a target three months back gives mAmongPager-3.
		vp.setCurrentItem(AttendanceQueryActivity.mAmongPager + 2026 * 12 + 9 - (now.getYear() * 12 + now.getMonthValue()), false);
		assertEquals("2026年", text(a, R.id.year));
		assertEquals("9月", text(a, R.id.month));
		GridView gv = month(a, 202609);
		assertEquals(NORMAL, colour(cell(gv, 1)));
		assertEquals(ABNORMAL, colour(cell(gv, 8))); // late
		assertEquals(ABNORMAL, colour(cell(gv, 16))); // no second check-in
		assertEquals(ABNORMAL, colour(cell(gv, 22))); // absent
		assertEquals(BREAK, colour(cell(gv, 5))); // Saturday
		assertEquals(NORMAL, colour(cell(gv, 25))); // a holiday on a Friday: not absent, and labelled as rest
		// The holiday's type label must match a Saturday's and differ from that of the weekday
		// before it.
		assertEquals(text(cell(gv, 5), R.id.type), text(cell(gv, 25), R.id.type));
		assertNotEquals(text(cell(gv, 24), R.id.type), text(cell(gv, 25), R.id.type));
		cell(gv, 8).performClick();
		CalDetail d = next(a, CalDetail.class);
		assertEquals("2026-09-08", text(d, R.id.title_id));
		Map<String, String> rows = rows(d);
		assertEquals("09:12", rows.get("上班"));
		assertEquals("迟到", rows.get("考勤"));
		assertFalse(Backend.PLAIN.contains(Const.HRM_VIEWCANB));
		// rebuilt by the system (as after the process was ended), the pages come back as they were
		ActivityController<AttendanceQueryActivity> c = Robolectric.buildActivity(AttendanceQueryActivity.class, a.getIntent()).setup();
		((ViewPager) c.get().findViewById(R.id.vp)).setCurrentItem(vp.getCurrentItem(), false);
		// A second activity is built from the same intent, set to the same page, then recreated
		// from saved state. Day 8 must still be coloured as abnormal, so the rebuilt pages have to
		// load their days again.
		assertEquals(ABNORMAL, colour(cell(month(c.recreate().get(), 202609), 8)));
	}

	@Test
	public void noticesShowTheCompanysNoticesNewestFirst() {
		// Tile 6. The titles are compared in list order, so the newer notice has to come first.
		Notice n = tile(signIn(BOUND), R.id.work_GV, 6, Notice.class);
		List<String> titles = new ArrayList<>();
		for (View v : rowViews(n, R.id.notice_LV)) titles.add(text(v, R.id.notice_item_TxtTitle));
		assertEquals(Arrays.asList("年终全员大会", "国庆节放假通知"), titles);
	}

	@Test
	public void personalDataShowsTheEmployeesRecordInBothKindsOfCompany() {
		// The two company kinds use different activity classes and grids, but the same row ids, so
		// rows() reads both screens.
		Map<String, String> r = rows(tile(signIn(BOUND), R.id.work_GV, 7, com.example.mi.ui.WorkPersonInfoActivity.class));
		assertEquals("张三", r.get("姓名"));
		assertEquals("研发部", r.get("部门"));
		assertEquals("软件工程师", r.get("职位"));
		Map<String, String> s = rows(tile(signIn(SEVEN_DAYS), R.id.sevenDays_work_GV, 1, com.example.renyunSD.WorkPersonInfoActivity.class));
		assertEquals("李四", s.get("姓名"));
		assertEquals("7daysinn", s.get("公司"));
	}

	private static String netPay(SalarySheetInfoActivity info) {
		ListView lv = (ListView) info.findViewById(R.id.contact_addhy_LV);
		// Same wait as in rowViews. Position 0, headers included, is read for the net pay text in
		// salarysheet_info_head_Txt.
		until(() -> lv.getAdapter() != null);
		return text(lv.getAdapter().getView(0, null, lv), R.id.salarysheet_info_head_Txt);
	}

	@Test
	public void salarySlipsListThePeriodsThenASlipWithItsNetPay() {
		// Tile 8. Periods are listed newest first, so the row at index 1 opens the older month.
		SalarySheet s = tile(signIn(BOUND), R.id.work_GV, 8, SalarySheet.class);
		List<View> periods = rowViews(s, R.id.only_listview_LV);
		assertEquals(Arrays.asList("2026年11月", "2026年10月"), labels(periods));
		periods.get(1).performClick();
		SalarySheetInfoActivity info = next(s, SalarySheetInfoActivity.class);
		assertEquals("2026年10月", text(info, R.id.title_id));
		assertEquals("6000.00", rows(info).get("基本工资"));
		assertEquals("5905.00", netPay(info));

		// Cleared again, so the SD_WAGES_PERIOD check covers only the second company's list.
		Backend.PLAIN.clear();
		com.example.renyunSD.SalarySheet sd = tile(signIn(SEVEN_DAYS), R.id.sevenDays_work_GV, 2, com.example.renyunSD.SalarySheet.class);
		periods = rowViews(sd, R.id.contact_addhy_LV);
		assertEquals(Arrays.asList("2026年11月", "2026年10月"), labels(periods));
		assertFalse(Backend.PLAIN.contains(Const.SD_WAGES_PERIOD));
		periods.get(0).performClick();
		info = next(sd, SalarySheetInfoActivity.class);
		assertEquals("2026年11月", text(info, R.id.title_id));
		assertEquals("3720.00", netPay(info));
	}

	@Test
	public void anotherEmployeesSlipShowsNothing() {
		signIn(BOUND);
		// The intent is built by hand with a period id that the signed-in account's list never
		// offered. The screen must show no rows and a net pay of 0.
		Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SalarySheetInfoActivity.class);
		it.putExtra("perid", "P101-202610");
		it.putExtra("date", "2026年10月");
		SalarySheetInfoActivity info = Robolectric.buildActivity(SalarySheetInfoActivity.class, it).setup().get();
		assertTrue(rows(info).isEmpty());
		assertEquals("0", netPay(info));
	}

	@Test
	public void theSevenDaysAttendanceListsItsPeriodsAndCountsOne() {
		// Periods here are half months, newest first.
		CalendarActivity c = tile(signIn(SEVEN_DAYS), R.id.sevenDays_work_GV, 0, CalendarActivity.class);
		List<View> periods = rowViews(c, R.id.contact_addhy_LV);
		assertEquals(Arrays.asList("2026年10月下半月", "2026年10月上半月"), labels(periods));
		periods.get(0).performClick();
		// Cleared after the click and before next, so the SD_CHECK_CONTENT check covers only what
		// happens from opening the detail onward.
		Backend.PLAIN.clear();
		CalendarInfoActivity info = next(c, CalendarInfoActivity.class);
		assertEquals("2026年10月下半月", text(info, R.id.title_id));
		Map<String, String> r = rows(info);
		assertFalse(Backend.PLAIN.contains(Const.SD_CHECK_CONTENT));
		// Days due minus days present gives the one absence: 11 - 10 = 1.
		assertEquals("11", r.get("应出勤天数"));
		assertEquals("10", r.get("实出勤天数"));
		assertEquals("1", r.get("旷工次数"));
		assertEquals("1", r.get("缺卡次数"));
		assertEquals("0", r.get("迟到次数"));
	}
}
