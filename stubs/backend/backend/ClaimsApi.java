// Backend stand-in: endpoints of expense claims, applications and approvals. Answers are computed from Backend.data (seed: stubs/backend/seed.json).
// State: bxdEntries (unsubmitted expense entries of an account's STFID), bxdBills (submitted claims of an employee,
// with their lines and approval trail), attRequests (overtime "ovt", leave "vct" and out-of-office "out" requests,
// with their trail), attTypes (the types offered per kind), annualLeave (days a year per employee), claimsSeq (last id).
// An employee's requests go to the employee's approver (companies[].employees[].approver).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL.My_url;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Backend.*;

public class ClaimsApi {
	static final String PENDING = "审批中", PASS = "通过", FAIL = "不通过";
	static final String BILLS = "HRM_HandleBills/";
	static final String[] LINE = { "name", "date", "type", "addr", "pay", "note" };

	public static void register() {
		// ---- expense entries not yet submitted (the account's STFID) ----
		Backend.register(Const.MBQ_BXDVIEW, p -> {
			JSONArray r = new JSONArray();
			for (Object o : list("bxdEntries"))
				if (eq(o, "stfid", p.get("stfid"))) r.add(o);
			return r;
		});
		Backend.register(Const.MBQ_BXD, p -> {
			if (p.get("stfid") == null || !valid(p.get("time"), p)) return result("0");
			JSONObject e = new JSONObject(true);
			e.put("id", next());
			e.put("stfid", p.get("stfid"));
			e.put("compCode", p.get("compCode"));
			copy(p, e, "time", "type", "addr", "pay", "note");
			list("bxdEntries").add(e);
			return result("1");
		});
		Backend.register(Const.MBQ_BXDUPD, p -> {
			JSONObject e = find("bxdEntries", "id", p.get("id"));
			if (e == null || !eq(e, "stfid", p.get("stfid")) || !valid(p.get("time"), p)) return result("0");
			copy(p, e, "time", "type", "addr", "pay", "note");
			return result("1");
		});
		Backend.register(Const.MBQ_BXDDEL, p -> result(list("bxdEntries").remove(find("bxdEntries", "id", p.get("id"))) ? "1" : "0"));
		Backend.register(Const.MBQ_SIGBXDDEL, p -> {
			int n = 0;
			for (String id : String.valueOf(p.get("ids")).split(","))
				if (list("bxdEntries").remove(find("bxdEntries", "id", id.trim()))) n++;
			return result(n > 0 ? "1" : "0");
		});

		// ---- claims: submitted entries become the lines of one claim of the employee (HRMEMPID) ----
		Backend.register(Const.MBQ_BXD_SUBMIT, p -> {
			JSONObject emp = employee(p.get("stfid"));
			JSONArray lines = lines(p.get("list"), emp);
			if (emp == null || lines == null) return result("0");
			JSONObject b = new JSONObject(true);
			b.put("pkvl", next());
			b.put("compid", p.get("compid"));
			b.put("empid", p.get("stfid"));
			b.put("name", emp.getString("name"));
			b.put("lines", lines);
			b.put("trail", new JSONArray());
			list("bxdBills").add(b);
			submitted(b, emp, "提交");
			return result("1");
		});
		Backend.register(Const.MBQ_BXD_LIST, p -> {
			JSONArray r = new JSONArray();
			for (Object o : list("bxdBills"))
				if (eq(o, "empid", p.get("stfid"))) r.add(0, pick((JSONObject) o, "pkvl", "state", "date", "sdate", "edate", "pay"));
			return r;
		});
		Backend.register(Const.MBQ_BXD_APPROVE, p -> part(find("bxdBills", "pkvl", p.get("pkvl")), "trail"));
		Backend.register(Const.MBQ_BXD_APPROVE_INFO, p -> part(find("bxdBills", "pkvl", p.get("pkvl")), "lines"));
		// a rejected claim: its lines are changed, then the ticked ones go back for approval
		Backend.register(Const.MBQ_BXD_APPROVE_RESSUB, p -> {
			JSONObject b = find("bxdBills", "pkvl", p.get("billid")), emp = employee(p.get("stfid"));
			JSONArray lines = lines(p.get("list"), emp);
			if (!rejected(b) || !eq(b, "empid", p.get("stfid")) || lines == null) return result("0");
			b.put("lines", lines);
			submitted(b, emp, "重新提交");
			return result("1");
		});
		Backend.register(Const.MBQ_BXD_APPROVE_INFOADD, p -> {
			JSONObject b = find("bxdBills", "pkvl", p.get("pid"));
			String date = day(p.get("time"));
			if (!rejected(b) || !valid(date, p)) return result("0");
			JSONObject l = new JSONObject(true);
			l.put("id", next());
			l.put("name", b.getString("name"));
			l.put("date", date);
			copy(p, l, "type", "addr", "pay", "note");
			b.getJSONArray("lines").add(l);
			total(b);
			return result("1");
		});
		Backend.register(Const.MBQ_BXD_APPROVE_UP, p -> {
			JSONObject b = billOfLine(p.get("billid"));
			String date = day(p.get("time"));
			if (!rejected(b) || !valid(date, p)) return result("0");
			JSONObject l = find(b.getJSONArray("lines"), "id", p.get("billid"));
			l.put("date", date);
			copy(p, l, "type", "addr", "pay", "note");
			total(b);
			return result("1");
		});
		Backend.register(Const.MBQ_BXD_APPROVE_DEL, p -> {
			JSONObject b = billOfLine(p.get("billid"));
			if (!rejected(b)) return result("0");
			b.getJSONArray("lines").remove(find(b.getJSONArray("lines"), "id", p.get("billid")));
			total(b);
			return result("1");
		});

		// ---- the approver's side of claims ----
		Backend.register(BILLS + "viewValid", p -> waiting("bxdBills", null, p.get("approver"), "pkvl", "name", "sdate", "edate", "pay", "date"));
		Backend.register(BILLS + "viewPsd", p -> decided("bxdBills", null, p.get("approver"), "pkvl", "name", "state", "sdate", "edate", "pay", "date"));
		Backend.register(BILLS + "approve", p -> decide(find("bxdBills", "pkvl", p.get("pkvl")), p, PASS));
		Backend.register(BILLS + "invalid", p -> decide(find("bxdBills", "pkvl", p.get("pkvl")), p, FAIL));

		// ---- overtime, leave and out-of-office requests ----
		kind("ovt", My_url.OVERTIME_TYPE, My_url.OVERTIME_APPLY, My_url.OVERTIME_LIST, My_url.APPROVER_JIABAN,
				My_url.APPROVER_JIABAN_HOISTRY, My_url.APPROVER_JIABAN_ITEM, My_url.APPROVER_JIABAN_NOTE,
				My_url.APPROVER_JIABAN_PASS, My_url.APPROVER_JIABAN_NOPASS);
		kind("vct", My_url.VACATION_TYPE, My_url.VACATION_APPLY, My_url.VACATION_LIST, My_url.APPROVER_XIUJIA,
				My_url.APPROVER_XIUJIA_HOISTRY, My_url.APPROVER_XIUJIA_ITEM, My_url.APPROVER_XIUJIA_NOTE,
				My_url.APPROVER_XIUJIA_PASS, My_url.APPROVER_XIUJIA_NOPASS);
		kind("out", null, My_url.GO_OUT_APPLY, My_url.GO_OUT_LIST, My_url.APPROVER_WAICHU,
				My_url.APPROVER_WAICHU_HOISTRY, My_url.APPROVER_WAICHU_ITEM, My_url.APPROVER_WAICHU_NOTE,
				My_url.APPROVER_WAICHU_PASS, My_url.APPROVER_WAICHU_NOPASS);
		// annual leave left: the year's days less the approved 年假 days
		Backend.register(My_url.VACATION_YEAR, p -> {
			String year = data.getJSONObject("annualLeave").getString(String.valueOf(p.get("stfid")));
			BigDecimal left = new BigDecimal(year == null ? "0" : year);
			for (Object o : list("attRequests"))
				if (eq(o, "kind", "vct") && eq(o, "empid", p.get("stfid")) && eq(o, "type", "年假") && eq(o, "state", PASS))
					left = left.subtract(new BigDecimal(((JSONObject) o).getString("days")));
			JSONObject r = new JSONObject(true);
			r.put("annual", left.stripTrailingZeros().toPlainString());
			return r;
		});
		// pending count of each kind for the approver (the approval tiles and the work grid's badge)
		Backend.register(My_url.APPROVER_COUNT, p -> {
			JSONObject r = new JSONObject(true);
			for (String k : new String[] { "ovt", "out", "vct" })
				r.put(k, String.valueOf(waiting("attRequests", k, p.get("approver")).size()));
			r.put("reb", String.valueOf(waiting("bxdBills", null, p.get("approver")).size()));
			return r;
		});
	}

