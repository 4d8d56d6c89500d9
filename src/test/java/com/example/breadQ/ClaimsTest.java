/*
 * Drives the expense-claim screens under Robolectric against the in-process Backend, checking both
 * what the rows show and what Backend stores. Helpers seed state by calling Backend endpoints
 * directly: entries with entry, claims with claim, and approval or rejection with decide. Each
 * test then opens BXDActivity through the work grid as the bound account and taps, types and picks
 * dates as a user would. Loads answer asynchronously, so every list lookup goes through row, which
 * polls with until until the adapter holds the wanted item. A child screen's result is handed back
 * with returnTo before the host's list is read again.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.*;
import com.quametec.constant.Const;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Expense claims (报销单, the work grid's tile 2): entries, claims, a claim's detail, a rejected claim reworked. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

	/** Calls an endpoint of the stand-in directly (to set up state). */
	static Object call(String path, String... kv) {
		// Backend is started before its api map is read, because a test may seed data before any
		// screen has run.
		Backend.start();
		Map<String, String> p = new HashMap<>();
		// kv is read as alternating key and value, so ("pkvl", "7", "opinion", "x") becomes
		// {pkvl=7, opinion=x}; an odd count throws on the final key.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// Takes the same Backend.class monitor that the letter helpers in ContactsTest hold, so a
		// direct call does not interleave with them.
		synchronized (Backend.class) {
			// Map.get returns null for a path with no handler, so a mistyped constant fails here
			// with a NullPointerException.
			return Backend.api.get(path).apply(p);
		}
	}

	/**
	 * Returns the most recently appended record of the named Backend list; on an empty list the
	 * index is -1 and getJSONObject throws.
	 */
	static JSONObject last(String name) {
		JSONArray a = Backend.list(name);
		return a.getJSONObject(a.size() - 1);
	}

	/** A new unsubmitted entry of the bound account (STFID 1001); its id. */
	static String entry(String pay) {
		// Seeds the entry through the same endpoint the write screen uses, in the long date form
		// that screen displays; the entry list shows it in a short form, which the first test
		// checks.
		call(Const.MBQ_BXD, "compCode", "BREAD", "stfid", "1001", "time", "2024年03月05日 星期二", "type", "交通费", "addr", "机场", "pay", pay, "note", "");
		// Relies on the endpoint appending to bxdEntries, so the last element is the entry just
		// made.
		return last("bxdEntries").getString("id");
	}

	/** A new claim of employee E001 with one line per amount; the claim. */
	static JSONObject claim(String... pays) {
		// Each amount becomes one line, dated by its position: the first line is day 01 and the
		// second is day 02, so the last line's day is the claim's end time in the detail test.
		JSONArray lines = new JSONArray();
		for (int i = 0; i < pays.length; i++)
			lines.add(new JSONObject(Map.of("time", "2024-03-0" + (i + 1), "type", "餐饮费", "addr", "A", "pay", pays[i], "note", "")));
		// The whole line array travels as one JSON string in the list parameter.
		call(Const.MBQ_BXD_SUBMIT, "compid", "C001", "stfid", "E001", "list", lines.toJSONString());
		return last("bxdBills");
	}

	/** The position of the first row whose item passes the test, waiting for the list to show it. */
	@SuppressWarnings("unchecked")
	static <T> int row(ListView lv, Class<T> type, Predicate<T> test) {
		// A one-element array lets the lambda hand the found index out, since a captured local
		// must be effectively final.
		int[] at = { -1 };
		// until keeps rescanning, so an adapter that is replaced or refilled by a late load is
		// still seen.
		until(() -> {
			// The adapter is checked for null on every pass because the list has none until its
			// first load answers.
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (type.isInstance(lv.getAdapter().getItem(i)) && test.test((T) lv.getAdapter().getItem(i))) {
					at[0] = i;
					return true;
				}
			return false;
		});
		return at[0];
	}

	static View view(ListView lv, int i) {
		// Builds a fresh row view with no convertView, so it is not one of the list's on-screen
		// children; its listeners work, but tick state on screen is checked through shownBox
		// instead.
		return lv.getAdapter().getView(i, null, lv);
	}

	static View find(Object in, int id) {
		// Works on both screens and row views; any other object throws ClassCastException.
		return in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
	}

	static String text(Object in, int id) {
		return ((TextView) find(in, id)).getText().toString();
	}

	static void click(Object in, int id) {
		find(in, id).performClick();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String toast() {
		// Only the latest toast can be read, so tests assert right after the action that should
		// raise it.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the child screen to finish and hands its result to the screen that started it. */
	static void returnTo(Activity host, Activity child) {
		// The child can finish only after its asynchronous save answers, so its result code is
		// read once it is finishing.
		until(child::isFinishing);
		// Robolectric does not deliver results by itself; receiveResult matches the child's intent
		// to the host's pending request and calls its onActivityResult.
		shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Picks a date in the latest date picker. */
	static void pickDate(int y, int m, int d) {
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so pickDate(2024, 3, 5) sets month index 2.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the posted work lets the screen write the chosen date into its text before the
		// test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens 报销单 from the work grid as the bound employee. */
	static BXDActivity open() {
		BreadQActivity main = signIn(BOUND);
		((GridView) main.findViewById(R.id.work_GV)).performItemClick(null, 2, 2);
		return next(main, BXDActivity.class);
	}

	static ListView list(Object in, int id) {
		return (ListView) find(in, id);
	}

	static int entryRow(ListView lv, String id) {
		// Entries are matched by Backend id and claim lines by amount, so the tests give each line
		// of a claim a distinct amount.
		return row(lv, Fragment_BXD_NoSubmit.Item.class, i -> id.equals(i.id));
	}

	static int lineRow(ListView lv, String pay) {
		return row(lv, Fragment_BXD_info_approve_note_info.Item.class, i -> pay.equals(i.pay));
	}

	@Test
	public void openShowsTheEntriesAndTheClaimsOneTabEach() {
		// The claim's two amounts, 30 and 8, show as a 38.0元 total, formatted with one decimal
		// place, while the entry keeps its stored text 12.5.
		String id = entry("12.5");
		String pkvl = claim("30", "8").getString("pkvl");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		View e = view(entries, entryRow(entries, id));
		assertEquals("2024-03-05", text(e, R.id.fragment_bxd_no_submit_item_TxtDate));
		assertEquals("12.5元", text(e, R.id.fragment_bxd_no_submit_item_TxtMoney));
		click(bxd, R.id.tab_RBtn02);
		ListView claims = list(bxd, R.id.fragment_bxd_list_LV);
		View c = view(claims, row(claims, Fragment_BXD_List.Item.class, i -> pkvl.equals(i.pkvl)));
		assertEquals("审批中", text(c, R.id.fragment_bxd_list_item_TxtPass));
		assertEquals("38.0元", text(c, R.id.fragment_bxd_list_item_TxtPay));
	}

	@Test
	public void recordingAnExpenseNeedsAnAmountAndForOtherANote() {
		BXDActivity bxd = open();
		click(bxd, R.id.fragment_bxd_no_submit_LL);
		WriteBXDActivity w = next(bxd, WriteBXDActivity.class);
		click(w, R.id.write_bxd_LL_date);
		pickDate(2024, 3, 5);
		assertEquals("2024年03月05日 星期二", text(w, R.id.write_bxd_Txt_date));
		click(w, R.id.write_bxd_LL_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		assertEquals("其他", text(w, R.id.write_bxd_Txt_type));
		click(w, R.id.write_bxd_BtnSave);
		assertEquals("请填写金额", toast());
		type(w, R.id.write_bxd_ET_money, "66.6");
		click(w, R.id.write_bxd_BtnSave);
		assertEquals("请填写说明", toast());
		type(w, R.id.write_bxd_ET_note, "资料打印");
		click(w, R.id.write_bxd_BtnSave);
		// The new entry is found through Backend's last record, and the reloaded list must show
		// the chosen type and amount.
		returnTo(bxd, w);
		JSONObject saved = last("bxdEntries");
		assertEquals("资料打印", saved.getString("note"));
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		View e = view(entries, entryRow(entries, saved.getString("id")));
		assertEquals("其他", text(e, R.id.fragment_bxd_no_submit_item_TxtType));
		assertEquals("66.6元", text(e, R.id.fragment_bxd_no_submit_item_TxtMoney));
	}

	@Test
	public void editingAnEntrySavesItAndTheListShowsIt() {
		String id = entry("20");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		// The click goes to the row's inner LL area, the part that opens the edit screen.
		view(entries, entryRow(entries, id))
				.findViewById(R.id.fragment_bxd_no_submit_item_LL).performClick();
		UpdataBXDActivity u = next(bxd, UpdataBXDActivity.class);
		assertEquals("20", text(u, R.id.write_bxd_ET_money));
		type(u, R.id.write_bxd_ET_money, "25");
		click(u, R.id.write_bxd_BtnSave);
		returnTo(bxd, u);
		// Backend is checked first; the following row call then waits for the reloaded list to
		// show the new amount.
		assertEquals("25", Backend.find("bxdEntries", "id", id).getString("pay"));
		row(entries, Fragment_BXD_NoSubmit.Item.class, i -> id.equals(i.id) && "25".equals(i.pay));
	}

	@Test
	public void aLongPressDeletesAnEntryOnlyWhenConfirmed() {
		String id = entry("9");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		int at = entryRow(entries, id);
		int before = entries.getAdapter().getCount();
		// press holds the row through real touch events for a second, so the long-press timeout
		// fires; after cancel the entry stays and the released touch must not have opened the edit
		// screen.
		press(entries, at, R.id.fragment_bxd_no_submit_item_LL);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_cancel).performClick();
		assertNotNull(Backend.find("bxdEntries", "id", id));
		assertNull(shadowOf(bxd).getNextStartedActivity()); // the press opened no edit screen
		// The second attempt fires the long click directly and confirms.
		view(entries, at).findViewById(R.id.fragment_bxd_no_submit_item_LL).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		// The delete answers asynchronously, so the test waits for its toast before checking
		// Backend and the count.
		until(() -> "删除成功".equals(toast()));
		assertNull(Backend.find("bxdEntries", "id", id));
		assertEquals(before - 1, entries.getAdapter().getCount());
	}

	/** Ticks the entries with these ids and taps 提交. */
	static void submit(BXDActivity bxd, String... ids) {
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		for (String id : ids)
			view(entries, entryRow(entries, id))
					.findViewById(R.id.fragment_bxd_no_submit_item_CB).performClick();
		click(bxd, R.id.fragment_bxd_no_submit_Btn);
	}

	@Test
	public void submittingTheTickedEntriesMakesOneClaimUnderApproval() {
		String a = entry("10"), b = entry("15.5"), c = entry("3");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		// Waiting until the last seeded entry is listed makes the count include all three, so n is
		// the count once a and b have gone.
		entryRow(entries, c);
		int n = entries.getAdapter().getCount() - 2;
		// Submitting with nothing ticked is refused with a toast and must create no claim.
		submit(bxd);
		assertEquals("请至少选择一项", toast());
		int claims = Backend.list("bxdBills").size();
		submit(bxd, a, b);
		// b disappearing from Backend marks the end of the submit, after which the new claim is
		// the last bill.
		until(() -> Backend.find("bxdEntries", "id", b) == null);
		assertEquals(claims + 1, Backend.list("bxdBills").size());
		JSONObject bill = last("bxdBills");
		// The claim total is the sum of the ticked entries: 10 + 15.5 = 25.5.
		assertEquals("25.5", bill.getString("pay"));
		assertEquals(2, bill.getJSONArray("lines").size());
		// The list drops both submitted rows, while c is still listed and a must appear in no row.
		until(() -> entries.getAdapter().getCount() == n);
		entryRow(entries, c);
		for (int i = 0; i < entries.getAdapter().getCount(); i++)
			assertNotEquals(a, ((Fragment_BXD_NoSubmit.Item) entries.getAdapter().getItem(i)).id);
		click(bxd, R.id.tab_RBtn02);
		ListView list = list(bxd, R.id.fragment_bxd_list_LV);
		View v = view(list, row(list, Fragment_BXD_List.Item.class, i -> bill.getString("pkvl").equals(i.pkvl)));
		assertEquals("审批中", text(v, R.id.fragment_bxd_list_item_TxtPass));
	}

	@Test
	public void aSecondSubmitSendsOnlyTheEntriesTickedSince() {
		// After a's submit, a second submit of b alone must produce a one-line claim, so no tick
		// of a may linger.
		String a = entry("11"), b = entry("12");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		entryRow(entries, b);
		// n is the count after a alone leaves the list.
		int n = entries.getAdapter().getCount() - 1;
		submit(bxd, a);
		until(() -> entries.getAdapter().getCount() == n);
		int claims = Backend.list("bxdBills").size();
		submit(bxd, b);
		until(() -> Backend.list("bxdBills").size() == claims + 1 && Backend.find("bxdEntries", "id", b) == null);
		JSONArray lines = last("bxdBills").getJSONArray("lines");
		assertEquals(1, lines.size());
		assertEquals("12", lines.getJSONObject(0).getString("pay"));
	}

	/** The box of the row shown at position i on the screen. */
	static CheckBox shownBox(ListView lv, int i) {
		// setSelection scrolls row i into view; until then waits for layout to place it between
		// the first and last visible positions.
		lv.setSelection(i);
		until(() -> lv.getChildCount() > 0 && lv.getFirstVisiblePosition() <= i && i <= lv.getLastVisiblePosition());
		// getChildAt counts on-screen rows, so with the first visible position at 3, row 5 is
		// child 2.
		return (CheckBox) lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.fragment_bxd_no_submit_item_CB);
	}

	static void assertNoRowTicked(ListView lv) {
		// Only the children on screen are checked, since those are the recycled views that could
		// still show a stale tick.
		for (int i = 0; i < lv.getChildCount(); i++)
			assertFalse(((CheckBox) lv.getChildAt(i).findViewById(R.id.fragment_bxd_no_submit_item_CB)).isChecked());
	}

	/** Holds a finger on a part (id) of the row shown at position i for a second, then lifts it. */
	static void press(ListView lv, int i, int id) {
		// The checkbox's parent is the row layout, from which the part to press is looked up.
		View v = ((View) shownBox(lv, i).getParent()).findViewById(id);
		// DOWN is sent at time 0, and advancing the main looper by a second passes the long-press
		// timeout before UP arrives at 1000 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs anything the release posted, such as showing the delete dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the first row and scrolls it off the screen (its view then shows another row) and back. */
	static void tickAndScroll(ListView lv) {
		// Ticks row 0, then scrolls one pixel more than its height so that row is just off screen
		// and its view is reused for another row.
		shownBox(lv, 0).performClick();
		int h = lv.getChildAt(0).getHeight() + 1;
		lv.scrollListBy(h);
		// The reused views must show no tick, and scrolling back must restore the tick from the
		// row's own data.
		assertNoRowTicked(lv);
		lv.scrollListBy(-h);
		assertTrue(shownBox(lv, 0).isChecked());
	}

	@Test
	public void aTickStaysWithItsRowWhenTheListScrolls() {
		// Twelve entries and a nine-line claim make both lists longer than the screen, so
		// scrolling really recycles views.
		for (int i = 0; i < 12; i++) entry("1");
		String pkvl = claim("1", "2", "3", "4", "5", "6", "7", "8", "9").getString("pkvl");
		// The claim is rejected first because only a rejected claim's lines offer ticking and
		// resubmitting.
		decide(pkvl, "HRM_HandleBills/invalid", "重填");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		// Waiting for the newest entry makes sure the whole list is loaded before ticking.
		entryRow(entries, last("bxdEntries").getString("id"));
		tickAndScroll(entries);
		BXDInfoActivity info = detail(bxd, pkvl);
		click(info, R.id.bxd_info_RBtn02);
		ListView lines = list(info, R.id.fragment_bxd_info_approve_note_info_LV);
		lineRow(lines, "9");
		tickAndScroll(lines);
	}

	@Test
	public void aDeleteClearsTheTicksSoNoOtherEntryIsSubmitted() {
		String a = entry("13"), b = entry("14");
		BXDActivity bxd = open();
		ListView entries = list(bxd, R.id.fragment_bxd_no_submit_LV);
		// Ticks b, then deletes a; after the reload the tick must not move to another row or
		// survive at all.
		shownBox(entries, entryRow(entries, b)).performClick();
		int claims = Backend.list("bxdBills").size();
		view(entries, entryRow(entries, a)).findViewById(R.id.fragment_bxd_no_submit_item_LL).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		until(() -> "删除成功".equals(toast()));
		// Runs the list refresh that follows the delete before the rows are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNoRowTicked(entries);
		// With no ticks left, submit is refused, no claim is made and b is still an entry.
		click(bxd, R.id.fragment_bxd_no_submit_Btn);
		assertEquals("请至少选择一项", toast());
		assertEquals(claims, Backend.list("bxdBills").size());
		assertNotNull(Backend.find("bxdEntries", "id", b));
	}

	/** Opens the claim's detail from the second tab of 报销单. */
	static BXDInfoActivity detail(BXDActivity bxd, String pkvl) {
		click(bxd, R.id.tab_RBtn02);
		ListView list = list(bxd, R.id.fragment_bxd_list_LV);
		// Clicks the whole claim row, which opens that claim's detail screen.
		view(list, row(list, Fragment_BXD_List.Item.class, i -> pkvl.equals(i.pkvl))).performClick();
		return next(bxd, BXDInfoActivity.class);
	}

	static void decide(String pkvl, String path, String opinion) {
		// The path chooses approval or rejection, and the test fails unless the endpoint's result
		// field is "1".
		assertEquals("1", ((JSONObject) call(path, "pkvl", pkvl, "approver", "E009", "opinion", opinion)).getString("result"));
	}

	@Test
	public void aClaimsDetailShowsItsHeaderTrailAndLines() {
		// Approves a two-line claim, then checks the header: its year is taken from the bill's
		// date, its total is 40 + 2.5 = 42.5, and its end time is the last line's day.
		JSONObject bill = claim("40", "2.5");
		String pkvl = bill.getString("pkvl");
		decide(pkvl, "HRM_HandleBills/approve", "同意报销");
		BXDInfoActivity info = detail(open(), pkvl);
		assertEquals(bill.getString("date").substring(0, 4), text(info, R.id.bxd_info_TxtBXYear));
		assertEquals("42.5", text(info, R.id.bxd_info_TxtPay));
		assertEquals("2024-03-02", text(info, R.id.bxd_info_TxtEtime));
		ListView trail = list(info, R.id.fragment_bxd_info_approve_note_LV);
		// The trail row for 通过 shows the approver's name and the opinion given in decide.
		View t = view(trail, row(trail, Fragment_BXD_info_approve_note.Item.class, i -> "通过".equals(i.res)));
		assertEquals("赵经理", text(t, R.id.fragment_bxd_info_approve_note_item_TxtName));
		assertEquals("同意报销", text(t, R.id.fragment_bxd_info_approve_note_item_TxtNote));
		click(info, R.id.bxd_info_RBtn02);
		ListView lines = list(info, R.id.fragment_bxd_info_approve_note_info_LV);
		lineRow(lines, "40");
		assertEquals(2, lines.getAdapter().getCount());
		// An approved claim hides the resubmit button and refuses new lines with a toast.
		assertEquals(View.GONE, info.findViewById(R.id.fragment_bxd_info_approve_note_info_Btn).getVisibility());
		click(info, R.id.fragment_bxd_info_approve_note_info_LL);
		assertEquals("通过不可新增", toast());
		// Line rows reuse the entry row's view ids; a line's edit screen opens with its date but
		// refuses to save.
		view(lines, 0).findViewById(R.id.fragment_bxd_no_submit_item_LL).performClick();
		UpdataBXDApproveActivity line = next(info, UpdataBXDApproveActivity.class);
		assertEquals("2024年03月01日 星期五", text(line, R.id.write_bxd_Txt_date));
		click(line, R.id.write_bxd_BtnSave);
		assertEquals("通过不可修改", toast());
	}

	@Test
	public void aRejectedClaimsLinesCanBeAddedEditedAndDeleted() {
		String pkvl = claim("50", "7").getString("pkvl");
		// A rejected claim shows the resubmit button and allows adding, editing and deleting
		// lines.
		decide(pkvl, "HRM_HandleBills/invalid", "票据不全");
		BXDInfoActivity info = detail(open(), pkvl);
		click(info, R.id.bxd_info_RBtn02);
		ListView lines = list(info, R.id.fragment_bxd_info_approve_note_info_LV);
		lineRow(lines, "7");
		assertEquals(View.VISIBLE, info.findViewById(R.id.fragment_bxd_info_approve_note_info_Btn).getVisibility());
		// add
		click(info, R.id.fragment_bxd_info_approve_note_info_LL);
		WriteBXDApproveActivity add = next(info, WriteBXDApproveActivity.class);
		click(add, R.id.write_bxd_LL_date);
		pickDate(2024, 3, 4);
		click(add, R.id.write_bxd_LL_type);
		// Item 2 of the type dialog is 住宿费; the added line is matched by amount and short date.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		type(add, R.id.write_bxd_ET_money, "120");
		click(add, R.id.write_bxd_BtnSave);
		returnTo(info, add);
		int added = row(lines, Fragment_BXD_info_approve_note_info.Item.class, i -> "120".equals(i.pay) && "2024-03-04".equals(i.date));
		assertEquals("住宿费", text(view(lines, added), R.id.fragment_bxd_no_submit_item_TxtType));
		// edit
		int seven = lineRow(lines, "7");
		view(lines, seven).findViewById(R.id.fragment_bxd_no_submit_item_LL).performClick();
		UpdataBXDApproveActivity edit = next(info, UpdataBXDApproveActivity.class);
		type(edit, R.id.write_bxd_ET_money, "9");
		click(edit, R.id.write_bxd_BtnSave);
		returnTo(info, edit);
		lineRow(lines, "9");
		// delete
		press(lines, lineRow(lines, "50"), R.id.fragment_bxd_no_submit_item_LL);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		until(() -> lines.getAdapter().getCount() == 2);
		assertNull(shadowOf(info).getNextStartedActivity());
		JSONObject bill = Backend.find("bxdBills", "pkvl", pkvl);
		// After the edit and delete the total is 120 + 9 = 129, and the claim stays 不通过 until it
		// is resubmitted.
		assertEquals("129", bill.getString("pay"));
		assertEquals("不通过", bill.getString("state"));
	}

	@Test
	public void resubmittingARejectedClaimSendsTheTickedLinesForApproval() {
		String pkvl = claim("5", "6", "7").getString("pkvl");
		decide(pkvl, "HRM_HandleBills/invalid", "重复报销");
		BXDActivity bxd = open();
		BXDInfoActivity info = detail(bxd, pkvl);
		click(info, R.id.bxd_info_RBtn02);
		ListView lines = list(info, R.id.fragment_bxd_info_approve_note_info_LV);
		lineRow(lines, "7");
		click(info, R.id.fragment_bxd_info_approve_note_info_Btn);
		assertEquals("请至少选择一项", toast());
		// Ticks the first and third lines, 5 and 7, so the resubmitted claim totals 12 and returns
		// to 审批中.
		for (int i : new int[] { 0, 2 })
			view(lines, i).findViewById(R.id.fragment_bxd_no_submit_item_CB).performClick();
		click(info, R.id.fragment_bxd_info_approve_note_info_Btn);
		// The detail screen finishes and hands back to the claim list, which must reload to show
		// the new state.
		returnTo(bxd, info);
		JSONObject bill = Backend.find("bxdBills", "pkvl", pkvl);
		assertEquals("审批中", bill.getString("state"));
		assertEquals("12", bill.getString("pay"));
		ListView list = list(bxd, R.id.fragment_bxd_list_LV);
		row(list, Fragment_BXD_List.Item.class, i -> pkvl.equals(i.pkvl) && "审批中".equals(i.state));
	}

	@Test
	public void aRejectedClaimsTicksDoNotOutliveADeleteOrAReload() {
		// Four distinct amounts let each line be found by its amount.
		String pkvl = claim("31", "32", "33", "34").getString("pkvl");
		decide(pkvl, "HRM_HandleBills/invalid", "金额有误");
		BXDActivity bxd = open();
		BXDInfoActivity info = detail(bxd, pkvl);
		click(info, R.id.bxd_info_RBtn02);
		ListView lines = list(info, R.id.fragment_bxd_info_approve_note_info_LV);
		// tick the 3rd line, delete the 1st
		shownBox(lines, lineRow(lines, "33")).performClick();
		view(lines, lineRow(lines, "31")).findViewById(R.id.fragment_bxd_no_submit_item_LL).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		// After the first line is deleted three remain; the tick on 33 must be gone, so submit is
		// refused.
		until(() -> lines.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertNoRowTicked(lines);
		click(info, R.id.fragment_bxd_info_approve_note_info_Btn);
		assertEquals("请至少选择一项", toast());
		// tick a line, edit another so that the list reloads, tick two again
		shownBox(lines, lineRow(lines, "32")).performClick();
		// Editing a line reloads the list, which must drop the tick just set on 32.
		view(lines, lineRow(lines, "33")).findViewById(R.id.fragment_bxd_no_submit_item_LL).performClick();
		UpdataBXDApproveActivity edit = next(info, UpdataBXDApproveActivity.class);
		type(edit, R.id.write_bxd_ET_money, "35");
		click(edit, R.id.write_bxd_BtnSave);
		returnTo(info, edit);
		lineRow(lines, "35");
		shadowOf(Looper.getMainLooper()).idle();
		assertNoRowTicked(lines);
		// Ticks 32 and the edited 35, giving a two-line claim of 32 + 35 = 67.
		shownBox(lines, lineRow(lines, "32")).performClick();
		shownBox(lines, lineRow(lines, "35")).performClick();
		click(info, R.id.fragment_bxd_info_approve_note_info_Btn);
		returnTo(bxd, info);
		JSONObject bill = Backend.find("bxdBills", "pkvl", pkvl);
		assertEquals(2, bill.getJSONArray("lines").size());
		assertEquals("67", bill.getString("pay"));
	}
}
