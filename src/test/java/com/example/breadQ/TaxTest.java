/*
 * Drives the tax calculator screen (TaxCountActivity) under Robolectric and checks the figures it
 * shows. Each test first sets the shared field tax, either by building the activity directly or by
 * opening it from the home tile after signIn. The helpers then act on that activity. tap opens a
 * row's sub-screen, type and choose fill that screen and press sure, and SocialTest.answer carries
 * the result back. drag moves a bar and releases it. shows reads the four result texts, so every
 * assertion depends on which activity tax holds at that moment.
 */
package com.example.breadQ;

import static com.example.breadQ.SocialTest.answer;
import static com.example.breadQ.SocialTest.text;
import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.example.mi.ui.ChangerSeekbarValueActivity;
import com.example.mi.ui.ChooseNationActivity;
import com.example.mi.ui.IncomeTypeActivity;
import com.example.mi.ui.PersonalSecurityActivity;
import com.example.mi.ui.TaxCountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The tax calculator: monthly pay and year-end bonus, the brackets, the ranges and the amount screens. */
@RunWith(RobolectricTestRunner.class)
public class TaxTest {
	/**
	 * The activity under test, which every helper reads. Each test must set it before calling any
	 * helper. shows has a parameter with the same name, so it reaches this field as this.tax.
	 */
	private TaxCountActivity tax;

	/** The screen as the home tile opens it (an Intent with no extras). */
	private void open() {
		Backend.start();
		tax = Robolectric.buildActivity(TaxCountActivity.class).setup().get();
	}

	private <T extends Activity> T tap(int row, Class<T> type) {
		tax.findViewById(row).performClick();
		// Clicking a row is expected to start a screen of the given type; Support.next looks it up
		// from tax and returns it as that type.
		return next(tax, type);
	}

	/** Types an amount on the screen a row opens and confirms it. */
	private void type(int row, String amount) {
		// Only the social-security row (ll3) opens PersonalSecurityActivity; every other amount
		// row opens the shared ChangerSeekbarValueActivity.
		Class<? extends Activity> type = row == R.id.ll3 ? PersonalSecurityActivity.class : ChangerSeekbarValueActivity.class;
		Activity screen = tap(row, type);
		((EditText) screen.findViewById(R.id.money_et)).setText(amount);
		screen.findViewById(R.id.sure).performClick();
		answer(tax, screen);
	}

	/** Picks the first or second option of the income-type or nationality screen. */
	private void choose(int row, int option) {
		// ll1 is the income-type row; any other row passed here is treated as the nationality row.
		Class<? extends Activity> type = row == R.id.ll1 ? IncomeTypeActivity.class : ChooseNationActivity.class;
		Activity screen = tap(row, type);
		((RadioGroup) screen.findViewById(R.id.RG)).check(option);
		screen.findViewById(R.id.sure).performClick();
		answer(tax, screen);
	}

	/** Drags a bar to a step and lets go there. */
	private void drag(int bar, int progress) {
		SeekBar s = (SeekBar) tax.findViewById(bar);
		s.setProgress(progress);
		// setProgress alone never calls onStopTrackingTouch, so the release is invoked by hand.
		// That runs the logic tied to letting go, such as widening the bar's range.
		tax.onStopTrackingTouch(s);
	}

	/** The tax, take-home amount, tax share and take-home share the screen shows. */
	private void shows(String tax, String takeHome, String taxShare, String takeHomeShare) {
		assertEquals("tax", tax, text(this.tax, R.id.meter2_tv3));
		assertEquals("take-home", takeHome, text(this.tax, R.id.meter1_tv3));
		assertEquals("tax %", taxShare, text(this.tax, R.id.meter2_tv1));
		assertEquals("take-home %", takeHomeShare, text(this.tax, R.id.meter1_tv1));
	}

	private int visibility(int id) {
		return tax.findViewById(id).getVisibility();
	}

