package com.example.breadQ;

import static com.example.breadQ.ClaimsTest.*;
import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.*;
import com.quametec.tools.URL.My_url;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Applications (单据申请, tile 3) and approvals (审批, tile 4), with the work grid's approval badge. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	private static int seq = new Random().nextInt(50000);

	/** A new request of employee E001 through the stand-in; the stored request. */
	static JSONObject request(String applyPath, String type) {
		LocalDateTime s = LocalDateTime.of(2030, 1, 1, 9, 0).plusHours(++seq);
		DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		call(applyPath, "compid", "C001", "stfid", "E001", "type", type, "sdate", s.format(f), "edate", s.plusHours(3).format(f),
				"days", "0.5", "note", "测试");
		return last("attRequests");
	}

	static ListView page(FragmentActivity a, int page, int id) {
		return (ListView) a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(id);
	}

	static <T extends Activity> T tile(BreadQActivity main, int tile, Class<T> type) {
		((GridView) main.findViewById(R.id.work_GV)).performItemClick(null, tile, tile);
		return next(main, type);
	}

	/** Opens 单据申请 as the bound employee, then one of its tiles. */
	static <T extends FragmentActivity> T apply(int tileId, Class<T> type) {
		DanJuShenQingActivity d = tile(signIn(BOUND), 3, DanJuShenQingActivity.class);
		d.findViewById(tileId).performClick();
		return next(d, type);
	}

	/** Picks a date, then a time, in the pickers the form opens. */
	static void pickTime(View form, int id, int day, int hour) {
		form.findViewById(id).performClick();
		pickDate(2031, 5, day);
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, 0);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the form (type item, or -1 for none; day of May 2031, 9:00 to 18:00) and sends it. */
	static void send(FragmentActivity a, int typeItem, int day, String days) {
		View form = a.getSupportFragmentManager().getFragments().get(0).getView();
		if (typeItem >= 0) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			until(() -> {
				click(form, R.id.shen_qing_form_LL_type);
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			});
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(typeItem);
		}
		pickTime(form, R.id.shen_qing_form_LL_start, day, 9);
		pickTime(form, R.id.shen_qing_form_LL_end, day, 18);
		type(a, R.id.shen_qing_form_ET_days, days);
		type(a, R.id.shen_qing_form_ET_note, "项目" + day);
		click(a, R.id.shen_qing_form_Btn);
		until(() -> "提交成功".equals(toast()));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.tab_VP)).getCurrentItem());
	}

	@Test
	public void applyingForOvertimeListsItUnderApproval() {
		JiaBanShenQingActivity a = apply(R.id.approve_01, JiaBanShenQingActivity.class);
		send(a, 1, 3, "1");
		JSONObject r = last("attRequests");
		assertEquals("2031-05-03 09:00", r.getString("sdate"));
		ListView own = list(a, R.id.shenqingliebiao_LV);
		View v = view(own, row(own, Fragment_JiaBanLieBiao.Item.class, i -> r.getString("sdate").equals(i.time)));
		assertEquals("审批中", text(v, R.id.shenqingliebiao_item_TxtState));
		assertEquals("周末加班", text(v, R.id.shenqingliebiao_item_TxtType));
	}

	@Test
	public void applyingForLeaveShowsTheTypesAndTheAnnualBalance() {
		XiuJiaShenQingActivity a = apply(R.id.approve_02, XiuJiaShenQingActivity.class);
		send(a, 2, 4, "1");
		assertEquals("病假", last("attRequests").getString("type"));
		ListView own = list(a, R.id.shenqingliebiao_LV);
		row(own, Fragment_XiuJiaLieBiao.Item.class, i -> "2031-05-04 09:00".equals(i.time) && "审批中".equals(i.state));
		assertEquals("3", text(a, R.id.shenqingliebiao_hour)); // seed: 5 days a year, 2 taken
	}

	@Test
	public void applyingToBeOutHasNoTypeAndListsIt() {
		WaiChuShenQingActivity a = apply(R.id.approve_03, WaiChuShenQingActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.shen_qing_form_LL_type).getVisibility());
		send(a, -1, 6, "1");
		ListView own = list(a, R.id.shenqingliebiao_LV);
		View v = view(own, row(own, Fragment_WaiChuLieBiao.Item.class, i -> "2031-05-06 09:00".equals(i.time)));
		assertEquals("出差", text(v, R.id.shenqingliebiao_item_TxtType));
		assertEquals("审批中", text(v, R.id.shenqingliebiao_item_TxtState));
	}

	@Test
	public void anApplicationNeedsItsTypeAndAnEndAfterItsStart() {
		JiaBanShenQingActivity a = apply(R.id.approve_01, JiaBanShenQingActivity.class);
		View form = a.getSupportFragmentManager().getFragments().get(0).getView();
		click(a, R.id.shen_qing_form_Btn);
		assertEquals("请选择类型", toast());
		until(() -> {
			click(form, R.id.shen_qing_form_LL_type);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		assertEquals(3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pickTime(form, R.id.shen_qing_form_LL_start, 9, 18);
		pickTime(form, R.id.shen_qing_form_LL_end, 9, 9);
		click(a, R.id.shen_qing_form_Btn);
		assertEquals("结束时间须晚于开始时间", toast());
		assertEquals("2031-05-09 18:00", text(form, R.id.shen_qing_form_Txt_start));
	}

	/** Pending items for the approver E009 (of C001's other employees): requests of a kind, or claims when kind is null. */
	static int pending(String kind) {
		int n = 0;
		for (Object o : Backend.list(kind == null ? "bxdBills" : "attRequests")) {
			JSONObject i = (JSONObject) o;
			if ((kind == null || kind.equals(i.getString("kind"))) && "审批中".equals(i.getString("state"))
					&& "C001".equals(i.getString("compid")) && !"E009".equals(i.getString("empid"))) n++;
		}
		return n;
	}

	/** The count a tile shows: its badge's number, or 0 when the badge is hidden. */
	static int shown(Activity a, int img, int text) {
		return a.findViewById(img).getVisibility() == View.GONE ? 0 : Integer.parseInt(text(a, text));
	}

	static DanJuApproveActivity approvals(BreadQActivity main) {
		return tile(main, 4, DanJuApproveActivity.class);
	}

	static View badge(BreadQActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.work_GV);
		until(() -> grid.getChildCount() > 4);
		return grid.getChildAt(4).findViewById(R.id.work_item_not_Img);
	}

	@Test
	public void theApproverSeesThePendingCountOfEachKind() {
		request(My_url.OVERTIME_APPLY, "工作日加班");
		request(My_url.GO_OUT_APPLY, "");
		BreadQActivity main = signIn(APPROVER);
		View badge = badge(main);
		until(() -> badge.getVisibility() == View.VISIBLE);
		DanJuApproveActivity d = approvals(main);
		until(() -> shown(d, R.id.jiaban_img, R.id.jiaban_text) == pending("ovt"));
		assertEquals(pending("vct"), shown(d, R.id.xiujia_img, R.id.xiujia_text));
		assertEquals(pending("out"), shown(d, R.id.waichu_img, R.id.waichu_text));
		assertEquals(pending(null), shown(d, R.id.baoxiao_img, R.id.baoxiao_text));
	}

	/** From the approvals screen: opens a kind's list, the request, and passes or rejects it with an opinion. */
	static void decideInApp(DanJuApproveActivity d, int tileId, Class<? extends WaitApproveActivity> type, String pkvl, boolean pass) {
		d.findViewById(tileId).performClick();
		WaitApproveActivity w = next(d, type);
		ListView lv = page(w, 0, R.id.wait_xiujia_list);
		int at = row(lv, WaitApproveListFragment.Item.class, i -> pkvl.equals(i.pkvl));
		lv.performItemClick(null, at, at);
		WaitApproveCountActivity c = next(w, WaitApproveCountActivity.class);
		ListView trail = list(c, R.id.wait_xiujia_count_list);
		row(trail, WaitApproveCountActivity.Note.class, n -> "提交".equals(n.res));
		View head = trail.getAdapter().getView(0, null, trail);
		assertEquals("张三", text(head, R.id.wait_approve_head_name));
		click(c, pass ? R.id.wait_xiujia_count_yes_pass : R.id.wait_xiujia_count_no_pass);
		assertEquals("请输入审批意见！", toast());
		type(c, R.id.wait_xiujia_count_note, pass ? "同意" : "不同意");
		click(c, pass ? R.id.wait_xiujia_count_yes_pass : R.id.wait_xiujia_count_no_pass);
		until(c::isFinishing);
		assertEquals("审批成功！", toast());
		ListView history = page(w, 1, R.id.wait_xiujia_list);
		View h = view(history, row(history, WaitApproveListFragment.Item.class, i -> pkvl.equals(i.pkvl)));
		assertEquals(pass ? "通过" : "不通过", text(h, R.id.wait_approve_item_state));
		w.finish();
	}

	@Test
	public void approvingAndRejectingEachKindOfRequest() {
		String[] apply = { My_url.OVERTIME_APPLY, My_url.VACATION_APPLY, My_url.GO_OUT_APPLY }, types = { "工作日加班", "事假", "" };
		String[] kinds = { "ovt", "vct", "out" }, own = { My_url.OVERTIME_LIST, My_url.VACATION_LIST, My_url.GO_OUT_LIST };
		int[] tiles = { R.id.approve_01, R.id.approve_02, R.id.approve_03 }, imgs = { R.id.jiaban_img, R.id.xiujia_img, R.id.waichu_img };
		int[] texts = { R.id.jiaban_text, R.id.xiujia_text, R.id.waichu_text };
		List<Class<? extends WaitApproveActivity>> lists = List.of(WaitJiaBanApproveActivity.class, WaitApproveXiuJiaActivity.class, WaitWaiChuApproveActivity.class);
		for (int k = 0; k < 3; k++) {
			JSONObject yes = request(apply[k], types[k]), no = request(apply[k], types[k]);
			DanJuApproveActivity d = approvals(signIn(APPROVER));
			int img = imgs[k], text = texts[k], before = pending(kinds[k]);
			until(() -> shown(d, img, text) == before);
			decideInApp(d, tiles[k], lists.get(k), yes.getString("pkvl"), true);
			decideInApp(d, tiles[k], lists.get(k), no.getString("pkvl"), false);
			until(() -> shown(d, img, text) == before - 2);
			String states = ""; // in the applicant's own list
			for (Object o : (JSONArray) call(own[k], "stfid", "E001"))
				if (List.of(yes.getString("sdate"), no.getString("sdate")).contains(((JSONObject) o).getString("time")))
					states += ((JSONObject) o).getString("state") + " ";
			assertEquals("不通过 通过 ", states);
		}
	}

	@Test
	public void approvingAndRejectingAnExpenseClaim() {
		String yes = claim("88", "12").getString("pkvl"), no = claim("5").getString("pkvl");
		DanJuApproveActivity d = approvals(signIn(APPROVER));
		click(d, R.id.approve_04);
		WaitBaoXiaoApproverActivity w = next(d, WaitBaoXiaoApproverActivity.class);
		Backend.PLAIN.clear();
		for (String pkvl : new String[] { yes, no }) {
			ListView lv = page(w, 0, R.id.wait_xiujia_list);
			int at = row(lv, WaitApproverBaoxiaoFragment.WaiChuItem.class, i -> pkvl.equals(i.pkvl));
			lv.performItemClick(null, at, at);
			WaitBaoXiaoApproverCountActivity c = next(w, WaitBaoXiaoApproverCountActivity.class);
			ListView main = list(c, R.id.wait_xiujia_count_list);
			View head = main.getAdapter().getView(0, null, main);
			assertEquals("张三", text(head, R.id.wait_xiujia_count_name));
			row(main, WaitBaoXiaoApproverCountActivity.BaoXiao.class, n -> "提交".equals(n.res));
			if (pkvl.equals(yes)) {
				ListView lines = list(head, R.id.wait_xiujia_count_list1);
				assertEquals("100", text(head, R.id.wait_xiujia_count_money));
				view(lines, row(lines, WaitBaoXiaoApproverCountActivity.Item.class, i -> "88".equals(i.pay))).performClick();
				CheckBillInfoActivity line = next(c, CheckBillInfoActivity.class);
				assertEquals("2024-03-01", text(line, R.id.write_bxd_Txt_date));
				assertEquals("餐饮费", text(line, R.id.write_bxd_Txt_type));
			}
			click(c, R.id.wait_xiujia_count_yes_pass);
			assertEquals("请输入审批意见！", toast());
			type(c, R.id.wait_xiujia_count_note, "已核对");
			c.findViewById(pkvl.equals(yes) ? R.id.wait_xiujia_count_yes_pass : R.id.wait_xiujia_count_no_pass).performClick();
			until(c::isFinishing);
		}
		assertEquals("通过", Backend.find("bxdBills", "pkvl", yes).getString("state"));
		assertEquals("不通过", Backend.find("bxdBills", "pkvl", no).getString("state"));
		assertFalse(Backend.PLAIN.contains("HRM_HandleBills/approve") || Backend.PLAIN.contains("HRM_HandleBills/invalid"));
		ListView history = page(w, 1, R.id.wait_xiujia_list);
		int at = row(history, WaitApproverBaoXiaoFragmentHoistry.BaoXiaoHoistryItem.class, i -> yes.equals(i.pkvl) && "通过".equals(i.state));
		history.performItemClick(null, at, at);
		WaitApproverBaoXiaoHoistryActivity h = next(w, WaitApproverBaoXiaoHoistryActivity.class);
		assertEquals("张三-报销单申请审批", text(h, R.id.title_id));
		assertNull(h.findViewById(R.id.wait_xiujia_count_yes_pass));
		ListView main = list(h, R.id.wait_xiujia_count_list);
		row(main, WaitApproverBaoXiaoHoistryActivity.BaoXiao.class, n -> "已核对".equals(n.opinion));
		ListView lines = (ListView) main.getAdapter().getView(0, null, main).findViewById(R.id.wait_xiujia_count_list1);
		row(lines, WaitApproverBaoXiaoHoistryActivity.Item.class, i -> "12".equals(i.pay));
	}

	@Test
	public void theBadgeOnTheWorkGridFollowsTheCounts() {
		Backend.start();
		for (String list : new String[] { "attRequests", "bxdBills" }) // nothing else waits
			for (Object o : Backend.list(list))
				if ("审批中".equals(((JSONObject) o).getString("state"))) ((JSONObject) o).put("state", "通过");
		String pkvl = request(My_url.OVERTIME_APPLY, "周末加班").getString("pkvl");
		BreadQActivity main = signIn(APPROVER);
		View badge = badge(main);
		until(() -> badge.getVisibility() == View.VISIBLE);
		DanJuApproveActivity d = approvals(main);
		until(() -> d.findViewById(R.id.jiaban_img).getVisibility() == View.VISIBLE);
		decideInApp(d, R.id.approve_01, WaitJiaBanApproveActivity.class, pkvl, true);
		until(() -> d.findViewById(R.id.jiaban_img).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, badge.getVisibility());
		d.onBackPressed();
		returnTo(main, d);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
