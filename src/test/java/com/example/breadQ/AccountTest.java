package com.example.breadQ;

import static com.example.breadQ.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.mi.ui.BreadQActivity;
import com.example.mi.ui.FeeBackActivity;
import com.example.mi.ui.FindPasswordActivity;
import com.example.mi.ui.MessageNotificationActivity;
import com.example.mi.ui.MyPositionOfActivity;
import com.example.mi.ui.MyPrivateLetterActivity;
import com.example.mi.ui.MyUpdatePhoneActivity;
import com.example.mi.ui.MyUpdatePhoneCodeActivity;
import com.example.mi.ui.RegiesterActivity01;
import com.example.mi.ui.ResetBindPwdActivity;
import com.example.mi.ui.ResetBindPwdActivity01;
import com.example.mi.ui.ResetBindPwdActivitySD01;
import com.example.mi.ui.SetPwdActivity;
import com.example.mi.ui.SettingActivity;
import com.example.mi.ui.UserAgreementActivity;
import com.example.mi.ui.UserUpdatePassword;
import com.quametec.constant.Const;
import com.quametec.tools.Pref;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Account, settings and company binding: the jobs reached from Login, the Me tab, settings and the work tab's bar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final Random RND = new Random();

	// ---- steps ----

	/** A phone no account has. */
	static String freshPhone() {
		Backend.start();
		String p;
		do {
			p = "139" + (10000000 + RND.nextInt(90000000));
		} while (Backend.find("accounts", "phone", p) != null);
		return p;
	}

	static JSONObject account(String phone) {
		return Backend.find("accounts", "phone", phone);
	}

	/** A new account (password 123456); with a company code, also a new company whose employee has its phone
	 *  (bind password 333333), bound to it when bound is true. Returns the phone. */
	static String newAccount(String code, boolean bound) {
		String phone = freshPhone();
		synchronized (Backend.class) {
			JSONObject a = new JSONObject();
			a.put("stfid", "T" + phone);
			a.put("phone", phone);
			a.put("password", "123456");
			a.put("userName", "测试" + phone);
			if (code != null) {
				JSONObject e = new JSONObject(), c = new JSONObject();
				e.put("empid", "E" + phone);
				e.put("name", "测试");
				e.put("phone", phone);
				e.put("bindpwd", "333333");
				c.put("compid", "C" + phone);
				c.put("code", code);
				c.put("name", code);
				c.put("departments", new JSONArray());
				c.put("employees", new JSONArray());
				c.getJSONArray("employees").add(e);
				Backend.list("companies").add(c);
				if (bound) {
					e.put("account", "T" + phone);
					a.put("compid", "C" + phone);
					a.put("empid", "E" + phone);
				}
			}
			Backend.list("accounts").add(a);
		}
		return phone;
	}

	static JSONObject employee(String phone) {
		return (JSONObject) Backend.find("companies", "compid", "C" + phone).getJSONArray("employees").get(0);
	}

	/** The code the SMS outbox holds for the phone, as its owner would read it. */
	static String sms(String phone) {
		until(() -> Backend.data.getJSONObject("sms").getString(phone) != null);
		return Backend.data.getJSONObject("sms").getString(phone);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void toast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen that from starts, and opens it. */
	static <T extends Activity> T await(Activity from, Class<T> type) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, type);
	}

	static String tip() {
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reg_err_msg) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reg_err_msg)).getText().toString();
	}

	static Login loginScreen() {
		Backend.start();
		return Robolectric.buildActivity(Login.class).setup().get();
	}

	static SettingActivity settings(BreadQActivity main) {
		click(main, R.id.me_setting);
		return next(main, SettingActivity.class);
	}

	/** Registration up to a verified phone: phone, code from the outbox. */
	static RegiesterActivity01 verified(String phone) {
		Login login = loginScreen();
		click(login, R.id.login_register);
		RegiesterActivity01 reg = next(login, RegiesterActivity01.class);
		type(reg, R.id.phone_num, phone);
		click(reg, R.id.get_code);
		type(reg, R.id.code, sms(phone));
		return reg;
	}

	// ---- jobs ----

	@Test
	public void registerANewPhoneFromLogin() {
		String phone = freshPhone();
		RegiesterActivity01 reg = verified(phone);
		type(reg, R.id.password, "abc123");
		Backend.PLAIN.clear();
		click(reg, R.id.regiester);
		until(reg::isFinishing);
		assertFalse(Backend.PLAIN.contains(Const.REIGSTER));
		BreadQActivity main = next(reg, BreadQActivity.class);
		assertEquals("abc123", account(phone).getString("password"));
		assertEquals(account(phone).getString("stfid"), Pref.getString(main, "STFID", null));
		assertEquals("0", Pref.getString(main, "HRMCHECK", null));
	}

	@Test
	public void registrationRefusesARegisteredPhoneAndAWrongCode() {
		Login login = loginScreen();
		click(login, R.id.login_register);
		RegiesterActivity01 reg = next(login, RegiesterActivity01.class);
		type(reg, R.id.phone_num, BOUND);
		click(reg, R.id.get_code);
		assertEquals("该手机号已注册！", tip());
		assertNull(Backend.data.getJSONObject("sms").getString(BOUND));
		String phone = freshPhone();
		type(reg, R.id.phone_num, phone);
		click(reg, R.id.get_code);
		String code = sms(phone);
		type(reg, R.id.code, code.equals("1000") ? "1001" : "1000");
		type(reg, R.id.password, "abc123");
		click(reg, R.id.regiester);
		toast("注册失败！");
		type(reg, R.id.code, code);
		type(reg, R.id.phone_num, freshPhone());
		click(reg, R.id.regiester);
		assertEquals("您的手机号码与获取验证码手机不符，请重新输入!", ShadowToast.getTextOfLatestToast());
		assertNull(account(phone));
	}

	@Test
	public void registerThroughSetPwdWhenNoPasswordIsTyped() {
		String phone = freshPhone();
		RegiesterActivity01 reg = verified(phone);
		click(reg, R.id.regiester);
		assertTrue(reg.isFinishing());
		SetPwdActivity set = next(reg, SetPwdActivity.class);
		assertEquals(phone, text(set, R.id.phone_num));
		type(set, R.id.pwd, "654321");
		type(set, R.id.check_pwd, "654320");
		click(set, R.id.set_pwd_finish);
		assertEquals("确认密码有误!", ShadowToast.getTextOfLatestToast());
		type(set, R.id.check_pwd, "654321");
		Backend.PLAIN.clear();
		click(set, R.id.set_pwd_finish);
		until(set::isFinishing);
		assertFalse(Backend.PLAIN.contains(Const.REIGSTER));
		BreadQActivity main = next(set, BreadQActivity.class);
		assertEquals("654321", account(phone).getString("password"));
		assertEquals(phone, Pref.getString(main, "USERNAM", null));
	}

	@Test
	public void theUserAgreementOpensFromRegistrationAndSettings() {
		Login login = loginScreen();
		click(login, R.id.login_register);
		RegiesterActivity01 reg = next(login, RegiesterActivity01.class);
		click(reg, R.id.protocol);
		assertEquals("用户协议", text(next(reg, UserAgreementActivity.class), R.id.title_id));
		SettingActivity set = settings(signIn(BOUND));
		click(set, R.id.more_set_up_ll8);
		assertEquals("用户协议", text(next(set, UserAgreementActivity.class), R.id.title_id));
	}

	@Test
	public void findPasswordSetsANewOneThatSignsIn() {
		String phone = newAccount(null, false);
		Login login = loginScreen();
		click(login, R.id.login_forget);
		FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.FindPassword_name, freshPhone());
		click(find, R.id.FindPassword_get);
		assertEquals("该手机号没有注册!", tip());
		type(find, R.id.FindPassword_name, "17712345678");
		click(find, R.id.FindPassword_get);
		assertEquals("请输入正确手机号!", tip());
		type(find, R.id.FindPassword_name, phone);
		type(find, R.id.FindPassword_code, "9527");
		type(find, R.id.FindPassword_newpassword, "654321");
		type(find, R.id.FindPassword_repassword, "654321");
		click(find, R.id.FindWord_submit);
		toast("修改失败");
		click(find, R.id.FindPassword_get);
		type(find, R.id.FindPassword_code, sms(phone));
		click(find, R.id.FindWord_submit);
		until(find::isFinishing);
		Login again = login(phone, "654321");
		until(again::isFinishing);
	}

	@Test
	public void settingsShowTheVersionAndDownloadANewerOne() {
		SettingActivity set = settings(signIn(BOUND));
		until(() -> text(set, R.id.more_set_up_item2_vser).startsWith("V"));
		assertEquals("V1.0.1(已是最新版本)", text(set, R.id.more_set_up_item2_vser));
		click(set, R.id.more_set_up_ll2);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vser_note) != null);
		assertEquals("没有新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.vser_note)).getText().toString());
		JSONObject version = Backend.data.getJSONObject("version");
		String ver = version.getString("ver");
		version.put("ver", "1.1");
		try {
			click(set, R.id.more_set_up_ll2);
			until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
			assertEquals("有新版本", text(set, R.id.more_set_up_item2_vser));
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		} finally {
			version.put("ver", ver);
		}
		until(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent install = shadowOf(set).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void changeTheLoginPassword() {
		String phone = newAccount(null, false);
		SettingActivity set = settings(signIn(phone));
		click(set, R.id.more_set_up_ll3);
		UserUpdatePassword upd = next(set, UserUpdatePassword.class);
		type(upd, R.id.update_pwd_old, "000000");
		type(upd, R.id.update_pwd_new, "654321");
		type(upd, R.id.update_pwd_re, "654321");
		click(upd, R.id.update_pwd_btn);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		type(upd, R.id.update_pwd_old, "123456");
		Backend.PLAIN.clear();
		click(upd, R.id.update_pwd_btn);
		until(upd::isFinishing);
		assertFalse(Backend.PLAIN.contains(Const.FORGET_PWD));
		assertEquals("654321", Pref.getString(upd, "PWD", null));
		Login again = login(phone, "654321");
		until(again::isFinishing);
	}

	@Test
	public void notificationSwitchesAreStoredWhereTheChatReadsThem() {
		SettingActivity set = settings(signIn(BOUND));
		click(set, R.id.more_set_up_ll4);
		MessageNotificationActivity n = next(set, MessageNotificationActivity.class);
		click(n, R.id.notify_item);
		click(n, R.id.notify_voice);
		SharedPreferences data = n.getSharedPreferences("data", 0);
		assertEquals("1", data.getString("iitem", ""));
		assertEquals("1", data.getString("ivoice", ""));
		click(n, R.id.notify_voice);
		assertEquals("0", data.getString("ivoice", ""));
	}

	@Test
	public void changeThePhone() {
		String phone = newAccount(null, false), now = freshPhone();
		SettingActivity set = settings(signIn(phone));
		click(set, R.id.more_set_up_ll6);
		MyUpdatePhoneActivity upd = next(set, MyUpdatePhoneActivity.class);
		type(upd, R.id.update_phone_et, BOUND);
		click(upd, R.id.update_phone_btn);
		toast("该手机号已注册");
		type(upd, R.id.update_phone_et, now);
		click(upd, R.id.update_phone_btn);
		MyUpdatePhoneCodeActivity code = await(upd, MyUpdatePhoneCodeActivity.class);
		String num = sms(now);
		type(code, R.id.update_code_tx01, num.equals("1000") ? "1001" : "1000");
		click(code, R.id.update_code_save);
		toast("更换失败！");
		type(code, R.id.update_code_tx01, num);
		click(code, R.id.update_code_save);
		until(code::isFinishing);
		assertEquals(now, Backend.find("accounts", "stfid", "T" + phone).getString("phone"));
		assertEquals(now, Pref.getString(code, "USERNAM", null));
	}

	@Test
	public void feedbackReachesTheBackendAndAnEmptyOneIsRefused() {
		SettingActivity set = settings(signIn(BOUND));
		click(set, R.id.more_set_up_ll7);
		FeeBackActivity fb = next(set, FeeBackActivity.class);
		click(fb, R.id.user_feeback_button);
		assertEquals("请输入反馈意见！", ShadowToast.getTextOfLatestToast());
		EditText tx = (EditText) fb.findViewById(R.id.user_feeback_tx);
		tx.getText().insert(0, "建议".repeat(99) + "。");
		tx.getText().insert(tx.getSelectionStart(), "复制的一段话");
		assertEquals(200, tx.getSelectionStart());
		assertEquals("建议".repeat(99) + "。复", tx.getText().toString());
		tx.setText("意见".repeat(105));
		assertEquals("意见".repeat(100), tx.getText().toString());
		String opinion = "建议" + freshPhone();
		type(fb, R.id.user_feeback_tx, opinion);
		click(fb, R.id.user_feeback_button);
		until(fb::isFinishing);
		assertNotNull(Backend.find("feedback", "opinion", opinion));
		assertEquals("1001", Backend.find("feedback", "opinion", opinion).getString("stfid"));
	}

	@Test
	public void aboutShowsTheVersion() {
		SettingActivity set = settings(signIn(BOUND));
		click(set, R.id.more_set_up_ll1);
		assertEquals("版本 V1.0.1", text(next(set, About.class), R.id.about_version));
	}

	@Test
	public void switchAccountGoesBackToLogin() {
		BreadQActivity main = signIn(BOUND);
		SettingActivity set = settings(main);
		click(set, R.id.more_set_up_ll9);
		ShadowDialog.getLatestDialog().findViewById(R.id.del_per_dia_sure).performClick();
		assertTrue(set.isFinishing());
		assertTrue(main.isFinishing());
		for (String key : new String[] { "COMP", "USERID", "STFID", "CITY_JSON" }) {
			assertNull(key, Pref.getString(set, key, null));
		}
		Login login = next(set, Login.class);
		assertEquals(BOUND, text(login, R.id.login_phone));
	}

	@Test
	public void bindToACompanyFromTheWorkTab() {
		String code = "B" + freshPhone(), phone = newAccount(code, false);
		BreadQActivity main = signIn(phone);
		type(main, R.id.bind_comp_code, code);
		type(main, R.id.bind_phone, phone);
		type(main, R.id.bind_pwd, "333333");
		click(main, R.id.bind_btn);
		until(main::isFinishing);
		BreadQActivity bound = next(main, BreadQActivity.class);
		assertEquals(12, ((GridView) bound.findViewById(R.id.work_GV)).getAdapter().getCount());
		assertEquals(code, text(bound, R.id.title_id));
		assertEquals("E" + phone, account(phone).getString("empid"));
		assertEquals("E" + phone, Pref.getString(bound, "HRMEMPID", null));
	}

	@Test
	public void bindRefusesAWrongPasswordAndAnEmployeeBoundElsewhere() {
		String code = "B" + freshPhone(), phone = newAccount(code, true), other = newAccount(null, false);
		BreadQActivity main = signIn(other);
		type(main, R.id.bind_comp_code, code);
		type(main, R.id.bind_phone, phone);
		type(main, R.id.bind_pwd, "000000");
		click(main, R.id.bind_btn);
		toast("绑定失败，请检查企业编号、账号和密码");
		ShadowToast.reset();
		type(main, R.id.bind_pwd, "333333");
		click(main, R.id.bind_btn);
		toast("绑定失败，请检查企业编号、账号和密码");
		assertFalse(main.isFinishing());
		assertNull(account(other).getString("empid"));
	}

	@Test
	public void forgotBindPasswordFromTheBindForm() {
		String code = "B" + freshPhone(), phone = newAccount(code, false);
		BreadQActivity main = signIn(phone);
		click(main, R.id.bind_forget);
		ResetBindPwdActivity reset = next(main, ResetBindPwdActivity.class);
		type(reset, R.id.code0, code);
		type(reset, R.id.phone_num, freshPhone());
		click(reset, R.id.get_code);
		assertEquals("该号码未注册工作台!", tip());
		type(reset, R.id.phone_num, phone);
		click(reset, R.id.get_code);
		type(reset, R.id.code, sms(phone));
		type(reset, R.id.password, "444444");
		type(reset, R.id.password2, "444444");
		click(reset, R.id.sure);
		until(reset::isFinishing);
		type(main, R.id.bind_comp_code, code);
		type(main, R.id.bind_phone, phone);
		type(main, R.id.bind_pwd, "444444");
		click(main, R.id.bind_btn);
		until(main::isFinishing);
		assertEquals("E" + phone, account(phone).getString("empid"));
	}

	@Test
	public void resetTheBindPasswordFromTheWorkBar() {
		Object[][] cases = { { "B" + freshPhone(), R.id.work_LL_bar, ResetBindPwdActivity01.class },
				{ "7daysinn", R.id.sevenDays_work_LL_bar, ResetBindPwdActivitySD01.class } };
		for (Object[] c : cases) {
			String phone = newAccount((String) c[0], true);
			BreadQActivity main = signIn(phone);
			click(main, (Integer) c[1]);
			ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog02).performClick();
			@SuppressWarnings("unchecked")
			Activity reset = next(main, (Class<Activity>) c[2]);
			type(reset, R.id.ResetBindPwd_ET_NewPwd, "555555");
			type(reset, R.id.ResetBindPwd_ET_RePwd, "555555");
			Backend.PLAIN.clear();
			click(reset, R.id.ResetBindPwd_Btn);
			until(reset::isFinishing);
			assertTrue(Backend.PLAIN.isEmpty());
			assertEquals("555555", employee(phone).getString("bindpwd"));
		}
	}

	@Test
	public void unbindFromEitherWorkTab() {
		Object[][] cases = { { "B" + freshPhone(), R.id.work_LL_bar, Const.HRM_UNBIND },
				{ "7daysinn", R.id.sevenDays_work_LL_bar, Const.SD_UNBIND } };
		for (Object[] c : cases) {
			String phone = newAccount((String) c[0], true), hrm = (String) c[2];
			BreadQActivity main = signIn(phone);
			// the HRM side answers after the old main screen is gone, as on a phone
			CountDownLatch gone = new CountDownLatch(1);
			Function<Map<String, String>, Object> fn = Backend.api.get(hrm);
			Backend.api.put(hrm, p -> {
				try {
					gone.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return fn.apply(p);
			});
			try {
				click(main, (Integer) c[1]);
				ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog01).performClick();
				ShadowDialog.getLatestDialog().findViewById(R.id.work_delete_yes).performClick();
				until(main::isFinishing);
				InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
				gone.countDown();
				BreadQActivity back = next(main, BreadQActivity.class);
				assertNotNull(back.findViewById(R.id.bind_btn));
				until(() -> Pref.getString(back, "HRMEMPID", null) == null);
				assertNull(account(phone).getString("empid"));
				assertNull(employee(phone).getString("account"));
			} finally {
				Backend.api.put(hrm, fn);
			}
		}
	}

	@Test
	public void theMeTabShowsTheProfileAndOpensItsEntries() {
		BreadQActivity main = signIn(BOUND);
		click(main, R.id.main_RBtn_05);
		assertEquals("张三", text(main, R.id.me_name));
		assertEquals(BOUND, text(main, R.id.me_phone));
		ImageView img = (ImageView) main.findViewById(R.id.me_img);
		until(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
		int[] entries = { R.id.me_position, R.id.me_letter, R.id.me_setting };
		Class<?>[] screens = { MyPositionOfActivity.class, MyPrivateLetterActivity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			click(main, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
