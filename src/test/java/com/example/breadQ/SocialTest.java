/*
 * Drives the social-security screens under Robolectric. Each test signs in, taps a home tile, and
 * follows each started intent with Support.next, which builds the next screen from the exact
 * intent its caller fired. City choice goes through pickCity: the picker is finished, then answer
 * hands its result back, so the calling screen's onActivityResult runs as it would on a device.
 * Expected texts are read back from Backend's tables where possible, so the assertions follow the
 * data. The last test swaps static Backend.api handlers for failing ones and puts the originals
 * back in finally.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FindWorkCityActivity;
import com.example.mi.ui.SocialMessageActivity;
import com.example.mi.ui.SocialSecurityAlertsActivity;
import com.example.mi.ui.SocialSecurityAlertsInfoActivity;
import com.example.mi.ui.SocialSecurityAvtivity;
import com.example.mi.ui.SocialSecurityContributionsQueryActivity;
import com.example.mi.ui.SocialSecurityMsgActivity;
import com.quametec.constant.Const;

import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Social security: policies by city, the contribution-query links, the news. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/** Taps a home tile (it reports a tap when the finger lifts) and opens the screen it starts. */
	static <T extends Activity> T tile(BreadQActivity main, int id, Class<T> type) {
		// Only an ACTION_UP is dispatched, with zero times and coordinates, straight to the tile's
		// onTouchEvent; no ACTION_DOWN is sent first.
		main.findViewById(id).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// next fails the test unless the last intent started from main targets the given class.
		return next(main, type);
	}

	/** Hands what a screen opened for a result set back to the screen that opened it. */
	static void answer(Activity from, Activity opened) {
		// The opened screen's own intent is passed back as the request, with the code and intent
		// it set through setResult. Robolectric matches it to the startActivityForResult call and
		// runs onActivityResult on from.
		shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
	}

	/** Picks a city in the picker that from started last; null backs out of it. */
	static void pickCity(Activity from, String city) {
		// The picker is built from the intent that from queued last, so the click that opens it
		// must come just before this call.
		FindWorkCityActivity picker = next(from, FindWorkCityActivity.class);
		ListView lv = (ListView) picker.findViewById(R.id.find_work_city_lv);
		// Backing out finishes the picker without clicking any row; the tests then check that the
		// caller keeps its earlier city.
		if (city == null) picker.onBackPressed();
		// For null, the loop condition stops at once. Otherwise every row equal to city is
		// clicked. A city missing from the list clicks nothing and fails the assertion below.
		for (int i = 0; city != null && i < lv.getCount(); i++) {
			if (city.equals(lv.getItemAtPosition(i))) lv.performItemClick(null, i, i);
		}
		// Either path must have finished the picker before its result is handed back.
		assertTrue(picker.isFinishing());
		answer(from, picker);
	}

	/**
	 * Throws ClassCastException if id is not a TextView, and NullPointerException if the view is
	 * absent.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a new row from the adapter with no convertView, so its texts and listeners reflect
	 * the adapter's current data rather than a laid-out child.
	 */
	private static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void aCitysPoliciesOpenTheirInsuranceTypesAndTheirBasesAndRates() {
		SocialSecurityAvtivity ssa = tile(signIn(UNBOUND), R.id.fragment_home_LL03, SocialSecurityAvtivity.class);
		ssa.findViewById(R.id.choose_city).performClick();
		pickCity(ssa, "上海市");
		ListView policies = (ListView) ssa.findViewById(R.id.list);
		// The policies load asynchronously; until keeps running the looper until the list has
		// rows.
		until(() -> policies.getAdapter().getCount() > 0);
		assertEquals("上海市", text(ssa, R.id.city));
		assertEquals("所选城市", text(ssa, R.id.tv1));
		assertEquals(View.VISIBLE, ssa.findViewById(R.id.cut_line2).getVisibility());
		// The Shanghai policy data yields exactly two rows; the first row's name and note are
		// checked below.
		assertEquals(2, policies.getAdapter().getCount());
		View first = row(policies, 0);
		assertEquals("上海市职工社会保险缴费标准", text(first, R.id.name));
		assertEquals("2015年4月起执行", text(first, R.id.note));

		// Clicking the row built by row() must start SocialMessageActivity, titled with the
		// policy's name.
		first.performClick();
		SocialMessageActivity sma = next(ssa, SocialMessageActivity.class);
		assertEquals("上海市职工社会保险缴费标准", text(sma, R.id.title_id));
		ListView types = (ListView) sma.findViewById(R.id.list);
		// The adapter stays null until the reply for the policy's types has been handled.
		until(() -> types.getAdapter() != null);
		assertEquals(2, types.getAdapter().getCount());
		View pension = row(types, 0);
		assertEquals("养老保险", text(pension, R.id.name));
		assertEquals("4279", text(pension, R.id.low));
		assertEquals("1.5%", text(pension, R.id.note));

		// flag "1": the six values without attached insurance
		pension.performClick();
		SocialSecurityMsgActivity six = next(sma, SocialSecurityMsgActivity.class);
		// Expected values come from the first type of policy SB1 in Backend, the one whose row was
		// just clicked.
		JSONObject p = Backend.find("socialPolicies", "id", "SB1").getJSONArray("types").getJSONObject(0);
		assertEquals("养老保险", text(six, R.id.title_id));
		assertEquals(View.VISIBLE, six.findViewById(R.id.scroll2).getVisibility());
		assertEquals(View.GONE, six.findViewById(R.id.scroll1).getVisibility());
		for (String f : new String[] { "cbaseh", "pbaseh", "cbasel", "pbasel", "cperl", "pperl" }) {
			// The second layout's views are named field plus "_s2" and are resolved at runtime
			// with getIdentifier. f is the failure message, so a mismatch names the field.
			assertEquals(f, p.getString(f), text(six, six.getResources().getIdentifier(f + "_s2", "id", "com.example.breadQ")));
		}
		// any other flag: all ten
		row(types, 1).performClick();
		// The second type carries another flag, so scroll1 is shown with ten fields whose ids have
		// no suffix.
		SocialSecurityMsgActivity ten = next(sma, SocialSecurityMsgActivity.class);
		JSONObject m = Backend.find("socialPolicies", "id", "SB1").getJSONArray("types").getJSONObject(1);
		assertEquals(View.VISIBLE, ten.findViewById(R.id.scroll1).getVisibility());
		for (String f : new String[] { "cbaseh", "pbaseh", "cbasel", "pbasel", "cperh", "pperh", "cperl", "pperl", "cofee", "pofee" }) {
			assertEquals(f, m.getString(f), text(ten, ten.getResources().getIdentifier(f, "id", "com.example.breadQ")));
		}
	}

	@Test
	public void aCityWithoutPoliciesShowsTheHeaderAndNoRowsAndBackingOutKeepsIt() {
		SocialSecurityAvtivity ssa = tile(signIn(UNBOUND), R.id.fragment_home_LL03, SocialSecurityAvtivity.class);
		ssa.findViewById(R.id.choose_city).performClick();
		pickCity(ssa, "天津市");
		// With zero rows, a row count cannot signal that the reply arrived, so the test waits for
		// the header to become visible.
		until(() -> ssa.findViewById(R.id.show).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) ssa.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, ssa.findViewById(R.id.cut_line).getVisibility());
		// An empty city shows cut_line and hides cut_line2, which is the reverse of the Shanghai
		// case above.
		assertEquals(View.GONE, ssa.findViewById(R.id.cut_line2).getVisibility());
		ssa.findViewById(R.id.choose_city).performClick();
		// Reopening the picker and backing out must leave the chosen city's label as it was.
		pickCity(ssa, null);
		assertEquals("天津市", text(ssa, R.id.city));
	}

	@Test
	public void aCitysTwoQueryLinksAreCopiedAndOpened() {
		SocialSecurityContributionsQueryActivity q = tile(signIn(UNBOUND), R.id.fragment_home_LL04,
				SocialSecurityContributionsQueryActivity.class);
		// The link block stays hidden until a city has been picked.
		assertEquals(View.GONE, q.findViewById(R.id.social_security_contributions_query_LL).getVisibility());
		q.findViewById(R.id.social_security_contributions_query_Rl).performClick();
		pickCity(q, "北京市");
		until(() -> q.findViewById(R.id.social_security_contributions_query_LL).getVisibility() == View.VISIBLE);
		// The socialLinks row for Beijing supplies both expected urls, urla and urlb.
		JSONObject links = Backend.find("socialLinks", "city", "北京市");
		assertEquals("所选城市", text(q, R.id.social_security_contributions_query_TxtCity));
		assertEquals("北京市", text(q, R.id.social_security_contributions_query_Txt));
		assertEquals(links.getString("urla"), text(q, R.id.social_security_contributions_query_Btn03));
		assertEquals(links.getString("urlb"), text(q, R.id.social_security_contributions_query_Btn06));

		// The clipboard is fetched from q's context, and each copy button must put its url there
		// and show its toast.
		ClipboardManager clip = (ClipboardManager) q.getSystemService(Context.CLIPBOARD_SERVICE);
		q.findViewById(R.id.social_security_contributions_query_Btn02).performClick();
		assertEquals(links.getString("urla"), clip.getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.social_security_contributions_query_Btn05).performClick();
		assertEquals(links.getString("urlb"), clip.getText().toString());
		assertEquals("已成功", ShadowToast.getTextOfLatestToast());

		q.findViewById(R.id.social_security_contributions_query_Btn01).performClick();
		// getNextStartedActivity removes the intent it returns, so the later call sees only the
		// one fired by Btn04.
		Intent open = shadowOf(q).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(links.getString("urla"), open.getDataString());
		q.findViewById(R.id.social_security_contributions_query_Btn04).performClick();
		assertEquals(links.getString("urlb"), shadowOf(q).getNextStartedActivity().getDataString());

		// backing out of the picker keeps the city and its links
		q.findViewById(R.id.social_security_contributions_query_Rl).performClick();
		pickCity(q, null);
		assertEquals("北京市", text(q, R.id.social_security_contributions_query_Txt));
		assertEquals(links.getString("urla"), text(q, R.id.social_security_contributions_query_Btn03));

		// every city of the picker has both links
		ListView cities = (ListView) Robolectric.buildActivity(FindWorkCityActivity.class).setup().get().findViewById(R.id.find_work_city_lv);
		for (int i = 0; i < cities.getCount(); i++) {
			String city = (String) cities.getItemAtPosition(i);
			JSONObject its = Backend.find("socialLinks", "city", city);
			assertNotNull(city, its);
			q.findViewById(R.id.social_security_contributions_query_Rl).performClick();
			pickCity(q, city);
			// Waits for the label to change to this city's urla; if two cities in a row share a
			// urla, the wait ends at once.
			until(() -> its.getString("urla").equals(text(q, R.id.social_security_contributions_query_Btn03)));
			assertEquals(its.getString("urlb"), text(q, R.id.social_security_contributions_query_Btn06));
		}
	}

	@Test
	public void theNewsListShowsEachItemWithItsTagAndOpensItsText() {
		SocialSecurityAlertsActivity news = tile(signIn(UNBOUND), R.id.fragment_home_LL06, SocialSecurityAlertsActivity.class);
		assertEquals("社保快讯", text(news, R.id.title_id));
		ListView lv = (ListView) news.findViewById(R.id.contact_addhy_LV);
		until(() -> lv.getAdapter() != null);
		// Row i must match socialNews entry i, and the counts must be equal.
		assertEquals(Backend.list("socialNews").size(), lv.getAdapter().getCount());
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			JSONObject item = Backend.list("socialNews").getJSONObject(i);
			View row = row(lv, i);
			TextView tag = (TextView) row.findViewById(R.id.social_security_alerts_item_Txt01);
			assertEquals(item.getString("type"), tag.getText().toString());
			assertEquals(item.getString("title"), text(row, R.id.social_security_alerts_item_Txt02));
			assertEquals(item.getString("text"), text(row, R.id.social_security_alerts_item_Txt03));
			// Items typed 社保快讯 get orange_fillet and all others get green_fillet;
			// getCreatedFromResId reports the resource the tag's background came from.
			int bg = "社保快讯".equals(item.getString("type")) ? R.drawable.orange_fillet : R.drawable.green_fillet;
			assertEquals(bg, shadowOf(tag.getBackground()).getCreatedFromResId());
		}
		JSONObject second = Backend.list("socialNews").getJSONObject(1);
		// The click goes to the row's inner layout rather than the row view, and opens the detail
		// for entry 1.
		row(lv, 1).findViewById(R.id.social_security_alerts_item_LL).performClick();
		SocialSecurityAlertsInfoActivity info = next(news, SocialSecurityAlertsInfoActivity.class);
		assertEquals("社保快讯", text(info, R.id.title_id));
		assertEquals(second.getString("title"), text(info, R.id.social_security_alerts_info_TxtTitle));
		assertEquals(second.getString("time"), text(info, R.id.social_security_alerts_info_TxtDate));
		assertEquals(second.getString("person"), text(info, R.id.social_security_alerts_info_TxtAuthor));
		assertEquals(second.getString("text"), text(info, R.id.social_security_alerts_info_TxtContent));
	}

	@Test
	public void aFailedLoadIsReported() {
		BreadQActivity main = signIn(UNBOUND);
		// The real handlers are kept so finally can put them back, because Backend.api is a static
		// map that other tests read.
		Function<Map<String, String>, Object> sb = Backend.api.get(Const.MBQ_SB), kx = Backend.api.get(Const.MBQ_KX);
		// Every call to a swapped endpoint throws instead of answering.
		Function<Map<String, String>, Object> fail = p -> {
			throw new IllegalStateException("down");
		};
		Backend.api.put(Const.MBQ_SB, fail);
		Backend.api.put(Const.MBQ_KX, fail);
		try {
			tile(main, R.id.fragment_home_LL06, SocialSecurityAlertsActivity.class);
			// The alerts screen reports its failed MBQ_KX call as 网络出错.
			until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
			SocialSecurityAvtivity ssa = tile(main, R.id.fragment_home_LL03, SocialSecurityAvtivity.class);
			ssa.findViewById(R.id.choose_city).performClick();
			pickCity(ssa, "上海市");
			// The policy screen reports its failed MBQ_SB call for a picked city as 未获取APP数据.
			until(() -> "未获取APP数据".equals(ShadowToast.getTextOfLatestToast()));
			Backend.api.put(Const.MBQ_KX, p -> ""); // an empty reply is reported too
			tile(main, R.id.fragment_home_LL06, SocialSecurityAlertsActivity.class);
			until(() -> "网络出错".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored even when an assertion fails, so later tests see the working endpoints.
			Backend.api.put(Const.MBQ_SB, sb);
			Backend.api.put(Const.MBQ_KX, kx);
		}
	}
}