	@Test
	public void monthlyPayFollowsTheIncomeTheSocialSecurityAndTheNationality() {
		tax = SocialTest.tile(signIn(UNBOUND), R.id.fragment_home_LL05, TaxCountActivity.class);
		assertEquals("个税计算", text(tax, R.id.title_id));
		// At the default 20k range a step is worth 20, so 500 gives 10000. With no social
		// security, 10000 − 3500 = 6500 falls in the 20% bracket: 1300 − 555 = 745. Shares 7.45
		// and 92.55 round separately, to 7 and 93.
		drag(R.id.seek1, 500);
		assertEquals("10000.0", text(tax, R.id.ll4_tv1));
		shows("745.0", "9255.0", "7", "93");

		PersonalSecurityActivity ss = tap(R.id.ll3, PersonalSecurityActivity.class);
		assertEquals("0", ((EditText) ss.findViewById(R.id.money_et)).getText().toString());
		((EditText) ss.findViewById(R.id.money_et)).setText("1234.56");
		ss.findViewById(R.id.sure).performClick();
		answer(tax, ss);
		assertEquals("1234.56", text(tax, R.id.ll3_tv1));
		// 10000 − 1234.56 − 3500 = 5265.44 taxable, and 20% − 555 gives 498.088, shown as 498.1.
		// Both shares are of the gross income, so 5 + 83 leaves out the social security.
		shows("498.1", "8267.34", "5", "83");

		choose(R.id.ll2, R.id.RBtn_02);
		assertEquals("外籍人士", text(tax, R.id.ll2_tv1));
		shows("291.5", "8473.939", "3", "85");

		type(R.id.ll4_ll, "12000");
		assertEquals("12000.0", text(tax, R.id.ll4_tv1));
		assertEquals(600, ((SeekBar) tax.findViewById(R.id.seek1)).getProgress());
		// The foreign threshold of 4800 still holds. 12000 − 1234.56 − 4800 = 5965.44, and 20% −
		// 555 gives 638.088. The typed 12000 also moves the bar to 12000 / 20 = 600.
		shows("638.1", "10127.34", "5", "84");
	}

	@Test
	public void aYearEndBonusIsTaxedWithTheMonthIncome() {
		tax = SocialTest.tile(signIn(UNBOUND), R.id.fragment_home_LL05, TaxCountActivity.class);
		choose(R.id.ll1, R.id.RBtn_02);
		assertEquals("年终奖", text(tax, R.id.ll1_tv1));
		assertEquals(View.GONE, visibility(R.id.ll4));
		assertEquals(View.GONE, visibility(R.id.ll3));
		assertEquals(View.VISIBLE, visibility(R.id.ll5));
		assertEquals(View.VISIBLE, visibility(R.id.ll6));
		drag(R.id.seek2, 950);
		assertEquals("40k", text(tax, R.id.rl2_tv1));
		type(R.id.ll5_ll, "24000");
		type(R.id.ll6_ll, "5000");
		assertEquals("24000.0", text(tax, R.id.ll5_tv1));
		assertEquals("5000.0", text(tax, R.id.ll6_tv1));
		// The month income 5000 is at least the 3500 threshold, so only the bonus counts. 24000 /
		// 12 = 2000 picks 10%, and 2400 − 105 = 2295.
		shows("2295.0", "21705.0", "9", "90");
		drag(R.id.seek3, 150);
		assertEquals("3000.0", text(tax, R.id.ll6_tv1));
		// A month income of 3000 is 500 short of the threshold. That shortfall comes off the
		// bonus: 23500 / 12 ≈ 1958 stays at 10%, giving 2350 − 105 = 2245.
		shows("2245.0", "21755.0", "9", "91");
	}

	@Test
	public void monthlyTaxFollowsTheSevenBracketsAndItsSharesRoundTheirOwnWay() {
		open();
		// Each release at 950 doubles the range, 20k → 40k → 80k → 160k. The doubled bar sits at
		// 475, so setting 950 again is a real move.
		for (int i = 0; i < 3; i++) {
			drag(R.id.seek1, 950);
		}
		assertEquals("160k", text(tax, R.id.rl_tv1));
		// With no social security, income above 3500 is taxed by bracket. For example, 43500
		// leaves 40000 taxable at 30% − 2755 = 9245. Its shares 21.25 and 78.75 round to 21 and
		// 79.
		String[][] cases = { // income, tax, take-home, tax %, take-home %
				{ "3500", "0.0", "3500.0", "0", "100" },
				{ "3600", "3.0", "3597.0", "0", "100" },
				{ "4500", "30.0", "4470.0", "1", "99" },
				{ "6500", "195.0", "6305.0", "3", "97" },
				{ "9500", "645.0", "8855.0", "7", "93" },
				{ "10000", "745.0", "9255.0", "7", "93" },
				{ "20000", "3120.0", "16880.0", "16", "84" },
				{ "23500", "3995.0", "19505.0", "17", "83" },
				{ "43500", "9245.0", "34255.0", "21", "79" },
				{ "63500", "15495.0", "48005.0", "24", "76" },
				{ "93500", "26995.0", "66505.0", "29", "71" } };
		for (String[] c : cases) {
			type(R.id.ll4_ll, c[0]);
			shows(c[1], c[2], c[3], c[4]);
		}
	}

