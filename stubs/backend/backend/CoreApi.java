// Backend stand-in: endpoints of the issue "Build, CI, README and the start" — login, home ads, app version,
// click records and the SMS outbox. Answers are computed from Backend.data (seed: stubs/backend/seed.json).
package backend;

import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.security.SecureRandom;

import static backend.Backend.*;

public class CoreApi {
	static final SecureRandom CODES = new SecureRandom();

	public static void register() {
		// login: the account with this phone and password, with its company binding
		Backend.register(URL.My_url.LOGIN, p -> {
			JSONObject a = find("accounts", "phone", p.get("phone"));
			if (a == null || !a.getString("password").equals(p.get("password"))) return result("0");
			JSONObject r = result("succeed");
			r.put("stfid", a.getString("stfid"));
			r.put("userName", a.getString("userName"));
			r.put("img", a.getString("img"));
			JSONObject comp = find("companies", "compid", a.getString("compid"));
			r.put("hrmcheck", comp != null && a.getString("empid") != null ? "1" : "0");
			if (comp != null && a.getString("empid") != null) {
				r.put("hrmcomp", comp.getString("compid"));
				r.put("hrmempid", a.getString("empid"));
				r.put("hrmcompname", comp.getString("name"));
			}
			return r;
		});
		// home ad carousel
		Backend.register(Const.MBQ_ADV, p -> list("ads"));
		// latest app version
		Backend.register(Const.MBQ_VER, p -> data.getJSONObject("version"));
		// usage click record
		Backend.register(Const.MBQ_USERCK, p -> {
			list("clicks").add(new JSONObject(new java.util.LinkedHashMap<>(p)));
			return result("1");
		});
		// SMS code: made here, four digits, and kept in the outbox (phone -> code); nothing is sent
		Backend.register(Const.SMS_USER, p -> {
			if (p.get("phone") == null) return result("0");
			JSONObject sms = data.getJSONObject("sms");
			if (sms == null) data.put("sms", sms = new JSONObject(true));
			sms.put(p.get("phone"), String.valueOf(1000 + CODES.nextInt(9000)));
			return result("1");
		});
	}
}