	private static void kind(String k, String types, String apply, String own, String valid, String psd, String detail,
			String process, String pass, String nopass) {
		if (types != null) Backend.register(types, p -> {
			JSONArray r = new JSONArray();
			for (Object t : data.getJSONObject("attTypes").getJSONArray(k)) {
				JSONObject o = new JSONObject(true);
				o.put("name", t);
				r.add(o);
			}
			return r;
		});
		Backend.register(apply, p -> {
			JSONObject emp = employee(p.get("stfid"));
			String s = p.get("sdate"), e = p.get("edate");
			if (emp == null || s == null || e == null || e.compareTo(s) <= 0 || !number(p.get("days")) || empty(p.get("note"))
					|| (types != null && !data.getJSONObject("attTypes").getJSONArray(k).contains(p.get("type")))) return result("0");
			JSONObject r = new JSONObject(true);
			r.put("pkvl", next());
			r.put("kind", k);
			r.put("compid", p.get("compid"));
			r.put("empid", p.get("stfid"));
			r.put("name", emp.getString("name"));
			r.put("type", types == null ? "出差" : p.get("type"));
			copy(p, r, "sdate", "edate", "days", "note");
			r.put("date", LocalDate.now().toString());
			r.put("state", PENDING);
			r.put("trail", new JSONArray());
			trail(r, emp, "提交", "");
			list("attRequests").add(r);
			return result("1");
		});
		Backend.register(own, p -> {
			JSONArray r = new JSONArray();
			for (Object o : list("attRequests"))
				if (eq(o, "kind", k) && eq(o, "empid", p.get("stfid"))) {
					JSONObject i = pick((JSONObject) o, "type", "days", "state");
					i.put("time", ((JSONObject) o).getString("sdate"));
					r.add(0, i);
				}
			return r;
		});
		String[] row = { "pkvl", "name", "type", "sdate", "edate", "days", "date", "state", "note" };
		Backend.register(valid, p -> waiting("attRequests", k, p.get("approver"), row));
		Backend.register(psd, p -> decided("attRequests", k, p.get("approver"), row));
		Backend.register(detail, p -> {
			JSONObject r = request(k, p.get("pkvl"));
			return r == null ? new JSONObject() : pick(r, row);
		});
		Backend.register(process, p -> part(request(k, p.get("pkvl")), "trail"));
		Backend.register(pass, p -> decide(request(k, p.get("pkvl")), p, PASS));
		Backend.register(nopass, p -> decide(request(k, p.get("pkvl")), p, FAIL));
	}

