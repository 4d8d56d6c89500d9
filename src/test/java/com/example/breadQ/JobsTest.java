/*
 * Drives the job-search screens end to end under Robolectric: each test signs in an account, opens
 * the home job tile or the Me tab, and follows lists, dropdown filters, a job's detail, applying,
 * recommending and saved jobs, checking both the views and what Backend.data ends up holding.
 * Static helpers find views, count and draw adapter rows, pick list items, and wait on toasts and
 * fields. One helper swaps a Backend path for a failing handler for the length of a single step.
 * Backend.data is shared, so tests that add or change seeded records put them back in finally
 * blocks, and the @Before hook clears any location fix.
 */
package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.AddPostWorkActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.ChooseFriendActivity;
import com.example.mi.ui.ContactsFriendsActivity;
import com.example.mi.ui.FindWorkActivity;
import com.example.mi.ui.FindWorkActivity01;
import com.example.mi.ui.FindWorkCityActivity;
import com.example.mi.ui.FindworkPosInfoActivity;
import com.example.mi.ui.MyCollectionPositionInfoActivity;
import com.example.mi.ui.MyPositionOfActivity;
import com.example.mi.util.XListView;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Job search (找工作): the lists, filters, a job's detail, applying, recommending and saved jobs. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/** Taps a home tile (they answer touches, not clicks) and opens the screen it starts. */
	static <T extends Activity> T tile(BreadQActivity main, int id, Class<T> type) {
		// The tile reacts to touch events rather than clicks, so a DOWN and then an UP are sent at
		// the same moment and at point (1,1) inside the view; next then returns the activity that
		// main started.
		View v = main.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		return next(main, type);
	}

	/**
	 * Looks id up in an Activity, or otherwise in a View, so `in` must be one of the two; an id
	 * missing from that screen or row ends in a NullPointerException rather than being skipped.
	 */
	static void tap(Object in, int id) {
		(in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id)).performClick();
	}

	/** Data rows of a list (without its header and footer views). */
	static int rows(ListView lv) {
		// The adapter's count includes header and footer views, so both are subtracted: a count of
		// 12 with one header and one footer gives 10 job rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Data row i as the list's adapter draws it, with its click listeners. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh view, so the row need not be on
		// screen or laid out; i is shifted past the headers, so 0 is always the first job.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** The text of view id in a screen or a row. */
	static String text(Object in, int id) {
		// Uses the same lookup as tap, and the cast needs the view to be a TextView or a subclass
		// such as EditText.
		return ((TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id))).getText().toString();
	}

	/** The job name shown in row i. */
	static String name(ListView lv, int i) {
		// Every call draws a fresh row, so using this inside until re-reads the adapter's current
		// data on each check.
		return text(row(lv, i), R.id.findwork_item_post);
	}

	/** Picks the item of a list that reads text. */
	static void pick(android.widget.AbsListView lv, String text) {
		// Compares each item's trimmed toString with text and passes the index of the first match
		// to the index-based pick below; indices are adapter positions, so header views are not
		// skipped.
		for (int i = 0; ; i++) if (text.equals(lv.getAdapter().getItem(i).toString().trim())) { pick(lv, i); return; }
	}

	/** Index of the first data row whose text view id shows name. */
	static int rowNamed(ListView lv, int id, String name) {
		// Both rows(lv) and each row are rebuilt on every pass, so the search sees the adapter's
		// current data; if no row matches, it fails with the missing name.
		for (int i = 0; i < rows(lv); i++) if (name.equals(text(row(lv, i), id))) return i;
		throw new AssertionError("no row " + name);
	}

	/** Data row i as the list shows it (laid out, attached). */
	static View shown(ListView lv, int i) {
		// settle lets layout run so the children exist; getChildAt counts only attached children,
		// so the headers are added and the first visible position subtracted. With one header and
		// position 0 at the top, data row 2 is child 3, and a row that is off screen gives null.
		settle();
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	/** Picks item i of a list whose listener is the list's (OnItemClickListener). */
	static void pick(android.widget.AbsListView lv, int i) {
		// performItemClick calls the list's OnItemClickListener with both position and id set to
		// i; the view passed is freshly drawn, not the one on screen.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	/** Waits for a toast with this text, then forgets it. */
	static void toast(String expected) {
		// The reset after a match clears the latest toast, so a later call that expects the same
		// text cannot pass on this earlier one.
		until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits until the screen's replies have filled these fields. */
	static void loaded(Object a, String... fields) {
		until(() -> {
			// Reads the screen's fields by name, private ones included; all of them must be
			// non-null, and an empty fields list passes at once.
			for (String f : fields) if (ReflectionHelpers.getField(a, f) == null) return false;
			return true;
		});
	}

	/** Runs step while the stand-in answers path with an error, and waits until it was asked. */
	static <T> T failing(String path, Supplier<T> step) {
		// start runs first so Backend.api already holds the handler for path, which is saved here
		// and put back in finally even when step or the wait throws.
		Backend.start();
		Function<Map<String, String>, Object> fn = Backend.api.get(path);
		AtomicBoolean asked = new AtomicBoolean();
		// The replacement records that it was called before it throws, and the throw is how this
		// path answers with an error.
		Backend.register(path, p -> {
			asked.set(true);
			throw new IllegalStateException("stand-in: " + path + " fails");
		});
		try {
			T t = step.get();
			// Returning only after the request was made keeps the normal handler from being
			// restored before the screen has asked.
			until(asked::get);
			return t;
		} finally {
			Backend.register(path, fn);
		}
	}

	/** Opens a list whose first load fails, then pulls it to refresh and to load more (no list to update yet). */
	static <T extends Activity & XListView.IXListViewListener> T pulledBeforeLoad(String path, Supplier<T> open) {
		// After failing returns, the normal handler is back, so only the first load fails; the
		// wait dialog captured right after opening must still close.
		T f = failing(path, open);
		Dialog wait = ShadowDialog.getLatestDialog();
		until(() -> !wait.isShowing());
		// Calls the pull callbacks directly, through the XListView.IXListViewListener bound on T,
		// at a moment when the screen has no list data to update.
		f.onRefresh();
		f.onLoadMore();
		idle(1500); // their replies arrive
		return f;
	}

	/** A row drawn for a labelled job and then reused for a job without labels shows none. */
	static void relabel(ListView lv, String labelled, String plain) {
		// The view drawn for the labelled job is passed back as convertView for the plain job;
		// finding 0 children in findwork_lab_ll shows that a recycled row drops the earlier
		// labels.
		View v = row(lv, rowNamed(lv, R.id.findwork_item_post, labelled));
		lv.getAdapter().getView(lv.getHeaderViewsCount() + rowNamed(lv, R.id.findwork_item_post, plain), v, lv);
		assertEquals(0, ((ViewGroup) v.findViewById(R.id.findwork_lab_ll)).getChildCount());
	}

	/** The resume went over https, its work and education notes as the profile of 1003 holds them. */
	static void resumeSent(JSONObject r) {
		// Callers clear Backend.PLAIN before applying, so none of the three resume paths may
		// appear in it; then the first work and edu notes of profile 1003 must match r_desc.
		for (String p : new String[] {URL.My_url.RESUME_HOST_TABLE, URL.My_url.RESUME_WORK_EXP, URL.My_url.RESUME_EDU_EXP}) assertFalse(p, Backend.PLAIN.contains(p));
		JSONObject me = Backend.find("jobProfiles", "stfid", "1003");
		for (String k : new String[] {"work", "edu"})
			assertEquals(me.getJSONArray(k).getJSONObject(0).getString("note"), r.getJSONArray(k).getJSONObject(0).getString("r_desc"));
	}

	/** Applications of stfid for a posting, as the stand-in stored them. */
	static long applied(String stfid, String postid) {
		// Counts records that match both stfid and postid, so a refused repeat leaves the count at
		// 1.
		return Backend.data.getJSONArray("jobApplies").stream()
				.filter(o -> stfid.equals(((JSONObject) o).getString("stfid")) && postid.equals(((JSONObject) o).getString("postid"))).count();
	}

	/** Lets layout and posted work run. */
	static void settle() {
		// Moves the paused main looper's clock forward 100 ms, which runs layout passes and any
		// posted or delayed work that falls due in that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static ListView list(Activity a) {
		// Waits for both an adapter and at least one data row, so it only fits lists that are
		// expected to fill.
		ListView lv = (ListView) a.findViewById(R.id.xListView);
		until(() -> lv.getAdapter() != null && rows(lv) > 0);
		return lv;
	}

	static long count(String key, String field, String value) {
		// Counts the records under key whose field equals value; value.equals puts the null check
		// on the record side, so records without the field simply don't match.
		return Backend.data.getJSONArray(key).stream().filter(o -> value.equals(((JSONObject) o).getString(field))).count();
	}

	static FindWorkActivity bound() {
		// The BOUND account's job tile opens FindWorkActivity, while the UNBOUND account's tile
		// opens FindWorkActivity01.
		return tile(signIn(BOUND), R.id.fragment_home_LL01, FindWorkActivity.class);
	}

	/** The unbound list, its district dropdown filled (its views are bound once the districts arrive). */
	static FindWorkActivity01 unboundList() {
		FindWorkActivity01 f = tile(signIn(UNBOUND), R.id.fragment_home_LL01, FindWorkActivity01.class);
		// Waits for the district dropdown's adapter before the job list, because the screen binds
		// its views only once the districts arrive.
		until(() -> ((ListView) f.findViewById(R.id.findwork02_Shoplist_onelist)).getAdapter() != null);
		list(f);
		return f;
	}

	/** Opens the detail of the list row showing name and waits for its profile requests. */
	static FindworkPosInfoActivity detail(Activity f, String name) {
		ListView lv = list(f);
		// The click goes to the row's own listener, not the list's item listener; loaded then
		// waits for the three profile fields, so a later tap on apply acts on a loaded profile.
		row(lv, rowNamed(lv, R.id.findwork_item_post, name)).performClick();
		FindworkPosInfoActivity d = next(f, FindworkPosInfoActivity.class);
		loaded(d, "message", "workMsg", "eduMsg");
		return d;
	}

	@Before
	public void noFix() {
		// Clears both the system property and Base.city so a fix set by one test does not carry
		// over into the next.
		System.clearProperty("location.city");
		Base.city = null;
	}

	@Test
	public void theListLoadsTenAtATimeRefreshesAndLoadsMore() {
		// Opens the list through a failed first load and early pulls, so every later step also
		// shows the screen recovering from them.
		FindWorkActivity f = pulledBeforeLoad(Const.LOAD_JOBINFOVER, JobsTest::bound);
		// Puts focus on the search field before a blank search is run from it.
		shadowOf(f).setCurrentFocus(f.findViewById(R.id.findwork_auto));
		tap(f, R.id.findwork_LL_Sea_Mess); // a blank search loads the list again
		ListView lv = list(f);
		relabel(lv, "销售代表", "收银员");
		// The second page can hold no more posts than were seeded, which is why the checks below
		// use min(20, all).
		int all = Backend.data.getJSONArray("jobPosts").size();
		assertEquals(10, rows(lv));
		assertEquals("销售代表", name(lv, 0));
		assertEquals("4000-8000", text(row(lv, 0), R.id.findwork_item_sal));
		// The last adapter position is the footer, and clicking it loads the next ten jobs.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick(); // the footer: load more
		until(() -> rows(lv) == Math.min(20, all));
		// Clones J013 under a new id and name with an rtime far ahead of the rest, so after a
		// refresh it is expected in the first row.
		JSONObject fresh = (JSONObject) Backend.find("jobPosts", "id", "J013").clone();
		fresh.put("id", "J900");
		fresh.put("name", "店长");
		fresh.put("rtime", "2099-01-01");
		Backend.data.getJSONArray("jobPosts").add(fresh);
		try {
			long t = SystemClock.uptimeMillis();
			// A press at y 10 followed by moves down to y 300 in steps of 10 makes the pull that
			// starts a refresh.
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
			// a drag in steps: the press lands on a row, and the list takes the gesture over from it only on a move
			for (int y = 20; y <= 300; y += 10) lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
			until(() -> "店长".equals(name(lv, 0)));
			// After the refresh, the list is expected to hold the same number of rows it held
			// after loading more.
			assertEquals(Math.min(20, all), rows(lv));
		} finally {
			// The added post is removed even when a check fails, so other tests see only the
			// seeded posts.
			Backend.data.getJSONArray("jobPosts").remove(fresh);
		}
	}

	@Test
	public void theCityComesFromTheFixAndFromThePicker() {
		System.setProperty("location.city", "北京市");
		Base.city = "北京市"; // known from an earlier screen: the list waits for this screen's fix
		FindWorkActivity f = bound();
		ListView lv = list(f);
		// The address label shows the city cut short with an ellipsis, and the list holds exactly
		// the seeded posts for that city.
		assertEquals("北京…", text(f, R.id.findwork_Txt_Addr));
		assertEquals(count("jobPosts", "city", "北京市"), rows(lv));
		assertEquals("Java开发工程师", name(lv, 0));

		// Drops the Beijing fix before the unbound part, so the city there comes only from the
		// picker.
		System.clearProperty("location.city");
		Base.city = null;
		FindWorkActivity01 u = unboundList();
		relabel(list(u), "销售代表", "收银员");
		tap(u, R.id.findwork_LL_Addr);
		FindWorkCityActivity c = next(u, FindWorkCityActivity.class);
		ListView cities = (ListView) c.findViewById(R.id.find_work_city_lv);
		pick(cities, "上海市");
		// Hands the picker's result code and intent back to u the way onActivityResult would get
		// them.
		shadowOf(u).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		ListView ul = (ListView) u.findViewById(R.id.xListView), districts = (ListView) u.findViewById(R.id.findwork02_Shoplist_onelist);
		// Both the job list and the district dropdown reload for the new city: its seeded posts
		// and 5 district entries.
		until(() -> rows(ul) == count("jobPosts", "city", "上海市") && districts.getAdapter().getCount() == 5);
		assertEquals("上海…", text(u, R.id.findwork_Txt_Addr));
	}

	@Test
	public void aFixOnTheFirstOpenLeavesNoWaitDialog() {
		System.setProperty("location.city", "北京市");
		FindWorkActivity01 f = tile(signIn(UNBOUND), R.id.fragment_home_LL01, FindWorkActivity01.class);
		Dialog wait = ShadowDialog.getLatestDialog();
		until(() -> "北京…".equals(text(f, R.id.findwork_Txt_Addr)));
		until(() -> !wait.isShowing());
	}

	@Test
	public void aKeywordSearchKeepsItsHistoryForSuggestionsUntilCleared() {
		FindWorkActivity f = bound();
		ListView lv = list(f), hints = (ListView) f.findViewById(R.id.findwork_LV_Sea);
		EditText et = (EditText) f.findViewById(R.id.findwork_auto);
		View panel = f.findViewById(R.id.findwork_LL_Sea), go = f.findViewById(R.id.findwork_LL_Sea_Mess);
		shadowOf(f).setCurrentFocus(et);
		// Each term is searched from a reopened panel, and every search must hide the panel and
		// leave exactly one matching row.
		for (String term : new String[] {"司机", "厨师"}) {
			tap(f, R.id.findwork_LL_Pos);
			et.setText(term);
			go.performClick();
			until(() -> rows(lv) == 1 && term.equals(name(lv, 0)));
			assertEquals(View.GONE, panel.getVisibility());
		}
		// History keeps the newest term first, each followed by a comma.
		assertEquals("厨师,司机,", f.getSharedPreferences("search_history", 0).getString("search_history", null));
		tap(f, R.id.findwork_LL_Pos);
		et.setText("司");
		// Typing 司 narrows the suggestions to the one stored term that contains it.
		assertEquals(1, hints.getAdapter().getCount());
		pick(hints, 0); // fills the field with the suggestion and searches it again, moving it first
		until(() -> "司机".equals(name(lv, 0)));
		assertEquals("司机,厨师,", f.getSharedPreferences("search_history", 0).getString("search_history", null));
		go.performClick(); // a blank search lists every job again
		until(() -> rows(lv) == 10);
		tap(f, R.id.findwork_Txt_Sea_Del);
		// Clearing stores an empty string instead of removing the key; otherwise the default null
		// would come back.
		assertEquals("", f.getSharedPreferences("search_history", 0).getString("search_history", null));
		assertEquals(View.GONE, hints.getVisibility());
	}

	@Test
	public void theUnboundListFiltersByDistrictAndPayAndSorts() {
		System.setProperty("location.city", "上海市");
		Base.city = "上海市";
		FindWorkActivity01 f = tile(signIn(UNBOUND), R.id.fragment_home_LL01, FindWorkActivity01.class);
		ListView lv = list(f), districts = (ListView) f.findViewById(R.id.findwork02_Shoplist_onelist);
		ListView types = (ListView) f.findViewById(R.id.findwork02_Shoplist_onelist1), ranges = (ListView) f.findViewById(R.id.findwork02_Shoplist_twolist1);
		ListView orders = (ListView) f.findViewById(R.id.findwork02_Shoplist_threelist);
		// The filters are used only after all 5 district entries have loaded for 上海市.
		until(() -> districts.getAdapter() != null && districts.getAdapter().getCount() == 5);
		tap(f, R.id.findwork02_Shoplist_title_textbtn3);
		pick(orders, 2); // 推荐金排序
		until(() -> "司机".equals(name(lv, 0)));
		tap(f, R.id.findwork02_Shoplist_title_textbtn3);
		pick(orders, 3); // 薪资排序
		until(() -> "厨师".equals(name(lv, 0)));
		tap(f, R.id.findwork02_Shoplist_title_textbtn1);
		pick(districts, "闵行区");
		// With the sort order left from before, 闵行区 has two jobs and 司机 comes first.
		until(() -> rows(lv) == 2 && "司机".equals(name(lv, 0)));
		tap(f, R.id.findwork02_Shoplist_title_textbtn2);
		pick(types, 2); // 日薪
		pick(ranges, 0); // 全部日薪
		until(() -> rows(lv) == 1 && "普工".equals(name(lv, 0)));
		assertEquals("全部日薪", text(f, R.id.findwork02_Shoplist_title_textbtn2));
		tap(f, R.id.findwork02_Shoplist_title_textbtn2);
		pick(types, 1);
		pick(ranges, 5); // 8000以上/月: pays reaching 8000, none in 闵行区
		// No job matches, so the screen shows its empty-result panel findwork_validate_LL.
		until(() -> f.findViewById(R.id.findwork_validate_LL).getVisibility() == View.VISIBLE);
		tap(f, R.id.findwork02_Shoplist_title_textbtn1);
		pick(districts, 0); // 全部地区
		// Going back to all districts brings the list back into view with two jobs, 厨师 first.
		until(() -> lv.getVisibility() == View.VISIBLE && rows(lv) == 2 && "厨师".equals(name(lv, 0)));
		assertEquals("销售代表", name(lv, 1));
	}

	@Test
	public void aCategoryPickedFromTheSearchPanelFiltersTheList() {
		// the districts and the first list fail, and pulls find no list: the search panel works all the same
		FindWorkActivity01 f = failing(Const.CTY_MBQ, () -> pulledBeforeLoad(Const.LOAD_JOBINFOUN,
				() -> tile(signIn(UNBOUND), R.id.fragment_home_LL01, FindWorkActivity01.class)));
		ListView lv = (ListView) f.findViewById(R.id.xListView);
		tap(f, R.id.findwork_LL_Pos);
		// Opening the category picker also hides the search panel.
		tap(f, R.id.findwork_LL_Sea_Pos);
		assertEquals(View.GONE, f.findViewById(R.id.findwork_LL_Sea).getVisibility());
		AddPostWorkActivity p = next(f, AddPostWorkActivity.class);
		pick((GridView) p.findViewById(R.id.add_post_gridview2), 0); // 餐饮 opens its job titles
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("餐饮", ((TextView) d.findViewById(R.id.findwork01_Dialog_Txt)).getText().toString());
		pick((GridView) d.findViewById(R.id.findwork01_Dialog_GV), 0); // 服务员
		// Returns the picker's result to the list screen; the label and list then show only 服务员
		// jobs.
		shadowOf(f).receiveResult(p.getIntent(), shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("服务员", text(f, R.id.findwork_Txt_Pos));
		// The adapter is checked for null because the first load failed and no earlier reply set
		// it.
		until(() -> lv.getAdapter() != null && rows(lv) == 1 && "服务员".equals(name(lv, 0)));
	}

	@Test
	public void aJobsDetailShowsThePositionAndTheCompanyTabs() {
		FindworkPosInfoActivity d = detail(bound(), "厨师");
		settle();
		assertEquals("厨师", text(d, R.id.title_id));
		assertEquals("5000-9000 元/月", text(d, R.id.pos_info_pay_tv));
		assertEquals("3-5年  学历不限  男  22-45岁", text(d, R.id.pos_info_req_tv));
		// The second tab moves the ViewPager to page 1, where the company details are shown.
		tap(d, R.id.findwork_pos_info_RBtn02);
		settle();
		assertEquals(1, ((ViewPager) d.findViewById(R.id.findwork_pos_info_VP)).getCurrentItem());
		assertEquals("示例餐饮有限公司", text(d, R.id.comp_info_rzcomp_tv));
	}

	@Test
	public void applyingSendsTheResumeChainAndARepeatIsRefused() {
		FindWorkActivity01 f = unboundList();
		FindworkPosInfoActivity d = detail(f, "文员");
		// Cleared right before applying, so resumeSent checks only the requests of this
		// application.
		Backend.PLAIN.clear();
		tap(d, R.id.findwork_pos_info_LL02);
		toast("简历投递成功");
		// A successful application closes the detail screen.
		assertTrue(d.isFinishing());
		JSONObject a = Backend.find("jobApplies", "postid", "J006");
		assertEquals("1003", a.getString("stfid"));
		JSONObject r = Backend.find("jobResumes", "id", a.getString("rcid"));
		assertEquals("P006", r.getString("r_post"));
		assertEquals("示例饭店", r.getJSONArray("work").getJSONObject(0).getString("r_company"));
		assertEquals("烹饪", r.getJSONArray("edu").getJSONObject(0).getString("r_major"));
		resumeSent(r);
		// The same job is opened and applied for again; the refusal must leave exactly one
		// application.
		FindworkPosInfoActivity again = detail(f, "文员");
		tap(again, R.id.findwork_pos_info_LL02);
		toast("请勿重复投递");
		assertEquals(1, applied("1003", "J006"));
	}

	@Test
	public void aBoundAccountAndAnIncompleteProfileAreRefused() {
		// Started here so Backend.data can be read before any screen exists.
		Backend.start();
		int resumes = Backend.data.getJSONArray("jobResumes").size();
		FindworkPosInfoActivity d = detail(bound(), "前台接待");
		tap(d, R.id.findwork_pos_info_LL02);
		assertEquals("已绑定工作台，不能投递简历", ShadowToast.getTextOfLatestToast());
		JSONObject me = Backend.find("jobProfiles", "stfid", "1003");
		String birth = me.getString("birth");
		// A blank birth date makes the profile incomplete; the value is restored in finally
		// because Backend.data is shared.
		me.put("birth", "");
		try {
			d = detail(unboundList(), "前台接待");
			tap(d, R.id.findwork_pos_info_LL02);
			assertEquals("您的信息不完整，请完善个人资料的基本信息", ShadowToast.getTextOfLatestToast());
		} finally {
			me.put("birth", birth);
		}
		FindWorkActivity01 u = unboundList();
		ListView lv = list(u);
		// The detail opens while its profile request fails, so the screen holds no profile and
		// refuses for the same reason.
		d = failing(Const.VIEW_EMP_INFO, () -> nextAfter(row(lv, rowNamed(lv, R.id.findwork_item_post, "前台接待")), u, FindworkPosInfoActivity.class));
		tap(d, R.id.findwork_pos_info_LL02); // no profile
		assertEquals("您的信息不完整，请完善个人资料的基本信息", ShadowToast.getTextOfLatestToast());
		settle();
		// settle gives any late request time to run; none of the three refusals may have stored a
		// resume.
		assertEquals(resumes, Backend.data.getJSONArray("jobResumes").size());
	}

	@Test
	public void aJobIsRecommendedToAFriendOnce() {
		FindWorkActivity f = bound();
		FindworkPosInfoActivity d = detail(f, "客服专员");
		tap(d, R.id.findwork_pos_info_LL03);
		ChooseFriendActivity c = next(d, ChooseFriendActivity.class);
		ListView friends = (ListView) c.findViewById(R.id.listview);
		until(() -> friends.getAdapter() != null);
		assertEquals(1, friends.getAdapter().getCount());
		// The chooser lists only one friend for this account.
		assertEquals("赵经理", ((ContactsFriendsActivity.Friend) friends.getAdapter().getItem(0)).name);
		pick(friends, 0);
		toast("推荐成功");
		assertTrue(c.isFinishing());
		JSONObject n = (JSONObject) Backend.data.getJSONArray("jobNominations").stream()
				.filter(o -> "1001".equals(((JSONObject) o).getString("from")) && "J002".equals(((JSONObject) o).getString("jobid"))).findFirst().get();
		try {
			assertEquals("1009", n.getString("stfid"));
			// The stored flag must start with N and digits, followed by &&0#.
			assertTrue(n.getString("flag").matches("N\\d+&&0#.*"));
			// Recommending the same job to the same friend a second time is refused.
			ChooseFriendActivity again = nextAfter(d.findViewById(R.id.findwork_pos_info_LL03), d, ChooseFriendActivity.class);
			ListView fl = (ListView) again.findViewById(R.id.listview);
			until(() -> fl.getAdapter() != null);
			pick(fl, 0);
			toast("推荐失败");
		} finally {
			Backend.data.getJSONArray("jobNominations").remove(n); // the bonus lists' sums stay as seeded
		}
	}

	@Test
	public void savedJobsListOpenAndApplyFromTheMeTab() {
		MyPositionOfActivity m = saved(UNBOUND);
		ListView lv = list(m);
		// The list holds exactly the jobs saved for account 1003.
		assertEquals(count("jobCollects", "stfid", "1003"), rows(lv));
		View job = row(lv, rowNamed(lv, R.id.findwork_item_post, "客服专员"));
		tap(failing(Const.VIEW_EMP_INFO, () -> nextAfter(job, m, MyCollectionPositionInfoActivity.class)), R.id.findwork_pos_info_LL02); // no profile: nothing sent
		// Reopened with the normal handler back, so the profile loads this time.
		MyCollectionPositionInfoActivity d = nextAfter(job, m, MyCollectionPositionInfoActivity.class);
		loaded(d, "message", "workMsg", "eduMsg");
		settle();
		assertEquals("客服专员", text(d, R.id.pos_info_name_tv));
		assertEquals(View.VISIBLE, d.findViewById(R.id.pos_info_uncollect_bt).getVisibility());
		Backend.PLAIN.clear();
		tap(d, R.id.findwork_pos_info_LL02);
		toast("简历投递成功");
		// Exactly one application for J002, and its resume went out the way resumeSent checks.
		assertEquals(1, applied("1003", "J002"));
		resumeSent(Backend.find("jobResumes", "id", Backend.find("jobApplies", "postid", "J002").getString("rcid")));
	}

	@Test
	public void aSavedJobIsRemovedFromTheListOrFromItsDetail() {
		MyPositionOfActivity m = saved(UNBOUND);
		ListView lv = list(m);
		int before = rows(lv);
		relabel(lv, "客服专员", "收银员");
		// Touch events need the row as it is laid out on screen, not a freshly drawn copy.
		View v = shown(lv, rowNamed(lv, R.id.findwork_item_post, "收银员"));
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Holding the press for a second of looper time turns it into a long press before the UP
		// is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
		assertNull(shadowOf(m).getNextStartedActivity()); // the long press opens no detail
		// The long press asks for confirmation, and confirming it removes the saved job.
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		toast("已取消收藏");
		assertEquals(before - 1, rows(lv));
		assertFalse(Backend.data.getJSONArray("jobCollects").toString().contains("J008"));
		row(lv, rowNamed(lv, R.id.findwork_item_post, "快递员")).performClick();
		MyCollectionPositionInfoActivity d = next(m, MyCollectionPositionInfoActivity.class);
		settle();
		tap(d, R.id.pos_info_uncollect_bt);
		toast("已取消收藏");
		// Once removed, the detail's uncollect button is disabled, so it cannot be tapped twice.
		assertFalse(d.findViewById(R.id.pos_info_uncollect_bt).isEnabled());
		// Going back reloads the list, which is then two rows shorter than at the start.
		shadowOf(m).receiveResult(d.getIntent(), Activity.RESULT_CANCELED, null); // back: the list reloads
		until(() -> rows(lv) == before - 2);
		assertFalse(Backend.data.getJSONArray("jobCollects").toString().contains("J012"));
	}

	@Test
	public void withoutSavedJobsThePanelOffersTheJobSearch() {
		// This account has no saved jobs, so the empty panel appears.
		MyPositionOfActivity m = saved(SEVEN_DAYS);
		View panel = m.findViewById(R.id.friend_validate_LL);
		until(() -> panel.getVisibility() == View.VISIBLE);
		// The panel closes the saved list and opens the job search.
		panel.performClick();
		assertTrue(m.isFinishing());
		next(m, FindWorkActivity.class);
	}

	/** The saved jobs of an account, from the Me tab. */
	static MyPositionOfActivity saved(String phone) {
		BreadQActivity main = signIn(phone);
		// Opens the Me tab; settle then lets its views lay out before me_position is clicked.
		tap(main, R.id.main_RBtn_05);
		settle();
		return nextAfter(main.findViewById(R.id.me_position), main, MyPositionOfActivity.class);
	}

	/** Taps v and opens the screen from started. */
	static <T extends Activity> T nextAfter(View v, Activity from, Class<T> type) {
		// Clicks the view and returns the activity that from started as a result.
		v.performClick();
		return next(from, type);
	}
}
