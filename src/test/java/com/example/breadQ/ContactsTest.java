/*
 * Exercises the contacts tab screens under Robolectric against the in-process Backend and its chat
 * relay. Letters are put straight into Backend's letters list while holding the Backend.class
 * lock, so a test chooses which threads and history exist. Peer opens a real socket to the relay
 * as a second user, so messages can be read and answered from the other side. Screens are reached
 * by signing in and clicking, and rows are read from adapter views only after until has seen the
 * asynchronous load. Chat tests also watch Demo.PUSHED for notices sent when the receiver is away
 * and ShadowMediaPlayer for the ringtone players the app creates.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.org.CompInfoActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.ChatAction;
import com.example.mi.ui.CompAddressBookActivity;
import com.example.mi.ui.CompAddressBookChildActivity;
import com.example.mi.ui.CompColleagueInfoActivity;
import com.example.mi.ui.CompFriendInfoActivity;
import com.example.mi.ui.ContactsFriendsActivity;
import com.example.mi.ui.MyPrivateLetterActivity;
import com.qq.xgdemo.po.Demo;
import com.quametec.constant.Const;
import com.quametec.tools.MyDate;
import com.renyun.main.ManageClientConServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The contacts tab: address book, org chart, a colleague's card, private letters and chat through the relay. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Signs in and opens one of the contacts tab's entries. */
	private static <T extends android.app.Activity> T entry(String phone, int id, Class<T> type) {
		// Signs in with the given phone, clicks the entry view with that id and returns the screen
		// it started.
		BreadQActivity main = signIn(phone);
		main.findViewById(id).performClick();
		return next(main, type);
	}

	private static View row(ListView lv, int pos) {
		// Builds a detached row view with no convertView, enough to read the texts and
		// visibilities a position would show.
		return lv.getAdapter().getView(pos, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Removes every letter to or from stfid, so a test starts from no threads. */
	private static void clearLetters(String stfid) {
		// Holds the Backend.class lock so the removal does not interleave with other Backend
		// access under that lock; a letter goes if stfid is either its sender or its receiver.
		synchronized (Backend.class) {
			Backend.list("letters").removeIf(o -> stfid.equals(((JSONObject) o).getString("from")) || stfid.equals(((JSONObject) o).getString("to")));
		}
	}

	private static JSONObject letter(String from, String to, String text, String time, String read) {
		synchronized (Backend.class) {
			JSONArray all = Backend.list("letters");
			// Every letter starts with an empty del array; deleting a thread or message adds the
			// deleter's id there instead of removing the letter.
			JSONObject m = JSON.parseObject("{\"del\":[]}");
			// Ids follow the list size, so with three letters stored the new one gets 900003.
			m.put("id", String.valueOf(900000 + all.size()));
			m.put("from", from);
			m.put("to", to);
			m.put("text", text);
			m.put("time", time);
			// read is "0" for an unread letter, which shows the new mark on its thread, or "1"
			// otherwise.
			m.put("read", read);
			all.add(m);
			return m;
		}
	}

	@Test
	public void theContactsTabOpensItsEntries() {
		BreadQActivity main = signIn(BOUND);
		// Switches to the contacts tab; each entry click starts a screen, and
		// getNextStartedActivity consumes that start so each loop pass checks the next one.
		main.findViewById(R.id.main_RBtn_04).performClick();
		int[] ids = { R.id.contacts_addressbook, R.id.contacts_org, R.id.contacts_letter, R.id.contacts_colleague };
		Class<?>[] types = { CompAddressBookActivity.class, CompInfoActivity.class, MyPrivateLetterActivity.class, ContactsFriendsActivity.class };
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(types[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theAddressBookListsStaffByDepartmentAndACardCallsAndTexts() {
		// PLAIN is cleared so the contains check below reflects only what this screen sent.
		Backend.PLAIN.clear();
		CompAddressBookActivity book = entry(BOUND, R.id.contacts_addressbook, CompAddressBookActivity.class);
		((EditText) book.findViewById(R.id.comp_addressbook_ET)).setText("孙"); // typed before the list came
		ListView lv = (ListView) book.findViewById(R.id.listview);
		until(() -> lv.getAdapter() != null);
		assertFalse(Backend.PLAIN.contains(Const.HRM_COMPADDRESSBOOK_IMFO));
		assertEquals(4 + 1, lv.getAdapter().getCount()); // C001's four, and the footer
		// The first row of a department shows the department header and the second row of the same
		// department hides it, while the next department's first row shows its own.
		assertEquals("研发部", text(row(lv, 0), R.id.feiends_AZ));
		assertEquals("张三", text(row(lv, 0), R.id.friends_text_name));
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.feiends_AZ).getVisibility());
		assertEquals("行政部", text(row(lv, 2), R.id.feiends_AZ));
		// Position 1 opens that person's card, which shows their name and post.
		lv.performItemClick(null, 1, 1);
		CompFriendInfoActivity card = next(book, CompFriendInfoActivity.class);
		assertEquals("孙七", text(card.getWindow().getDecorView(), R.id.friend_item_name));
		assertEquals("测试工程师", text(card.getWindow().getDecorView(), R.id.gangwei));
		// The first button starts an SMS intent to the person's number, the second a dial intent.
		card.findViewById(R.id.friend_item_btn1).performClick();
		Intent sms = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000012", sms.getDataString());
		card.findViewById(R.id.friend_item_btn2).performClick();
		assertEquals("tel:13800000012", shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void theOrgChartDrawsTheDepartmentsAndANodeOpensItsStaff() {
		CompInfoActivity org = entry(BOUND, R.id.contacts_org, CompInfoActivity.class);
		TextView root = (TextView) org.findViewById(R.id.name);
		// The org chart is drawn only after the company name arrives, so the test waits for the
		// root node's text.
		until(() -> "示例科技".equals(root.getText().toString()));
		List<TextView> nodes = new ArrayList<>();
		// The department nodes are the name views below content, gathered in layout order.
		collect((ViewGroup) org.findViewById(R.id.content), nodes);
		assertEquals("研发部", nodes.get(0).getText().toString());
		assertEquals("行政部", nodes.get(1).getText().toString());
		assertEquals(2, nodes.size());
		// A department node opens that department's staff list, with its two people plus a footer.
		nodes.get(1).performClick();
		CompAddressBookChildActivity dept = next(org, CompAddressBookChildActivity.class);
		ListView lv = (ListView) dept.findViewById(R.id.listview);
		until(() -> lv.getAdapter() != null);
		assertEquals(2 + 1, lv.getAdapter().getCount());
		assertEquals("周八", text(row(lv, 0), R.id.friends_text_name));
		assertEquals("赵经理", text(row(lv, 1), R.id.friends_text_name));
		// The root node finishes the org screen.
		root.performClick();
		assertTrue(org.isFinishing());
	}

	/**
	 * Walks the tree depth first, adding name views in child order and not descending into them.
	 */
	private static void collect(ViewGroup g, List<TextView> out) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v.getId() == R.id.name) out.add((TextView) v);
			else if (v instanceof ViewGroup) collect((ViewGroup) v, out);
		}
	}

	/** 我的同事 → a colleague with an account → the card; its photo opens in full, its call button dials. */
	private static CompColleagueInfoActivity colleague(ContactsFriendsActivity friends) {
		ListView lv = (ListView) friends.findViewById(R.id.listview);
		until(() -> lv.getAdapter() != null);
		assertEquals(1, lv.getAdapter().getCount()); // of C001's staff only 赵经理 has an account besides me
		assertEquals("赵经理", text(row(lv, 0), R.id.friends_text_name));
		// Clicking the only row opens that colleague's card.
		lv.performItemClick(null, 0, 0);
		return next(friends, CompColleagueInfoActivity.class);
	}

	@Test
	public void aColleaguesCardShowsThemAndThePhotoOpensInFull() {
		CompColleagueInfoActivity card = colleague(entry(BOUND, R.id.contacts_colleague, ContactsFriendsActivity.class));
		View v = card.getWindow().getDecorView();
		assertEquals("赵经理", text(v, R.id.comp_colleague_info_name_tv));
		assertEquals("行政部", text(v, R.id.comp_colleague_info_department_tv));
		assertEquals("13800000009", text(v, R.id.comp_colleague_info_phone_tv));
		// The photo opens in a full view that gets the image address as its url extra and closes
		// on a tap.
		card.findViewById(R.id.comp_colleague_info__head_iv).performClick();
		ViewFullImg full = next(card, ViewFullImg.class);
		assertEquals("http://photo.app.example/photo/man.png", full.getIntent().getStringExtra("url"));
		full.findViewById(R.id.view_full_img).performClick();
		assertTrue(full.isFinishing());
		card.findViewById(R.id.comp_colleague_info_Btn01).performClick();
		assertEquals("tel:13800000009", shadowOf(card).getNextStartedActivity().getDataString());
	}

	@Test
	public void withNoLettersAFriendIsChosenAndWrittenTo() {
		BreadQActivity main = signIn(BOUND);
		// Clearing the account's letters after sign-in makes the screen show its empty-state view.
		clearLetters("1001");
		main.findViewById(R.id.contacts_letter).performClick();
		MyPrivateLetterActivity letters = next(main, MyPrivateLetterActivity.class);
		View none = letters.findViewById(R.id.private_letter_list_LL);
		until(() -> none.getVisibility() == View.VISIBLE);
		none.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(letters).getNextStartedActivityForResult();
		// The empty view asks for a friend with request code 100.
		assertEquals(100, pick.requestCode);
		// Robolectric records the start without running it, so the friends screen is built from
		// the captured intent.
		ContactsFriendsActivity friends = Robolectric.buildActivity(ContactsFriendsActivity.class, pick.intent).setup().get();
		CompColleagueInfoActivity card = colleague(friends);
		// The card's write button opens a chat carrying the colleague's empid and name.
		card.findViewById(R.id.comp_colleague_info_Btn02).performClick();
		Intent write = shadowOf(card).getNextStartedActivity();
		assertEquals(ChatAction.class.getName(), write.getComponent().getClassName());
		assertEquals("1009", write.getStringExtra("empid"));
		assertEquals("赵经理", write.getStringExtra("name"));
		// a letter is written; back from the friends, the letters screen checks again and lists it
		letter("1001", "1009", "周五见", MyDate.getDateEN(), "0");
		friends.finish();
		// Delivering the friends screen's result makes the letters screen load again and find the
		// new letter.
		shadowOf(letters).receiveResult(pick.intent, shadowOf(friends).getResultCode(), null);
		ListView lv = (ListView) letters.findViewById(R.id.private_letter_list);
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// With one thread listed, the empty view is hidden.
		assertEquals(View.GONE, none.getVisibility());
		assertEquals("周五见", text(row(lv, 0), R.id.talk_content_item_text_tv));
	}

	@Test
	public void threadsShowUnreadMarksAndADeleteRemovesOne() {
		BreadQActivity main = signIn(BOUND);
		clearLetters("1001");
		// One unread letter from the colleague and one read letter sent to another person; the
		// thread with the later time is listed first here.
		letter("1009", "1001", "今天开会", "2024-05-02 09:00:00", "0");
		JSONObject old = letter("1001", "1003", "你好", "2024-05-03 10:00:00", "1");
		main.findViewById(R.id.contacts_letter).performClick();
		MyPrivateLetterActivity letters = next(main, MyPrivateLetterActivity.class);
		ListView lv = (ListView) letters.findViewById(R.id.private_letter_list);
		until(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View wang = row(lv, 0), zhao = row(lv, 1);
		assertEquals("王五", text(wang, R.id.talk_content_item_name_tv));
		assertEquals(View.GONE, wang.findViewById(R.id.talk_content_item_new_img).getVisibility());
		assertEquals(View.VISIBLE, zhao.findViewById(R.id.talk_content_item_new_img).getVisibility());
		// Opening an unread thread clears its mark and starts the chat with that colleague's
		// empid.
		zhao.performClick();
		assertEquals(View.GONE, zhao.findViewById(R.id.talk_content_item_new_img).getVisibility());
		assertEquals("1009", shadowOf(letters).getNextStartedActivity().getStringExtra("empid"));
		// A confirmed long-press delete removes the thread from the list and adds the viewer to
		// its letter's del array.
		wang.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(old.getJSONArray("del").contains("1001"));
	}

	/** A second chat client as the colleague, signed in to the relay (a letter to itself comes back once it is). */
	private static final class Peer implements AutoCloseable {
		/**
		 * The socket reader and writer are used only from the test thread.
		 */
		final Socket s;
		final PrintWriter out;
		final BufferedReader in;
		final String me, name;

		Peer(String me, String name) throws Exception {
			this.me = me;
			this.name = name;
			Backend.start();
			s = new Socket("chat.company.example", 8989);
			// A ten-second read timeout makes a missing message fail the test instead of blocking
			// it.
			s.setSoTimeout(10_000);
			// Autoflush lets each println reach the relay at once, one JSON object per line.
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			// The login line is built by concatenation, so me is written into it unescaped.
			out.println("{\"type\":\"loginStart\",\"content\":\"" + me + " loginStart Chat\",\"sender\":\"" + me + "\"}");
			// A message to itself comes back only once the relay has taken the login, so the
			// constructor returns only when this peer can be reached.
			send(me, "ping");
			assertEquals("ping", read().getString("content"));
		}

		void send(String to, String text) {
			// An ordered JSONObject keeps the keys in the order they are put.
			JSONObject m = new JSONObject(true);
			m.put("type", "textStart");
			m.put("content", text);
			m.put("sender", me);
			m.put("receiver", to);
			m.put("sendtime", MyDate.getDateEN());
			// The peer sends isleft "0"; the copy it receives from the app carries "1", as the
			// first chat test asserts.
			m.put("isleft", "0");
			m.put("sendername", name);
			out.println(m.toJSONString());
		}

		JSONObject read() throws Exception {
			// Blocks for the next line until the socket timeout.
			return JSON.parseObject(in.readLine());
		}

		@Override
		public void close() throws Exception {
			s.close();
		}
	}

	/** Opens the chat with a friend the way the colleague card does, once its history and connection are there. */
	private static ChatAction chat(BreadQActivity main, String empid, String name) {
		// Carries the same extras the colleague card passes when it opens a chat.
		Intent i = new Intent(main, ChatAction.class).putExtra("empid", empid).putExtra("name", name)
				.putExtra("empidimg", "http://photo.app.example/photo/man.png");
		ChatAction chat = Robolectric.buildActivity(ChatAction.class, i).setup().get();
		// The signed-in account's STFID keys the relay connection.
		int me = Integer.parseInt(com.quametec.tools.Pref.getString(main, "STFID", null));
		ListView lv = (ListView) chat.findViewById(R.id.private_letter_content_list);
		// Waits both for the history adapter and for the connection thread registered for this
		// account, so sends and replies have a path.
		until(() -> lv.getAdapter() != null && ManageClientConServer.getClientConServerIOSThread(me) != null);
		return chat;
	}

	/**
	 * Sets the text and taps send, so validation and sending run as for a user.
	 */
	private static void type(ChatAction chat, String text) {
		((EditText) chat.findViewById(R.id.private_letter_edti)).setText(text);
		chat.findViewById(R.id.button1).performClick();
	}

	private static ChatAction.Item last(ChatAction chat) {
		ListAdapter a = ((ListView) chat.findViewById(R.id.private_letter_content_list)).getAdapter();
		// An empty list gives a blank Item, so the until predicates compare texts without a null
		// check.
		return a.getCount() == 0 ? new ChatAction.Item() : (ChatAction.Item) a.getItem(a.getCount() - 1);
	}

	@Test
	public void aMessageReachesAConnectedColleagueAndTheReplyRingsAsSet() throws Exception {
		List<ShadowMediaPlayer> rung = new ArrayList<>();
		// Every media source reports sixty seconds long, and each created player is recorded, so
		// the number of rings can be counted.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> rung.add(shadow));
		try (Peer zhao = new Peer("1009", "赵经理")) {
			BreadQActivity main = signIn(BOUND);
			// Setting iitem and ivoice to "1" turns on the reply sound.
			main.getSharedPreferences("data", 0).edit().putString("iitem", "1").putString("ivoice", "1").commit();
			ChatAction chat = chat(main, "1009", "赵经理");
			type(chat, "你好");
			JSONObject got = zhao.read();
			assertEquals("你好", got.getString("content"));
			assertEquals("1001", got.getString("sender"));
			assertEquals("1", got.getString("isleft"));
			until(() -> "你好".equals(last(chat).text));
			// The sent bubble carries the id of the letter saved in Backend.
			assertNotNull(Backend.find("letters", "id", last(chat).id));
			zhao.send("1001", "收到");
			until(() -> "收到".equals(last(chat).text));
			assertEquals("1", last(chat).isleft);
			// The reply created exactly one player, which was started.
			assertEquals(1, rung.size());
			assertEquals(ShadowMediaPlayer.State.STARTED, rung.get(0).getState());
			// With ivoice "0", the next reply must not create another player.
			main.getSharedPreferences("data", 0).edit().putString("ivoice", "0").commit();
			zhao.send("1001", "再见");
			until(() -> "再见".equals(last(chat).text));
			assertEquals(1, rung.size());
			// a third colleague's message is pushed as a notice; the open chat still goes to 赵经理
			int pushed = Demo.PUSHED.size();
			try (Peer wang = new Peer("1003", "王五")) {
				wang.send("1001", "开会吗");
				// Waits until the notice for the third person's message has been pushed; that peer
				// closes after the message.
				until(() -> Demo.PUSHED.size() > pushed);
			}
			org.json.JSONObject push = Demo.PUSHED.get(pushed);
			assertEquals("1001", push.optString("account"));
			assertEquals("王五", push.optString("title"));
			assertEquals("开会吗", push.optString("content"));
			type(chat, "三点开");
			assertEquals("三点开", zhao.read().getString("content"));
			until(() -> "三点开".equals(last(chat).text));
			// The message sent after the push is still saved to the open chat's colleague.
			assertEquals("1009", Backend.find("letters", "id", last(chat).id).getString("to"));
			// two sent before the first one's save has answered: each bubble keeps its own text
			ListAdapter a = ((ListView) chat.findViewById(R.id.private_letter_content_list)).getAdapter();
			int n = a.getCount();
			type(chat, "好");
			type(chat, "一会见");
			until(() -> a.getCount() == n + 2);
			// Compared as a set because the two bubbles may come in either order; what matters is
			// that each keeps its own text.
			assertEquals(new HashSet<>(Arrays.asList("好", "一会见")), new HashSet<>(Arrays.asList(((ChatAction.Item) a.getItem(n)).text, last(chat).text)));
			chat.finish();
		} finally {
			// Resets the media provider and listener so later tests do not inherit them.
			ShadowMediaPlayer.resetStaticState();
		}
	}

	@Test
	public void aMessageToAnAbsentColleagueComesBackOutLineIsPushedAndKept() {
		int before = Demo.PUSHED.size();
		// Signs in as the approver and writes to an account that has no peer on the relay.
		BreadQActivity main = signIn(APPROVER);
		ChatAction chat = chat(main, "1001", "张三");
		// Blank text is refused with a toast and nothing is sent.
		type(chat, " ");
		assertEquals("请填写要发送的消息", ShadowToast.getTextOfLatestToast());
		type(chat, "明天见");
		// The undeliverable message is pushed as a notice to the receiver, titled with the
		// sender's name, and still saved as a letter from the approver to that account.
		until(() -> Demo.PUSHED.size() > before);
		org.json.JSONObject push = Demo.PUSHED.get(before);
		assertEquals("1001", push.optString("account"));
		assertEquals("明天见", push.optString("content"));
		assertEquals("赵经理", push.optString("title"));
		until(() -> "明天见".equals(last(chat).text));
		JSONObject kept = Backend.find("letters", "id", last(chat).id);
		assertEquals("1009", kept.getString("from"));
		assertEquals("1001", kept.getString("to"));
		chat.finish();
	}

	@Test
	public void withoutItsHistoryTheChatStillSendsAndHearsTheColleague() throws Exception {
		Backend.start();
		// Keeps the real history handler so the finally block can put it back for later tests.
		Function<Map<String, String>, Object> load = Backend.api.get(Const.LOAD_MESSAGE);
		// History loading now always throws, so the chat has no list to show.
		Backend.api.put(Const.LOAD_MESSAGE, p -> {
			throw new IllegalStateException("down");
		});
		try (Peer zhao = new Peer("1009", "赵经理")) {
			BreadQActivity main = signIn(BOUND);
			ChatAction chat = Robolectric.buildActivity(ChatAction.class, new Intent(main, ChatAction.class).putExtra("empid", "1009")).setup().get();
			// Waits only for the relay connection, since no adapter will come.
			until(() -> ManageClientConServer.getClientConServerIOSThread(1001) != null);
			type(chat, "在吗");
			assertEquals("在吗", zhao.read().getString("content"));
			zhao.send("1001", "在");
			idle(1000); // the save's answer and the reply come to a chat that shows no list
			chat.finish();
		} finally {
			Backend.api.put(Const.LOAD_MESSAGE, load);
		}
	}

	@Test
	public void theHistoryLoadsWithNoonAsAfternoonAndAMessageIsDeleted() {
		BreadQActivity main = signIn(BOUND);
		clearLetters("1001");
		// Today's date is taken from the app's own formatter, so the times below fall on the
		// current day.
		String today = MyDate.getDateEN().split(" ")[0];
		letter("1001", "1009", "午饭吃什么", today + " 09:30:00", "1");
		JSONObject noon = letter("1009", "1001", "食堂", today + " 12:05:00", "0");
		ChatAction chat = chat(main, "1009", "赵经理");
		ListView lv = (ListView) chat.findViewById(R.id.private_letter_content_list);
		assertEquals(2, lv.getAdapter().getCount());
		// Times of the current day show as the hour with a 上午 or 下午 prefix; 12:05 counts as
		// afternoon.
		assertEquals("上午09:30", text(row(lv, 0), R.id.tv_sendtime));
		View reply = row(lv, 1);
		assertEquals("下午12:05", text(reply, R.id.tv_sendtime));
		assertEquals(1, lv.getAdapter().getItemViewType(1)); // theirs: the left bubble
		// Long-pressing a message opens a menu whose item 1 deletes it; the list shrinks and the
		// viewer is added to the letter's del array.
		reply.findViewById(R.id.tv_chatcontent).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		until(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(noon.getJSONArray("del").contains("1001"));
		chat.finish();
	}
}
