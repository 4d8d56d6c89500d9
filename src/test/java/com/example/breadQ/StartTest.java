/*
 * Checks the app's start through Support.signIn. It covers what sign-in stores in Pref, how the
 * main screen's four tabs follow buttons and swipes, which work page each account gets, the home
 * carousel's paging and links, the version check and the double back. Tests that change the static
 * Backend.data or Backend.api restore them in finally.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FragmentWorkLogin;
import com.example.mi.ui.Fragment_Work;
import com.example.mi.ui.Fragment_WorkSevenDays;
import com.quametec.constant.Const;
import com.quametec.tools.Pref;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The start: sign-in, the four tabs, the home carousel, the update check and leaving. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Asks the adapter for page i instead of reading the pager's children. The cast fails if
	 * main_VP holds another adapter type.
	 */
	private static Fragment page(BreadQActivity main, int i) {
		ViewPager vp = (ViewPager) main.findViewById(R.id.main_VP);
		return ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i);
	}

	@Test
	public void signInWritesTheAccountAndOpensTheWorkTab() {
		// The bound account must store its four ids in Pref and land on tab 1, with the
		// twelve-tile work grid.
		BreadQActivity main = signIn(BOUND);
		assertEquals("1001", Pref.getString(main, "STFID", null));
		assertEquals("E001", Pref.getString(main, "HRMEMPID", null));
		assertEquals("C001", Pref.getString(main, "HRMCOMP", null));
		assertEquals("1", Pref.getString(main, "HRMCHECK", null));
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_VP)).getCurrentItem());
		assertTrue(page(main, 1) instanceof Fragment_Work);
		GridView grid = (GridView) main.findViewById(R.id.work_GV);
		assertEquals(12, grid.getAdapter().getCount());
	}

	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() {
		Login wrong = login(BOUND, "000000");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused sign-in leaves the Login screen open.
		assertFalse(wrong.isFinishing());
		// Empty fields are refused straight away, so the toast is read right after the click
		// without waiting on the looper.
		login("", "123456");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		login(BOUND, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tabsFollowTheButtonsAndTheSwipes() {
		BreadQActivity main = signIn(UNBOUND);
		ViewPager vp = (ViewPager) main.findViewById(R.id.main_VP);
		RadioGroup rg = (RadioGroup) main.findViewById(R.id.main_RG);
		assertEquals(0, vp.getCurrentItem());
		// An unbound account starts on tab 0 and gets FragmentWorkLogin as tab 1.
		assertTrue(page(main, 1) instanceof FragmentWorkLogin);
		int[] buttons = { R.id.main_RBtn_01, R.id.main_RBtn_03, R.id.main_RBtn_04, R.id.main_RBtn_05 };
		// The buttons are clicked from last to first so that each click changes the page;
		// buttons[i] belongs to pager index i.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(i, vp.getCurrentItem());
		}
		// Setting the page directly must move the radio check too, so tabs and buttons stay linked
		// both ways.
		vp.setCurrentItem(2);
		assertEquals(R.id.main_RBtn_04, rg.getCheckedRadioButtonId());
	}

	@Test
	public void theSevenDaysCompanyGetsItsThreeTiles() {
		BreadQActivity main = signIn(SEVEN_DAYS);
		assertTrue(page(main, 1) instanceof Fragment_WorkSevenDays);
		assertEquals(3, ((GridView) main.findViewById(R.id.sevenDays_work_GV)).getAdapter().getCount());
	}

	@Test
	public void theCarouselShowsTheAdsAdvancesAndOpensALink() {
		BreadQActivity main = signIn(UNBOUND);
		ViewPager ads = (ViewPager) main.findViewById(R.id.viewPager);
		until(() -> ads.getAdapter() != null);
		// The pager count is the three ads plus 2, and only three indicator dots show, with
		// dou_zi_4 hidden.
		assertEquals(3 + 2, ads.getAdapter().getCount());
		assertEquals(View.GONE, main.findViewById(R.id.dou_zi_4).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.dou_zi_3).getVisibility());
		// Waits for the carousel to advance by itself to item 2, with the matching dot checked.
		until(() -> ads.getCurrentItem() == 2);
		assertEquals(R.id.dou_zi_2, ((RadioGroup) main.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
		Fragment second = ((FragmentStatePagerAdapter) ads.getAdapter()).getItem(2);
		second.getView().findViewById(R.id.img).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.cloud.example/jobs", open.getDataString());
		Fragment third = ((FragmentStatePagerAdapter) ads.getAdapter()).getItem(3);
		third.getView().findViewById(R.id.img).performClick();
		// The ad at index 3 opens nothing when clicked.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// After the activity is destroyed, 3500 ms of looper time must not advance the carousel.
		int shown = ads.getCurrentItem();
		idle(3500);
		assertEquals(shown, ads.getCurrentItem());
		// put returns the previous ads so finally can restore them; with an empty list no adapter
		// is ever set.
		Object all = Backend.data.put("ads", new JSONArray());
		try {
			ViewPager none = (ViewPager) signIn(UNBOUND).findViewById(R.id.viewPager);
			idle(1000);
			assertNull(none.getAdapter());
		} finally {
			Backend.data.put("ads", all);
		}
	}

	@Test
	public void aNewerVersionOffersTheUpdateAndTheSameVersionShowsNothing() {
		AtomicBoolean asked = new AtomicBoolean();
		Backend.start();
		Function<Map<String, String>, Object> ver = Backend.api.get(Const.MBQ_VER);
		// Wraps the version handler so the test can tell when the check has actually been made.
		Backend.api.put(Const.MBQ_VER, p -> {
			asked.set(true);
			return ver.apply(p);
		});
		try {
			signIn(BOUND);
			until(asked::get);
			// After the check, a further 500 ms gives any dialog time to appear; with the stored
			// version 1.0.1 none may.
			idle(500);
			assertNull(ShadowDialog.getLatestDialog());
			// Raising the server version to 1.1 must show a dialog with an ok button on the next
			// sign-in.
			Backend.data.getJSONObject("version").put("ver", "1.1");
			signIn(BOUND);
			until(() -> ShadowDialog.getLatestDialog() != null);
			Dialog update = ShadowDialog.getLatestDialog();
			assertTrue(update.isShowing());
			assertNotNull(update.findViewById(R.id.ok));
		} finally {
			// Resets to the literal 1.0.1 rather than a saved copy, so later tests see that
			// version.
			Backend.data.getJSONObject("version").put("ver", "1.0.1");
			Backend.api.put(Const.MBQ_VER, ver);
		}
	}

	@Test
	public void backTwiceLeavesTheMainScreen() {
		BreadQActivity main = signIn(BOUND);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only shows a toast; the second, sent right away, finishes the main
		// screen.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
