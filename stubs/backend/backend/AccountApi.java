// Backend stand-in: endpoints of account, settings and company binding. Answers are computed from Backend.data (seed: stubs/backend/seed.json).
// Accounts: data.accounts {stfid, phone, password, userName, img, compid, empid}; an account is bound when it has
// compid and empid. The HRM side keeps the app account's stfid on the employee (companies[].employees[].account) with the
// bind password (bindpwd). The company whose code is "7daysinn" answers the SD_* calls, the others the HRM_* ones.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.util.Map;

import static backend.Backend.*;

public class AccountApi {
	static final String SD = "7daysinn";

	public static void register() {
		// is the phone registered: "1" yes, "0" no
		Backend.register(Const.VIEW_PHONE, p -> result(find("accounts", "phone", p.get("phone")) != null ? "1" : "0"));
		// new account for a free phone whose SMS code (ivcode) is sent along, signed in unbound
		Backend.register(Const.REIGSTER, p -> {
			String phone = p.get("phone"), pwd = p.get("password");
			if (empty(phone) || empty(pwd) || !sent(phone, p.get("ivcode")) || find("accounts", "phone", phone) != null) return result("0");
			int max = 0;
			for (Object o : list("accounts")) {
				try {
					max = Math.max(max, Integer.parseInt(((JSONObject) o).getString("stfid")));
				} catch (NumberFormatException e) {
					// not a numeric id
				}
			}
			JSONObject a = new JSONObject(true);
			a.put("stfid", String.valueOf(max + 1));
			a.put("phone", phone);
			a.put("password", pwd);
			a.put("userName", phone);
			a.put("img", "http://photo.app.example/photo/man.png");
			a.put("compid", null);
			a.put("empid", null);
			list("accounts").add(a);
			JSONObject r = result("succeed");
			r.put("stfid", a.getString("stfid"));
			r.put("userName", a.getString("userName"));
			return r;
		});
		// new login password by phone, with the phone's SMS code (find password) or the old password (change password)
		Backend.register(Const.FORGET_PWD, p -> {
			JSONObject a = find("accounts", "phone", p.get("phone"));
			if (a == null || empty(p.get("pwd")) || !(sent(p.get("phone"), p.get("ivcode")) || a.getString("password").equals(p.get("oldpwd")))) return result("0");
			a.put("password", p.get("pwd"));
			return result("1");
		});
		// the account's new phone with its SMS code, refused when another account has it
		Backend.register(Const.SHIFT_PHONE, p -> {
			JSONObject a = find("accounts", "stfid", p.get("stfid"));
			if (a == null || !sent(p.get("phone"), p.get("ivcode")) || find("accounts", "phone", p.get("phone")) != null) return result("0");
			a.put("phone", p.get("phone"));
			return result("1");
		});
		// feedback of an account
		Backend.register(Const.FEED_BACK, p -> {
			if (find("accounts", "stfid", p.get("stfid")) == null || empty(p.get("opinion"))) return result("0");
			JSONObject f = new JSONObject(true);
			f.put("stfid", p.get("stfid"));
			f.put("opinion", p.get("opinion"));
			list("feedback").add(f);
			return result("1");
		});
		// bind the app account to the employee with this phone in the company with this code, by bind password
		Backend.register(Const.BIND, p -> {
			JSONObject comp = find("companies", "code", p.get("compCode"));
			JSONObject emp = comp == null ? null : find(comp.getJSONArray("employees"), "phone", p.get("phone"));
			JSONObject a = find("accounts", "stfid", p.get("stfid"));
			if (emp == null || a == null || !emp.getString("bindpwd").equals(p.get("pwd"))) return result("0");
			if (emp.getString("account") != null && !emp.getString("account").equals(a.getString("stfid"))) return result("0");
			emp.put("account", a.getString("stfid"));
			a.put("compid", comp.getString("compid"));
			a.put("empid", emp.getString("empid"));
			JSONObject r = result("1");
			r.put("empid", emp.getString("empid"));
			r.put("compid", comp.getString("compid"));
			r.put("compname", comp.getString("name"));
			return r;
		});
		// app side of the unbind: the account bound to this employee of this company
		Backend.register(Const.UNBIND_STFAPP, p -> {
			for (Object o : list("accounts")) {
				JSONObject a = (JSONObject) o;
				if (p.get("empid") != null && p.get("empid").equals(a.getString("empid")) && a.getString("compid") != null
						&& a.getString("compid").equals(p.get("hrmcompid"))) {
					a.put("compid", null);
					a.put("empid", null);
					return result("1");
				}
			}
			return result("0");
		});
		// HRM side of the unbind (stfid = the employee id)
		Backend.register(Const.HRM_UNBIND, p -> unbind(employee(false, "empid", p.get("stfid"))));
		Backend.register(Const.SD_UNBIND, p -> unbind(employee(true, "empid", p.get("stfid"))));
		// forgot bind password: the employee id (billid) of this phone in the company with this code, "0" when none
		Backend.register(Const.CHONGZHI_BANGDING_MIMA_YANZHENG, p -> checkPhone(false, p.get("compCode"), p.get("phone")));
		Backend.register(Const.SD_CHECK_PHONE, p -> checkPhone(true, p.get("compCode"), p.get("phone")));
		// new bind password of the employee billid, with the SMS code sent to its phone (forgot) or the stfid and login
		// password of its bound account (work bar)
		Backend.register(Const.HRM_BIND_RESET, p -> resetPwd(proven(employee(false, "empid", p.get("billid")), p), p.get("pwd")));
		Backend.register(Const.SD_BIND_RESETOUT, p -> resetPwd(proven(employee(true, "empid", p.get("billid")), p), p.get("pwd")));
		Backend.register(Const.SD_BIND_RESET, p -> resetPwd(proven(employee(true, "empid", p.get("billid")), p), p.get("pwd")));
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** Whether code is the one the SMS outbox holds for phone. */
	static boolean sent(String phone, String code) {
		return !empty(phone) && code != null && code.equals(data.getJSONObject("sms").getString(phone));
	}

	/** The employee when the request carries the SMS code sent to its phone or the stfid and login password of its
	 *  bound account. */
	static JSONObject proven(JSONObject emp, Map<String, String> p) {
		JSONObject a = emp == null ? null : find("accounts", "stfid", emp.getString("account"));
		return emp != null && (sent(emp.getString("phone"), p.get("ivcode"))
				|| a != null && a.getString("stfid").equals(p.get("stfid")) && a.getString("password").equals(p.get("password"))) ? emp : null;
	}

	/** The employee whose key equals value, in the SD company (sd) or in the others. */
	static JSONObject employee(boolean sd, String key, String value) {
		for (Object o : list("companies")) {
			JSONObject c = (JSONObject) o;
			if (sd != SD.equals(c.getString("code"))) continue;
			JSONObject e = find(c.getJSONArray("employees"), key, value);
			if (e != null) return e;
		}
		return null;
	}

	static JSONObject unbind(JSONObject emp) {
		if (emp == null || emp.getString("account") == null) return result("0");
		emp.remove("account");
		return result("1");
	}

	static JSONObject checkPhone(boolean sd, String code, String phone) {
		if (sd != SD.equals(code)) return result("0");
		for (Object o : list("companies")) {
			JSONObject c = (JSONObject) o, e = find(c.getJSONArray("employees"), "phone", phone);
			if (e != null && c.getString("code").equals(code)) return result(e.getString("empid"));
		}
		return result("0");
	}

	static JSONObject resetPwd(JSONObject emp, String pwd) {
		if (emp == null || empty(pwd)) return result("0");
		emp.put("bindpwd", pwd);
		return result("1");
	}
}