	@Test
	public void releasingABarNearItsEndDoublesItsRangeAndTypedAmountsStayInside() {
		open();
		// Letting go at 900 keeps the 20k range, so the doubling needs a release beyond that step.
		drag(R.id.seek1, 900);
		assertEquals("20k", text(tax, R.id.rl_tv1));
		drag(R.id.seek1, 950);
		assertEquals("40k", text(tax, R.id.rl_tv1));
		// The amount is kept while the range doubles: 950 × 20 = 19000, which is 475 steps of 40.
		assertEquals(475, ((SeekBar) tax.findViewById(R.id.seek1)).getProgress());
		assertEquals("19000.0", text(tax, R.id.ll4_tv1));
		type(R.id.ll4_ll, "50000");
		// A typed amount above the range is held to its top, 40000, with the bar at its last step,
		// 1000.
		assertEquals("40000.0", text(tax, R.id.ll4_tv1));
		assertEquals(1000, ((SeekBar) tax.findViewById(R.id.seek1)).getProgress());
		// 40000 − 3500 = 36500 passes 35000, so the 30% bracket applies: 10950 − 2755 = 8195.
		shows("8195.0", "31805.0", "20", "80");
	}

	@Test
	public void theBonusBracketIsPickedOnATwelfthAndAShortMonthTakesItsShortfallOff() {
		open();
		choose(R.id.ll1, R.id.RBtn_02);
		type(R.id.ll6_ll, "5000");
		type(R.id.ll5_ll, "18000");
		// The bracket is chosen on a twelfth of the bonus. 18000 / 12 = 1500 still gets 3%, so
		// 540. At 18001 the twelfth passes 1500 and 10% − 105 applies to the whole bonus, giving
		// 1695.1.
		shows("540.0", "17460.0", "3", "97");
		type(R.id.ll5_ll, "18001");
		shows("1695.1", "16305.9", "9", "91");
		drag(R.id.seek2, 950);
		type(R.id.ll5_ll, "24000");
		type(R.id.ll6_ll, "4000");
		shows("2295.0", "21705.0", "9", "90");
		choose(R.id.ll2, R.id.RBtn_02);
		// With the foreign threshold of 4800, a month income of 4000 is 800 short. 23200 / 12
		// stays at 10%, so 2320 − 105 = 2215.
		shows("2215.0", "21785.0", "9", "91");
	}

	@Test
	public void switchingTheIncomeTypeOrZeroIncomeClearsTheResultsAndTheSameTypeKeepsThem() {
		open();
		type(R.id.ll3, "500");
		drag(R.id.seek1, 500);
		// 10000 − 500 − 3500 = 6000 gives 645, and the take-home also loses the 500. Shares 6.45
		// and 88.55 round to 6 and 89.
		shows("645.0", "8855.0", "6", "89");
		choose(R.id.ll1, R.id.RBtn_01);
		shows("645.0", "8855.0", "6", "89");
		choose(R.id.ll1, R.id.RBtn_02);
		assertEquals("0", text(tax, R.id.ll4_tv1));
		shows("0.0", "0.0", "0", "0");
		choose(R.id.ll1, R.id.RBtn_01);
		// no income with social security set: nothing to share out
		drag(R.id.seek1, 100);
		// Zero income must show zeros rather than shares computed from a zero base.
		drag(R.id.seek1, 0);
		shows("0.0", "0.0", "0", "0");
	}

	@Test
	public void theAmountScreensRefuseBlankAndManyDotsAndTrimTheRest() {
		open();
		ChangerSeekbarValueActivity csv = tap(R.id.ll4_ll, ChangerSeekbarValueActivity.class);
		assertEquals("税前收入", text(csv, R.id.title_id));
		EditText money = (EditText) csv.findViewById(R.id.money_et);
		assertEquals("0", money.getText().toString());
		// Several dots, a lone dot and blanks are all refused. The screen stays open and exactly
		// one more toast appears for each.
		for (String bad : new String[] { "1.2.3", ".", "   " }) {
			money.setText(bad);
			int toasts = ShadowToast.shownToastCount();
			csv.findViewById(R.id.sure).performClick();
			assertFalse(bad, csv.isFinishing());
			assertEquals(bad, toasts + 1, ShadowToast.shownToastCount());
		}
		csv.findViewById(R.id.del_ll).performClick();
		assertEquals("", money.getText().toString());
		// Surrounding spaces are trimmed off an accepted amount.
		money.setText(" 1234.5 ");
		csv.findViewById(R.id.sure).performClick();
		answer(tax, csv);
		assertEquals("1234.5", text(tax, R.id.ll4_tv1));

		PersonalSecurityActivity ss = tap(R.id.ll3, PersonalSecurityActivity.class);
		// The social-security screen refuses the same inputs, with its own toast text.
		for (String bad : new String[] { " ", "." }) {
			((EditText) ss.findViewById(R.id.money_et)).setText(bad);
			ss.findViewById(R.id.sure).performClick();
			assertFalse(bad, ss.isFinishing());
			assertEquals("请输入个人社保费用", ShadowToast.getTextOfLatestToast());
		}
	}
}