	// ---- approvals ----

	/** Items of data[name] (of kind k, when given) waiting for this approver, in the given fields. */
	static JSONArray waiting(String name, String k, String approver, String... fields) {
		JSONArray r = new JSONArray();
		for (Object o : list(name)) {
			JSONObject i = (JSONObject) o, emp = employee(i.getString("empid"));
			if ((k == null || eq(i, "kind", k)) && eq(i, "state", PENDING) && emp != null && approver != null
					&& approver.equals(emp.getString("approver"))) r.add(pick(i, fields));
		}
		return r;
	}

	/** Items this approver has decided, latest first. */
	static JSONArray decided(String name, String k, String approver, String... fields) {
		JSONArray r = new JSONArray();
		for (Object o : list(name)) {
			JSONObject i = (JSONObject) o;
			if ((k == null || eq(i, "kind", k)) && approver != null && find(i.getJSONArray("trail"), "by", approver) != null)
				r.add(0, pick(i, fields));
		}
		return r;
	}

	/** Passes or rejects a waiting item: only its employee's approver may, and only with an opinion. */
	static JSONObject decide(JSONObject item, Map<String, String> p, String res) {
		String approver = p.get("approver");
		JSONObject emp = item == null ? null : employee(item.getString("empid")), me = employee(approver);
		if (emp == null || me == null || !eq(item, "state", PENDING) || !approver.equals(emp.getString("approver"))
				|| empty(p.get("opinion"))) return result("0");
		item.put("state", res);
		trail(item, me, res, p.get("opinion")).put("by", approver);
		return result("1");
	}

