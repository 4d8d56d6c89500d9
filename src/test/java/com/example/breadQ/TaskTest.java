/*
 * Exercises the task centre opened from work tile 9: list filters, new tasks and sub-tasks, the
 * detail screen with its sub-task list and discussion, and the chief's state and colour changes.
 * Most tests add their own task to Backend's tasks table with task(), then open its detail
 * directly with openTask. Screens are chained the Android way: a click queues an intent, next or
 * buildActivity creates the callee, and back hands its result to the caller's onActivityResult.
 * Reads and writes of Backend's lists here lock Backend.class.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.AddNewWorkActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.MyAddTaskTalkActivity;
import com.example.mi.ui.MyReplyTalkActivity;
import com.example.mi.ui.SelectCYActivity;
import com.example.mi.ui.SelectFZRActivity;
import com.example.mi.ui.SelectTaskColorActivity;
import com.example.mi.ui.TaskContreActivity;
import com.example.mi.ui.TaskInfoActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 我的任务 (work tile 9): the list and its filters, a new task, its detail, sub-tasks, state, colour and discussion. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * Shared by task ids and new task names; incrementAndGet gives every call a fresh number.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	/** Signs in as 张三 (E001) and opens 我的任务 from the work grid. */
	private static TaskContreActivity openTasks() {
		BreadQActivity main = signIn(BOUND);
		((GridView) main.findViewById(R.id.work_GV)).performItemClick(null, 9, 9);
		TaskContreActivity tasks = next(main, TaskContreActivity.class);
		// The list's adapter is null until the first load has been answered.
		until(() -> list(tasks).getAdapter() != null);
		return tasks;
	}

	private static ListView list(TaskContreActivity a) {
		return (ListView) a.findViewById(R.id.task_contre_LV);
	}

	/** The row (task_contre_item) titled name, or null. */
	private static View row(ListView lv, String name) {
		// Builds every row afresh and skips rows without a title view. The first match wins, so
		// with duplicate names the earlier row is returned.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.task_contre_item_TxtTitle) != null && name.equals(text(v, R.id.task_contre_item_TxtTitle)))
				return v;
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Does something that reloads the list and waits for the new list. */
	private static void reload(TaskContreActivity a, Runnable action) {
		// The check is on identity: the action must install a new adapter. An action that only
		// refreshes the existing adapter never ends the wait and times out after ten seconds.
		Object old = list(a).getAdapter();
		action.run();
		until(() -> list(a).getAdapter() != old);
	}

	/** Picks an option of the task centre's type or state dialog. */
	private static void choose(TaskContreActivity a, int filter, int option) {
		reload(a, () -> {
			a.findViewById(filter).performClick();
			// The option is looked up in the dialog that the filter click has just shown.
			ShadowDialog.getLatestDialog().findViewById(option).performClick();
		});
	}

	/** Hands the result the callee set back to the caller that started it. */
	private static void back(Activity caller, Activity callee) {
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** A fresh task of C001 in the stand-in, state 0; returns its id. */
	private static String task(String chief, String member, String etime, String pid, String color) {
		Backend.start();
		synchronized (Backend.class) {
			JSONObject t = new JSONObject(true);
			// Ids run 90001, 90002 and so on across calls. The creator is E009, and every seeded
			// task starts on 2020-01-01 with state 0.
			t.put("id", String.valueOf(90000 + SEQ.incrementAndGet()));
			t.put("compid", "C001");
			t.put("stfid", "E009");
			t.put("name", "测试任务" + t.getString("id"));
			t.put("cont", "内容");
			t.put("chief", chief);
			t.put("member", member);
			t.put("stime", "2020-01-01");
			t.put("etime", etime);
			t.put("pid", pid);
			t.put("color", color);
			t.put("state", "0");
			// Appended under the lock so it cannot interleave with other reads of the tasks list.
			Backend.list("tasks").add(t);
			return t.getString("id");
		}
	}

	private static JSONObject stored(String id) {
		synchronized (Backend.class) {
			return Backend.find("tasks", "id", id);
		}
	}

	/** Opens a task's detail with the intent the task centre builds (jump), after signing in as 张三. */
	private static TaskInfoActivity openTask(String id) {
		// Signing in first fills Pref with E001's ids, which the detail screen reads.
		BreadQActivity main = signIn(BOUND);
		JSONObject t = stored(id);
		// The Item carries sub 0 and the end date as its time, and fastjson serialises it into the
		// json extra.
		TaskContreActivity.Item item = new TaskContreActivity.Item();
		item.id = id;
		item.name = t.getString("name");
		item.color = t.getString("color");
		item.sub = "0";
		item.time = t.getString("etime");
		Intent intent = new Intent(main, TaskInfoActivity.class).putExtra("json", JSON.toJSONString(item));
		TaskInfoActivity info = Robolectric.buildActivity(TaskInfoActivity.class, intent).setup().get();
		// The detail has loaded when ll2 becomes visible or the header's ll2_tv1 gains text; where
		// ll2 stays hidden, only the second condition can end the wait.
		until(() -> info.findViewById(R.id.ll2).getVisibility() == View.VISIBLE || head(info, R.id.ll2_tv1).length() > 0);
		return info;
	}

	/** The detail's header (the list's first view). */
	private static View head(TaskInfoActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		// The header is adapter position 0, built new on each call, so its texts are the current
		// ones.
		return lv.getAdapter().getView(0, null, lv);
	}

	private static String head(TaskInfoActivity a, int id) {
		return text(head(a), id);
	}

	private static ListView subTasks(TaskInfoActivity a) {
		return (ListView) head(a).findViewById(R.id.list1);
	}

	/** The discussion's posts, in order (the list without its header and footer). */
	private static String talk(TaskInfoActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		// Post i sits at adapter position i + 1, after the header.
		return text(lv.getAdapter().getView(i + 1, null, lv), R.id.content);
	}

	private static int talks(TaskInfoActivity a) {
		// Header and footer are always present, so an empty discussion gives 0.
		return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount() - 2;
	}

	private static String date(long millis) {
		// Uses the default time zone; for example, a picker capped at 2099-06-30 formats as
		// "2099-06-30".
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/** Opens the date picker behind the row, sets the date and confirms it. */
	private static DatePickerDialog pickDate(Activity a, int rowId, int y, int m, int d) {
		a.findViewById(rowId).performClick();
		DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so February (m = 2) is passed as 1.
		dlg.updateDate(y, m - 1, d);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button click only posts its message, so the picked date is applied once the looper
		// runs.
		shadowOf(Looper.getMainLooper()).idle(); // the button's message runs on the looper
		return dlg;
	}

	@Test
	public void myTasksAreFilteredByTypeStateAndColour() {
		TaskContreActivity tasks = openTasks();
		View report = row(list(tasks), "季度报告");
		// 季度报告 must show two sub-tasks and its end date in the default filter, while 整理档案 is
		// absent.
		assertEquals("子任务(2)", text(report, R.id.task_contre_item_TxtTaskNum));
		assertEquals("2099-12-31", text(report, R.id.task_contre_item_TxtDate));
		assertNull(row(list(tasks), "整理档案"));
		choose(tasks, R.id.task_contre_LL01, R.id.task_contre_dialog_Txt03);
		assertEquals("我分配的", text(tasks.getWindow().getDecorView(), R.id.task_contre_Txt01));
		assertNull(row(list(tasks), "季度报告"));
		// The day count depends on today's date, so only digits are required after 已过期.
		assertTrue(text(row(list(tasks), "整理档案"), R.id.task_contre_item_TxtDate).matches("2020-03-01 \\(已过期\\d+天\\)"));
		// The type is reset first, so only the state filter decides the next two checks.
		choose(tasks, R.id.task_contre_LL01, R.id.task_contre_dialog_Txt01);
		choose(tasks, R.id.task_contre_LL02, R.id.task_contre_dialog_Txt02);
		assertNotNull(row(list(tasks), "年会筹备"));
		assertNull(row(list(tasks), "季度报告"));
		choose(tasks, R.id.task_contre_LL02, R.id.task_contre_dialog_Txt01);
		tasks.findViewById(R.id.task_contre_LL03).performClick();
		SelectTaskColorActivity colors = next(tasks, SelectTaskColorActivity.class);
		// img01 is visible when the colour screen opens, before any colour has been picked.
		assertEquals(View.VISIBLE, colors.findViewById(R.id.select_task_color_img01).getVisibility());
		colors.findViewById(R.id.select_task_color_LL03).performClick(); // 紫色
		// Handing the colour back must reload the list, which then drops 季度报告.
		reload(tasks, () -> back(tasks, colors));
		assertEquals("紫色", text(tasks.getWindow().getDecorView(), R.id.task_contre_Txt03));
		assertNull(row(list(tasks), "季度报告"));
	}

	@Test
	public void aNewTaskIsListedAndItsNoticeRecorded() {
		TaskContreActivity tasks = openTasks();
		tasks.findViewById(R.id.task_contre_LL04).performClick();
		AddNewWorkActivity add = next(tasks, AddNewWorkActivity.class);
		// A counter plus the low five digits of nanoTime makes the name unique, so lookups by name
		// find this task alone.
		String name = "新任务" + SEQ.incrementAndGet() + System.nanoTime() % 100000;
		((EditText) add.findViewById(R.id.work_name)).setText(name);
		((EditText) add.findViewById(R.id.work_content)).setText("准备材料");
		add.findViewById(R.id.ll1).performClick();
		// Built with create() only, from the intent that the ll1 click queued.
		SelectFZRActivity chief = Robolectric.buildActivity(SelectFZRActivity.class, shadowOf(add).getNextStartedActivity()).create().get();
		((EditText) chief.findViewById(R.id.comp_addressbook_ET)).setText("赵"); // typed before the staff arrive
		ListView people = (ListView) chief.findViewById(R.id.listview);
		until(() -> people.getAdapter() != null);
		// Throws if the wanted person is missing from the loaded list.
		int boss = position(people, "赵经理");
		people.performItemClick(null, boss, boss);
		back(add, chief);
		add.findViewById(R.id.ll2).performClick();
		SelectCYActivity members = next(add, SelectCYActivity.class);
		assertEquals("选择参与人", text(members.getWindow().getDecorView(), R.id.title_id));
		ListView staff = (ListView) members.findViewById(R.id.listview);
		until(() -> staff.getAdapter() != null);
		// Clicking a member's row toggles them; the label below lists them in the order they were
		// clicked.
		staff.getAdapter().getView(position(staff, "孙七"), null, staff).performClick();
		staff.getAdapter().getView(position(staff, "张三"), null, staff).performClick();
		members.findViewById(R.id.finish_btn).performClick();
		back(add, members);
		assertEquals("赵经理", text(add.getWindow().getDecorView(), R.id.ll1_tv1));
		assertEquals("孙七 张三", text(add.getWindow().getDecorView(), R.id.ll2_tv1));
		pickDate(add, R.id.ll3, 2099, 1, 5);
		pickDate(add, R.id.ll4, 2099, 2, 28);
		add.findViewById(R.id.ll5).performClick();
		SelectTaskColorActivity colors = next(add, SelectTaskColorActivity.class);
		colors.findViewById(R.id.select_task_color_LL07).performClick(); // 红色
		back(add, colors);
		add.findViewById(R.id.finish_btn).performClick();
		until(add::isFinishing);
		assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
		reload(tasks, () -> back(tasks, add));
		assertEquals("2099-02-28", text(row(list(tasks), name), R.id.task_contre_item_TxtDate));
		JSONObject t = Backend.find("tasks", "name", name);
		// The stored fields must be chief E009, members E002,E001 in click order, start
		// 2099-01-05, colour code 5 from LL07, and pid 0 for a top-level task.
		assertEquals("E009|E002,E001|2099-01-05|5|0", String.join("|", t.getString("chief"), t.getString("member"),
				t.getString("stime"), t.getString("color"), t.getString("pid")));
		// The notice is written after the task is saved, so the test waits for it.
		until(() -> notice(name) != null);
		// Both accounts 1001 and 1009 must be among the recipients, in any order.
		assertTrue(java.util.Arrays.asList(notice(name).getString("accountList").split(",")).containsAll(java.util.Arrays.asList("1001", "1009")));
		assertTrue(notice(name).getString("message").contains("com.example.mi.ui.TaskContreActivity"));
	}

	private static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.friends_text_name) != null && name.equals(text(v, R.id.friends_text_name))) return i;
		}
		// Throws rather than returning -1, so a missing person fails with their name.
		throw new AssertionError("no " + name);
	}

	/** The Android notice recorded for the task named name. */
	private static JSONObject notice(String name) {
		synchronized (Backend.class) {
			for (int i = 0; i < Backend.list("pushNotices").size(); i++) {
				JSONObject n = Backend.list("pushNotices").getJSONObject(i);
				// Only notices with no environment field count, and the first whose message
				// contains the name is returned.
				if (n.getString("environment") == null && n.getString("message").contains(name)) return n;
			}
			return null;
		}
	}

	@Test
	public void aNewTaskNeedsEveryFieldAndAnEndAfterItsStart() {
		TaskContreActivity tasks = openTasks();
		tasks.findViewById(R.id.task_contre_LL04).performClick();
		AddNewWorkActivity add = next(tasks, AddNewWorkActivity.class);
		// Clicking linec with nothing filled in must ask for the task name first.
		add.findViewById(R.id.linec).performClick();
		assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.work_name)).setText("缺日期");
		((EditText) add.findViewById(R.id.work_content)).setText("内容");
		add.findViewById(R.id.finish_btn).performClick();
		assertEquals("请选择主负责人", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.ll1).performClick();
		// Fakes the chief picker's reply, with the id inside a json extra and a name, without
		// building the picker.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("json", "{\"id\":\"E001\"}").putExtra("name", "张三"));
		add.findViewById(R.id.ll2).performClick();
		// The member reply carries its id as a plain extra, unlike the chief's json.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("id", "E002").putExtra("name", "孙七"));
		pickDate(add, R.id.ll3, 2099, 3, 2);
		add.findViewById(R.id.finish_btn).performClick();
		assertEquals("请选择截止日期", ShadowToast.getTextOfLatestToast());
		// An end date of 2099-03-01, one day before the start, is refused and the screen stays
		// open.
		pickDate(add, R.id.ll4, 2099, 3, 1);
		add.findViewById(R.id.finish_btn).performClick();
		assertEquals("截止日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void theDetailShowsPeopleDatesSubTasksAndDiscussion() {
		TaskContreActivity tasks = openTasks();
		row(list(tasks), "季度报告").performClick();
		TaskInfoActivity info = next(tasks, TaskInfoActivity.class);
		// Waits until both the header and at least one post have loaded.
		until(() -> head(info, R.id.ll2_tv1).length() > 0 && talks(info) > 0);
		assertEquals("张三|孙七 周八|2020-01-01|2099-12-31", String.join("|", head(info, R.id.ll2_tv1),
				head(info, R.id.ll3_tv1), head(info, R.id.ll4_tv1), head(info, R.id.ll5_tv1)));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll2).getVisibility());
		View past = row(subTasks(info), "收集数据"), future = row(subTasks(info), "撰写初稿");
		// Past sub-task dates get 已过期 without a day count, unlike the task centre's list.
		assertEquals("2020-01-10(已过期)", text(past, R.id.task_contre_item_TxtDate));
		assertEquals("2099-06-30", text(future, R.id.task_contre_item_TxtDate));
		// A future date is drawn in grey, 0xFFA6A6A6.
		assertEquals(0xFFA6A6A6, ((TextView) future.findViewById(R.id.task_contre_item_TxtDate)).getCurrentTextColor());
		assertEquals("请本周内提交初稿", talk(info, 0));
		assertEquals(View.GONE, head(info).findViewById(R.id.ll8_tv1).getVisibility());
		past.performClick();
		TaskInfoActivity sub = next(info, TaskInfoActivity.class);
		until(() -> head(sub, R.id.ll2_tv1).length() > 0);
		assertEquals("孙七", head(sub, R.id.ll2_tv1));
		// The sub-task's detail hides ll2, whereas its parent showed it.
		assertEquals(View.GONE, sub.findViewById(R.id.ll2).getVisibility());
	}

	@Test
	public void aSubTaskEndsNoLaterThanItsParent() {
		String parent = task("E001", "E002", "2099-06-30", "0", "0");
		TaskInfoActivity info = openTask(parent);
		head(info).findViewById(R.id.ll6).performClick();
		AddNewWorkActivity add = next(info, AddNewWorkActivity.class);
		// After a date is confirmed, the end picker must be capped at the parent's end,
		// 2099-06-30; a fresh dialog from ll4 is capped the same way.
		DatePickerDialog end = pickDate(add, R.id.ll4, 2099, 6, 1);
		assertEquals("2099-06-30", date(end.getDatePicker().getMaxDate()));
		add.findViewById(R.id.ll4).performClick();
		assertEquals("2099-06-30", date(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate()));
		pickDate(add, R.id.ll3, 2099, 5, 1);
		((EditText) add.findViewById(R.id.work_name)).setText("子任务" + parent);
		((EditText) add.findViewById(R.id.work_content)).setText("内容");
		add.findViewById(R.id.ll1).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("json", "{\"id\":\"E002\"}").putExtra("name", "孙七"));
		add.findViewById(R.id.ll2).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("id", "E003").putExtra("name", "周八"));
		add.findViewById(R.id.finish_btn).performClick();
		until(add::isFinishing);
		// Handing the result back must reload the parent's sub-task list, store pid as the
		// parent's id, and set RESULT_OK on the parent detail.
		back(info, add);
		until(() -> row(subTasks(info), "子任务" + parent) != null);
		assertEquals(parent, Backend.find("tasks", "name", "子任务" + parent).getString("pid"));
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
	}

	@Test
	public void theChiefFinishesOneTaskStopsAnotherAndRecoloursASubTask() {
		String done = task("E001", "E002", "2099-01-01", "0", "0");
		TaskInfoActivity info = openTask(done);
		// On a task whose chief is E001, the ll2 click closes the detail and stores state 1.
		info.findViewById(R.id.ll2).performClick();
		until(info::isFinishing);
		assertEquals("操作成功|1", ShadowToast.getTextOfLatestToast() + "|" + stored(done).getString("state"));
		String stop = task("E001", "E002", "2099-01-01", "0", "0");
		TaskInfoActivity other = openTask(stop);
		other.findViewById(R.id.title_btn_ll).performClick();
		// The title menu's second option stores state 2 and closes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog02).performClick();
		until(other::isFinishing);
		assertEquals("2", stored(stop).getString("state"));
		// The parent's chief is E009 with E001 as a member; the child, whose chief is E001, ends a
		// year earlier.
		String parent = task("E009", "E001", "2099-01-01", "0", "0"), child = task("E001", "E002", "2098-01-01", parent, "0");
		TaskInfoActivity top = openTask(parent);
		until(() -> row(subTasks(top), stored(child).getString("name")) != null);
		row(subTasks(top), stored(child).getString("name")).performClick();
		TaskInfoActivity sub = next(top, TaskInfoActivity.class);
		sub.findViewById(R.id.title_btn_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog01).performClick();
		SelectTaskColorActivity colors = next(sub, SelectTaskColorActivity.class);
		colors.findViewById(R.id.select_task_color_LL05).performClick(); // 黄色
		back(sub, colors);
		// RESULT_OK is set once the colour change is saved; the LL05 pick is stored as colour code
		// 3.
		until(() -> shadowOf(sub).getResultCode() == Activity.RESULT_OK);
		assertEquals("3", stored(child).getString("color"));
		// sub is finished explicitly before its result is handed back, and the parent's row must
		// then turn 0xFFFFE400.
		sub.finish();
		back(top, sub);
		until(() -> ((ColorDrawable) row(subTasks(top), stored(child).getString("name"))
				.findViewById(R.id.task_contre_item_Img).getBackground()).getColor() == 0xFFFFE400);
	}

	@Test
	public void aTopicIsPostedAndAnswered() {
		TaskInfoActivity info = openTask(task("E001", "E002", "2099-01-01", "0", "0"));
		until(() -> head(info).findViewById(R.id.ll8_tv1).getVisibility() == View.VISIBLE);
		info.findViewById(R.id.ll1).performClick();
		MyAddTaskTalkActivity post = next(info, MyAddTaskTalkActivity.class);
		// Sending with empty content is refused with a toast.
		post.findViewById(R.id.menu_bar_common_btn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.content)).setText("回复晚了，明天开会");
		post.findViewById(R.id.menu_bar_common_btn).performClick();
		// Waits for any toast other than the refusal, which must then read 发送成功.
		until(() -> !"请输入内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		back(info, post);
		until(() -> talks(info) == 1);
		assertEquals("回复晚了，明天开会", talk(info, 0));
		ListView lv = (ListView) info.findViewById(R.id.list);
		// The reply is opened from the talk_ll of the first post, at adapter position 1.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.talk_ll).performClick();
		MyReplyTalkActivity reply = next(info, MyReplyTalkActivity.class);
		((EditText) reply.findViewById(R.id.content)).setText("收到");
		reply.findViewById(R.id.menu_bar_common_btn).performClick();
		until(reply::isFinishing);
		back(info, reply);
		until(() -> talks(info) == 2);
		// A reply is shown as 回复, two spaces, the name, a full-width colon, then the text.
		assertEquals("回复  张三：收到", talk(info, 1));
		Spanned shown = (Spanned) ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.content)).getText();
		ForegroundColorSpan blue = shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0];
		// The first foreground span covers exactly the two spaces and the name, so only the
		// replied-to name is coloured.
		assertEquals("  张三", shown.subSequence(shown.getSpanStart(blue), shown.getSpanEnd(blue)).toString());
	}
}
