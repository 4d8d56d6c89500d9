/*
 * Robolectric tests for the referral bonus screen, its two tabs with accept, refuse and appeal
 * actions, and the company sign-up form with its city picker, licence photo and field checks. Each
 * test signs in, opens a screen from a home tile, drives it through views and faked activity
 * results, then checks stored records with Backend.find. bonus and applications bring the bonus
 * screen to a loaded state first. answer and state read the outcome of a tap, from the list row
 * and from the nomination's flag string. Sign-up tests compare the licence files stored under
 * target/backend-uploads byte by byte.
 */
package com.example.breadQ;

import static com.example.breadQ.JobsTest.*;
import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.mi.city.CitySelect1Activity;
import com.example.mi.city.City;
import com.example.mi.ui.AppealActivity;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.CompanyRegiestActivity;
import com.example.mi.ui.FindWorkActivity01;
import com.example.mi.ui.MyBonusActivity;
import com.example.mi.ui.NominateItemActivity;
import com.example.mi.ui.RenYunUserServerProtocolActivity;
import com.quametec.constant.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Referral bonus (推荐奖金) and company sign-up (企业注册). */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	private static MyBonusActivity bonus(String phone) {
		BreadQActivity main = signIn(phone);
		MyBonusActivity b = tile(main, R.id.fragment_home_LL02, MyBonusActivity.class);
		ListView nomi = (ListView) b.findViewById(R.id.nomi_list_lv);
		// The wait ends when the list has more than one adapter item or the empty layout is
		// visible, so accounts with and without items both get past it.
		until(() -> nomi.getAdapter().getCount() > 1 || b.findViewById(R.id.empty_list_ll).getVisibility() == View.VISIBLE);
		return b;
	}

	@Test
	public void theBonusScreenShowsTickerPaidPendingAndBothTabs() {
		MyBonusActivity b = bonus(BOUND);
		ListView nomi = (ListView) b.findViewById(R.id.nomi_list_lv), apply = (ListView) b.findViewById(R.id.apply_list_lv);
		// The paid total arrives with the reply, so it is waited for before the ticker line is
		// compared.
		until(() -> "180".equals(text(b, R.id.nomied_bonus_tv)));
		assertEquals("    手机尾号0001用户获得推荐金 180 元", text(b, R.id.honus_tv));
		// 60% of 100, 300 and 1000 recommended, 40% of 250 applied for
		assertEquals("940", text(b, R.id.noming_bonus_tv));
		assertEquals(3, rows(nomi));
		assertEquals("李四", text(row(nomi, 2), R.id.nominate_item_name_tv));
		// After switching tabs, settle runs before the second list's children are counted, so it
		// has laid out.
		tap(b, R.id.findwork_pos_info_RBtn02);
		settle();
		assertTrue(apply.getChildCount() > 0); // the second tab lays out with the shared header
		assertEquals(1, rows(apply));
		assertEquals("收到推荐", text(row(apply, 0), R.id.nominate_item_state_tv));
		assertEquals("推荐人: 赵经理", text(row(apply, 0), R.id.nominate_item_nomi_tv));
		// an appeal on the settled item keeps its bonus paid
		tap(b, R.id.findwork_pos_info_RBtn01);
		// Rows are found by their job title text rather than by position.
		row(nomi, rowNamed(nomi, R.id.nominate_item_pos_tv, "销售代表")).performClick();
		NominateItemActivity d = next(b, NominateItemActivity.class);
		// The appeal screen is opened from the item's detail with the appeal button.
		AppealActivity a = nextAfter(d.findViewById(R.id.nomi_info_appeal_bt), d, AppealActivity.class);
		((EditText) a.findViewById(R.id.user_feeback_tx)).setText("已入职满三个月");
		tap(a, R.id.user_feeback_button);
		toast("提交成功！");
		// A fresh bonus screen loads again from Backend. The same paid total of 180 shows that the
		// appeal did not undo the settled bonus.
		MyBonusActivity again = bonus(BOUND);
		until(() -> "180".equals(text(again, R.id.nomied_bonus_tv)) && text(again, R.id.honus_tv).endsWith("180 元"));
	}

	@Test
	public void anEmptyTabOffersTheJobSearch() {
		MyBonusActivity b = bonus(UNBOUND);
		View empty = b.findViewById(R.id.empty_list_ll);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// Clicking the empty layout must finish the bonus screen and start the job search.
		empty.performClick();
		assertTrue(b.isFinishing());
		next(b, FindWorkActivity01.class);
	}

	/** The 应聘管理 tab of an account, its profile loaded. */
	private static MyBonusActivity applications(String phone) {
		MyBonusActivity b = bonus(phone);
		// The profile parts are loaded before accepting. Without them, the accept is refused with
		// the incomplete-info toast, as the first accept test shows.
		loaded(b, "message", "workMsg", "eduMsg");
		tap(b, R.id.findwork_pos_info_RBtn02);
		return b;
	}

	/** Taps a button of the application row for a job and waits for its new state. */
	private static void answer(MyBonusActivity b, String job, int button, String state) {
		ListView apply = (ListView) b.findViewById(R.id.apply_list_lv);
		tap(row(apply, rowNamed(apply, R.id.nominate_item_pos_tv, job)), button);
		// The row is looked up again inside the condition, so a row view built before the reply is
		// not the one read.
		until(() -> state.equals(text(row(apply, rowNamed(apply, R.id.nominate_item_pos_tv, job)), R.id.nominate_item_state_tv)));
	}

	private static String state(String id) {
		String f = Backend.find("jobNominations", "id", id).getString("flag");
		// The part after the last '@' and before any '#' is taken as the state: "a@1#x" gives "1",
		// and "a@b@5" gives "5".
		return f.substring(f.lastIndexOf('@') + 1).split("#")[0];
	}

	@Test
	public void aRecommendationAnInterviewAndAnOfferAreAccepted() {
		// The screen is opened with the VIEW_EMP_INFO call failing, so the accept below finds no
		// profile and is refused.
		MyBonusActivity early = failing(Const.VIEW_EMP_INFO, () -> bonus(UNBOUND));
		tap(early, R.id.findwork_pos_info_RBtn02);
		ListView al = (ListView) early.findViewById(R.id.apply_list_lv);
		tap(row(al, rowNamed(al, R.id.nominate_item_pos_tv, "服务员")), R.id.nominate_item_accept_bt); // no profile
		assertEquals("您的信息不完整，请完善个人资料的基本信息", ShadowToast.getTextOfLatestToast());
		MyBonusActivity b = applications(UNBOUND);
		Backend.PLAIN.clear();
		answer(b, "服务员", R.id.nominate_item_accept_bt, "已投递简历");
		// Accepting links the nomination to a new resume through rcid. The resume carries the post
		// and the first school from the profile, and is then handed to resumeSent.
		JSONObject n1 = Backend.find("jobNominations", "id", "N1");
		assertEquals("1", state("N1"));
		JSONObject r = Backend.find("jobResumes", "id", n1.getString("rcid"));
		assertEquals("P003", r.getString("r_post"));
		assertEquals("示例职业学校", r.getJSONArray("edu").getJSONObject(0).getString("r_school"));
		resumeSent(r);
		// Each accept moves the nomination and its resume on together: the invitation to
		// nomination state 3 and resume state 3, the offer to 5 and 4.
		answer(b, "司机", R.id.nominate_item_accept_bt, "面试中");
		assertEquals("3", state("N2"));
		assertEquals("3", Backend.find("jobResumes", "id", "R9002").getString("state"));
		answer(b, "普工", R.id.nominate_item_accept_bt, "入职办理中");
		assertEquals("5", state("N3"));
		assertEquals("4", Backend.find("jobResumes", "id", "R9003").getString("state"));
	}

	@Test
	public void aRecommendationAndAnInvitationAreRefused() {
		MyBonusActivity b = applications(UNBOUND);
		ListView apply = (ListView) b.findViewById(R.id.apply_list_lv);
		// Refusing a recommendation removes its row, so the count drops by one, and sets the flag
		// state to -1.
		int before = rows(apply);
		tap(row(apply, rowNamed(apply, R.id.nominate_item_pos_tv, "前台接待")), R.id.nominate_item_reject_bt);
		toast("拒绝成功");
		assertEquals(before - 1, rows(apply));
		assertEquals("-1", state("N4"));
		answer(b, "仓库管理员", R.id.nominate_item_reject_bt, "应聘不成功");
		// Refusing an invitation keeps the row in its failed state and sets nomination 100 with
		// resume state 6.
		assertEquals("100", state("N5"));
		assertEquals("6", Backend.find("jobResumes", "id", "R9005").getString("state"));
	}

	@Test
	public void anItemsDetailShowsItsStatesAndTakesAnAppeal() {
		MyBonusActivity b = bonus(SEVEN_DAYS);
		tap(b, R.id.findwork_pos_info_RBtn02);
		ListView apply = (ListView) b.findViewById(R.id.apply_list_lv);
		row(apply, rowNamed(apply, R.id.nominate_item_pos_tv, "Java开发工程师")).performClick();
		NominateItemActivity d = next(b, NominateItemActivity.class);
		ListView states = (ListView) d.findViewById(R.id.nomi_info_state_lv);
		// State items are plain strings: the label, four spaces, then the time.
		assertEquals("已推荐    2024-05-10 10:00", states.getAdapter().getItem(0));
		assertEquals("已投递简历    2024-05-11 10:00", states.getAdapter().getItem(1));
		AppealActivity a = nextAfter(d.findViewById(R.id.nomi_info_appeal_bt), d, AppealActivity.class);
		// An empty opinion is refused with a toast before anything is sent.
		tap(a, R.id.user_feeback_button);
		assertEquals("请输入申诉意见！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.user_feeback_tx)).setText("推荐金未按约定发放");
		// The counter shows characters typed out of 200: the nine-character note gives 9/200.
		assertEquals("9/200", text(a, R.id.user_feeback_text));
		tap(a, R.id.user_feeback_button);
		toast("提交成功！");
		assertTrue(a.isFinishing());
		// The appeal is stored under the nomination id with the signed-in account's staff id, and
		// the nomination's state becomes 999.
		JSONObject appeal = Backend.find("jobAppeals", "job", "N7");
		assertEquals("1002", appeal.getString("stfid"));
		assertEquals("推荐金未按约定发放", appeal.getString("note"));
		assertEquals("999", state("N7"));
	}

	/** Fills the sign-up form's text fields. */
	private static void fill(Activity c, String... values) {
		int[] ids = {R.id.name_et, R.id.nameEn_et, R.id.people_et, R.id.phone_et, R.id.email_et};
		// Values go to the fields in the order name, English name, contact, phone, email. Fewer
		// values leave the later fields as they were, which lets the validation test add one field
		// at a time.
		for (int i = 0; i < values.length; i++) ((EditText) c.findViewById(ids[i])).setText(values[i]);
	}

	private static void refused(Activity c, String message) {
		// Only the latest toast is compared, so each call checks the message of this one tap.
		tap(c, R.id.regiester);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCompanySignsUpWithCityAndLicencePhoto() throws Exception {
		// External storage is reported as mounted before the photo step.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CompanyRegiestActivity c = tile(signIn(UNBOUND), R.id.fragment_home_LL07, CompanyRegiestActivity.class);
		// nanoTime keeps the name unique, so find by name hits only this company.
		String name = "新注册公司" + System.nanoTime();
		fill(c, name, "NewCo", "钱七", "021-55550199", "hr@newco.example");
		CitySelect1Activity pick = nextAfter(c.findViewById(R.id.edittext03), c, CitySelect1Activity.class);
		ListView p = (ListView) pick.findViewById(R.id.city_select_province_lv);
		pick(p, "上海");
		// The city column is picked by position 0, while province and district are picked by their
		// text.
		pick((ListView) pick.findViewById(R.id.city_select_city_lv), 0);
		pick((ListView) pick.findViewById(R.id.city_select_district_lv), "浦东新区");
		// Robolectric does not pass a finished activity's result back on its own, so the picker's
		// result code and intent are handed to the form by hand.
		shadowOf(c).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("上海市-浦东新区", text(c, R.id.city_tv));

		tap(c, R.id.edittext07);
		// Item 1 of the dialog starts the album pick checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
		Intent album = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album's answer is faked as a file URI for a freshly written PNG.
		shadowOf(c).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(c, 400))));

		// Ticking agree enables the register button.
		tap(c, R.id.agree);
		assertTrue(c.findViewById(R.id.regiester).isEnabled());
		tap(c, R.id.regiester);
		toast("提交成功！");
		assertEquals(View.GONE, c.findViewById(R.id.scrollview).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.ll).getVisibility());
		JSONObject comp = Backend.find("jobRegComps", "name", name);
		// Joining seven stored fields with '|' checks them all in one assert, in the form's order.
		assertEquals("NewCo|上海市|上海市|浦东新区|钱七|021-55550199|hr@newco.example", String.join("|", comp.getString("ename"),
				comp.getString("pro"), comp.getString("city"), comp.getString("district"), comp.getString("user"), comp.getString("phone"), comp.getString("email")));
		// fcont names the uploaded file under target/backend-uploads. A non-empty file shows that
		// the photo was sent.
		byte[] licence = Files.readAllBytes(Paths.get("target/backend-uploads", comp.getString("fcont")));
		assertTrue(licence.length > 0);

		// a second company's licence, under the same file name, leaves the first one's as it was
		CompanyRegiestActivity c2 = tile(signIn(UNBOUND), R.id.fragment_home_LL07, CompanyRegiestActivity.class);
		// The second photo is 200 wide instead of 400, so its bytes differ. The asserts check that
		// the stored names differ and that the first stored file is unchanged.
		fill(c2, name + "二", "NewCoTwo", "孙八", "021-55550188", "hr@newco2.example");
		chooseCity(c2);
		tap(c2, R.id.edittext07);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(c2).receiveResult(shadowOf(c2).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(c2, 200))));
		tap(c2, R.id.agree);
		tap(c2, R.id.regiester);
		toast("提交成功！");
		String other = Backend.find("jobRegComps", "name", name + "二").getString("fcont");
		assertNotEquals(comp.getString("fcont"), other);
		assertFalse(Arrays.equals(licence, Files.readAllBytes(Paths.get("target/backend-uploads", other))));
		assertArrayEquals(licence, Files.readAllBytes(Paths.get("target/backend-uploads", comp.getString("fcont"))));
	}

	/** A licence photo of the given width, saved where the album would hand it over. */
	private static File photo(Activity c, int width) throws Exception {
		// Every photo is written to licence.png in the cache, so both uploads carry the same file
		// name.
		File photo = new File(c.getCacheDir(), "licence.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Height is fixed at 300. PNG is lossless, so the quality of 100 has no effect.
			Bitmap.createBitmap(width, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	/** Hands the form the city that the picker would answer. */
	private static void chooseCity(CompanyRegiestActivity c) {
		// Skips the picker screen: the next started intent is answered with RESULT_OK and a City
		// in the "city" extra, which the form shows as province-city-district.
		City city = new City();
		city.setProvince("浙江");
		city.setCity("杭州市");
		city.setDistrict("西湖区");
		tap(c, R.id.edittext03);
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("city", city));
	}

	@Test
	public void eachMissingFieldOfTheSignUpIsRefusedWithItsMessage() {
		CompanyRegiestActivity c = tile(signIn(UNBOUND), R.id.fragment_home_LL07, CompanyRegiestActivity.class);
		// Counted first, so the last assert proves that no refused attempt stored a company.
		int stored = Backend.data.getJSONArray("jobRegComps").size();
		// Agree is ticked first, so register is enabled and each tap reaches the field checks.
		tap(c, R.id.agree);
		refused(c, "请输入真实名称");
		fill(c, "某公司");
		refused(c, "请输入英文名称");
		fill(c, "某公司", "Some Co");
		// A space in the English name is refused as not purely English.
		refused(c, "英文名称必须纯英文");
		fill(c, "某公司", "SomeCo");
		refused(c, "请输入联系人姓名");
		fill(c, "某公司", "SomeCo", "钱七");
		refused(c, "请输入联系方式");
		fill(c, "某公司", "SomeCo", "钱七", "021-55550199");
		refused(c, "请输入电子邮件");
		fill(c, "某公司", "SomeCo", "钱七", "021-55550199", "hr@some.example");
		refused(c, "请选择城市");
		chooseCity(c);
		assertEquals("浙江-杭州市-西湖区", text(c, R.id.city_tv));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, a file that is no image decodes to null
		tap(c, R.id.edittext07);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// none.jpg is never written, so decoding it gives null and the form refuses it for a
		// missing picture.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(c.getCacheDir(), "none.jpg"))));
		refused(c, "请上传图片");
		// A second tap unticks agree, which disables register again.
		tap(c, R.id.agree);
		assertFalse(c.findViewById(R.id.regiester).isEnabled());
		assertEquals(stored, Backend.data.getJSONArray("jobRegComps").size());
	}

	@Test
	public void theTermsLinkToThePhoneAndTheWeb() {
		CompanyRegiestActivity c = tile(signIn(UNBOUND), R.id.fragment_home_LL07, CompanyRegiestActivity.class);
		RenYunUserServerProtocolActivity t = nextAfter(c.findViewById(R.id.protocol), c, RenYunUserServerProtocolActivity.class);
		// The phone text starts ACTION_CALL with a tel URI, and the web text starts an intent
		// carrying the site's address.
		tap(t, R.id.user_agreement_TxtPhone);
		Intent call = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:021-55550100", call.getDataString());
		tap(t, R.id.user_agreement_TxtHtml);
		assertEquals("http://www.cloud.example", shadowOf(t).getNextStartedActivity().getDataString());
	}
}