	static JSONObject trail(JSONObject item, JSONObject who, String res, String opinion) {
		JSONObject t = new JSONObject(true);
		t.put("name", who.getString("name"));
		t.put("atime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		t.put("res", res);
		t.put("rng", String.valueOf(item.getJSONArray("trail").size() + 1));
		t.put("opinion", opinion);
		item.getJSONArray("trail").add(t);
		return t;
	}

	// ---- claims ----

	/** Lines of a claim from the posted list (entries with `time`, or lines with `date`); null when empty or invalid. */
	static JSONArray lines(String json, JSONObject emp) {
		JSONArray in = json == null || !json.startsWith("[") ? null : JSON.parseArray(json), r = new JSONArray();
		if (in == null || in.isEmpty() || emp == null) return null;
		for (Object o : in) {
			JSONObject i = (JSONObject) o, l = new JSONObject(true);
			l.put("id", next());
			l.put("name", emp.getString("name"));
			l.put("date", day(i.containsKey("date") ? i.getString("date") : i.getString("time")));
			for (String f : LINE) if (!l.containsKey(f)) l.put(f, i.getString(f) == null ? "" : i.getString(f));
			if (!valid(l.getString("date"), l.getInnerMap())) return null;
			r.add(l);
		}
		return r;
	}

	static void submitted(JSONObject b, JSONObject emp, String res) {
		b.put("state", PENDING);
		b.put("date", LocalDate.now().toString());
		total(b);
		trail(b, emp, res, "");
	}

	/** The claim's sum and its first and last line dates. */
	static void total(JSONObject b) {
		BigDecimal sum = BigDecimal.ZERO;
		String s = null, e = null;
		for (Object o : b.getJSONArray("lines")) {
			JSONObject l = (JSONObject) o;
			sum = sum.add(new BigDecimal(l.getString("pay")));
			String d = l.getString("date");
			if (s == null || d.compareTo(s) < 0) s = d;
			if (e == null || d.compareTo(e) > 0) e = d;
		}
		b.put("pay", sum.stripTrailingZeros().toPlainString());
		b.put("sdate", s == null ? "" : s);
		b.put("edate", e == null ? "" : e);
	}

	static boolean rejected(JSONObject b) {
		return b != null && eq(b, "state", FAIL);
	}

	static JSONObject billOfLine(String id) {
		for (Object o : list("bxdBills"))
			if (find(((JSONObject) o).getJSONArray("lines"), "id", id) != null) return (JSONObject) o;
		return null;
	}

	// ---- helpers ----

	static JSONObject request(String k, String pkvl) {
		JSONObject r = find("attRequests", "pkvl", pkvl);
		return r != null && eq(r, "kind", k) ? r : null;
	}

	static JSONObject employee(String empid) {
		for (Object c : list("companies")) {
			JSONObject e = find(((JSONObject) c).getJSONArray("employees"), "empid", empid);
			if (e != null) return e;
		}
		return null;
	}

	/** A date (yyyy-MM-dd, or the app's "yyyy年MM月dd日 星期X") and a numeric pay. */
	static boolean valid(String date, Map<String, ?> p) {
		return day(date) != null && !empty((String) p.get("type")) && number((String) p.get("pay"));
	}

	private static final Pattern DAY = Pattern.compile("(\\d{4})[年-](\\d{1,2})[月-](\\d{1,2})");

	/** yyyy-MM-dd of a date text, or null. */
	static String day(String text) {
		Matcher m = DAY.matcher(text == null ? "" : text);
		return m.lookingAt() ? String.format("%s-%02d-%02d", m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))) : null;
	}

	static boolean number(String s) {
		try {
			return s != null && new BigDecimal(s.trim()).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static boolean eq(Object o, String key, String value) {
		return value != null && value.equals(((JSONObject) o).getString(key));
	}

	static void copy(Map<String, String> p, JSONObject to, String... keys) {
		for (String k : keys) to.put(k, p.get(k) == null ? "" : p.get(k));
	}

	static JSONObject pick(JSONObject o, String... keys) {
		JSONObject r = new JSONObject(true);
		for (String k : keys) r.put(k, o.get(k));
		return r;
	}

	static JSONArray part(JSONObject o, String key) {
		return o == null ? new JSONArray() : o.getJSONArray(key);
	}

	static String next() {
		int n = data.getIntValue("claimsSeq") + 1;
		data.put("claimsSeq", n);
		return String.valueOf(n);
	}
}
