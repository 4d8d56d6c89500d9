// Backend stand-in: endpoints of attendance, check-in, notices, personal data and salary slips. Answers are computed from Backend.data (seed: stubs/backend/seed.json).
// Seed keys: "calendars" (per company: work hours, the type names of work and rest days, holidays; weekends rest),
// "punches" (check-ins {empid, date, time, kind: in|out (field), addr}), "attPeriods" (attendance periods per company),
// "notices" (per company), "staff" (personal data per employee), "payslips" (per employee: period and pay items).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static backend.Backend.*;

public class AttendanceApi {
	public static void register() {
		// check-in at work / field check-in (the field one needs the address of the fix)
		Backend.register(URL.My_url.TO_WORK, p -> punch(p, "in"));
		Backend.register(URL.My_url.NO_WORK, p -> punch(p, "out"));
		// the month's calendar {compCode, stfid, date=yyyyMM} -> {calendar: "[{date, day, exe, type}]"}
		Backend.register(Const.HRM_VIEWCANB, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			JSONArray days = new JSONArray();
			String m = p.get("date");
			if (e != null && m != null && m.matches("\\d{4}(0[1-9]|1[0-2])")) {
				JSONObject cal = calendar(e[0]);
				LocalDate first = LocalDate.of(Integer.parseInt(m.substring(0, 4)), Integer.parseInt(m.substring(4)), 1);
				for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1)) {
					JSONObject o = new JSONObject(true);
					o.put("date", d.toString());
					o.put("day", weekday(d));
					o.put("exe", faults(cal, d, punches(e[1], d)).isEmpty() ? "0" : "1");
					o.put("type", cal.getString(rest(cal, d) ? "rest" : "work"));
					days.add(o);
				}
			}
			JSONObject r = new JSONObject(true);
			r.put("calendar", days.toJSONString());
			return r;
		});
		// one day's detail {compid, stfid, date=yyyy-MM-dd}
		Backend.register(URL.My_url.CALENDAR_SIGN_IN, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			JSONObject r = new JSONObject(true);
			if (e == null || p.get("date") == null || !p.get("date").matches("\\d{4}-\\d\\d-\\d\\d")) return r;
			LocalDate d = LocalDate.parse(p.get("date"));
			JSONObject cal = calendar(e[0]);
			List<JSONObject> ps = punches(e[1], d);
			boolean counted = !rest(cal, d) && !d.isAfter(LocalDate.now());
			r.put("日期", d.toString());
			r.put("星期", weekday(d));
			r.put("类型", cal.getString(rest(cal, d) ? "rest" : "work"));
			if (counted || !ps.isEmpty()) {
				r.put("上班", ps.isEmpty() ? "未打卡" : ps.get(0).getString("time"));
				r.put("下班", ps.size() < 2 ? "未打卡" : ps.get(ps.size() - 1).getString("time"));
			}
			for (JSONObject o : ps) {
				if ("out".equals(o.getString("kind"))) r.put("外勤 " + o.getString("time"), o.getString("addr"));
			}
			if (counted) {
				List<String> f = faults(cal, d, ps);
				r.put("考勤", f.isEmpty() ? "正常" : String.join("、", f));
			}
			return r;
		});
		// the company's notices, newest first
		Backend.register(URL.My_url.PROCLAMATION, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			List<JSONObject> r = new ArrayList<>();
			for (Object o : list("notices")) {
				JSONObject n = (JSONObject) o;
				if (e != null && e[0].getString("compid").equals(n.getString("compid"))) r.add(n);
			}
			r.sort(Comparator.comparing((JSONObject n) -> n.getString("time")).reversed());
			return r;
		});
		// personal data {compid, stfid} -> flat object
		Backend.register(URL.My_url.MY_DATA, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			JSONObject r = new JSONObject(true);
			if (e == null || p.get("compid") != null && !p.get("compid").equals(e[0].getString("compid"))) return r;
			JSONObject dpt = find(e[0].getJSONArray("departments"), "dptid", e[1].getString("dptid"));
			r.put("姓名", e[1].getString("name"));
			r.put("工号", e[1].getString("empid"));
			r.put("公司", e[0].getString("name"));
			r.put("部门", dpt == null ? "" : dpt.getString("name"));
			r.put("手机", e[1].getString("phone"));
			JSONObject s = find("staff", "empid", e[1].getString("empid"));
			if (s != null) {
				for (Map.Entry<String, Object> en : s.entrySet()) {
					if (!en.getKey().equals("empid")) r.put(en.getKey(), en.getValue());
				}
			}
			return r;
		});
		// pay periods {stfid} -> {payid: label}; the SD service adds "@<pay day>"
		Backend.register(URL.My_url.SalarySheetDate, p -> periods(p, s -> s.getString("label")));
		Backend.register(Const.SD_WAGES_PERIOD, p -> periods(p, s -> s.getString("label") + "@" + s.getString("paydate")));
		// a slip {stfid, payid}: its items, then 应发工资, 扣款合计, 实发工资 summed from them
		Backend.register(Const.SD_WAGES_CONTENT, p -> {
			JSONObject r = new JSONObject(true);
			JSONObject s = find("payslips", "payid", p.get("payid"));
			if (s == null || !s.getString("empid").equals(p.get("stfid"))) return r;
			BigDecimal gross = BigDecimal.ZERO, minus = BigDecimal.ZERO;
			for (Map.Entry<String, Object> en : s.getJSONObject("items").entrySet()) {
				BigDecimal v = new BigDecimal(en.getValue().toString());
				if (v.signum() > 0) gross = gross.add(v);
				else minus = minus.subtract(v);
				r.put(en.getKey(), v.setScale(2).toPlainString());
			}
			r.put("应发工资", gross.setScale(2).toPlainString());
			r.put("扣款合计", minus.setScale(2).toPlainString());
			r.put("实发工资", gross.subtract(minus).setScale(2).toPlainString());
			return r;
		});
		// attendance periods of the employee's company that have begun {stfid} -> {perid: label}, newest first
		Backend.register(Const.SD_CHECK_PERIOD, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			JSONObject r = new JSONObject(true);
			List<JSONObject> ps = new ArrayList<>();
			for (Object o : list("attPeriods")) {
				JSONObject a = (JSONObject) o;
				if (e != null && e[0].getString("compid").equals(a.getString("compid"))
						&& !LocalDate.parse(a.getString("from")).isAfter(LocalDate.now())) ps.add(a);
			}
			ps.sort(Comparator.comparing((JSONObject a) -> a.getString("from")).reversed());
			for (JSONObject a : ps) r.put(a.getString("perid"), a.getString("label"));
			return r;
		});
		// a period's attendance {stfid, perid}, counted over its days from the calendar and the check-ins
		Backend.register(Const.SD_CHECK_CONTENT, p -> {
			JSONObject[] e = employee(p.get("stfid"));
			JSONObject a = find("attPeriods", "perid", p.get("perid"));
			JSONObject r = new JSONObject(true);
			if (e == null || a == null || !a.getString("compid").equals(e[0].getString("compid"))) return r;
			JSONObject cal = calendar(e[0]);
			int work = 0, rest = 0, present = 0;
			Map<String, Integer> n = new java.util.LinkedHashMap<>();
			for (String f : new String[] {"迟到", "早退", "缺卡", "旷工"}) n.put(f, 0);
			for (LocalDate d = LocalDate.parse(a.getString("from")); !d.isAfter(LocalDate.parse(a.getString("to"))); d = d.plusDays(1)) {
				if (rest(cal, d)) { rest++; continue; }
				work++;
				if (!punches(e[1], d).isEmpty()) present++;
				for (String f : faults(cal, d, punches(e[1], d))) n.merge(f, 1, Integer::sum);
			}
			r.put("考勤期间", a.getString("from") + "至" + a.getString("to"));
			r.put("应出勤天数", String.valueOf(work));
			r.put("实出勤天数", String.valueOf(present));
			r.put("休息天数", String.valueOf(rest));
			for (Map.Entry<String, Integer> en : n.entrySet()) r.put(en.getKey() + "次数", String.valueOf(en.getValue()));
			return r;
		});
	}

	/** Records a check-in of the employee stfid (of company compid when given) at this time. */
	private static JSONObject punch(Map<String, String> p, String kind) {
		JSONObject[] e = employee(p.get("stfid"));
		String addr = p.get("addr");
		if (e == null || p.get("compid") != null && !p.get("compid").equals(e[0].getString("compid"))) return result("0");
		if (kind.equals("out") && (addr == null || addr.trim().isEmpty())) return result("0");
		JSONObject o = new JSONObject(true);
		o.put("empid", e[1].getString("empid"));
		o.put("date", LocalDate.now().toString());
		o.put("time", LocalTime.now().withSecond(0).withNano(0).toString());
		o.put("kind", kind);
		o.put("addr", addr);
		list("punches").add(o);
		return result("1");
	}

	/** {company, employee} of the employee id, or null. */
	static JSONObject[] employee(String empid) {
		for (Object c : list("companies")) {
			JSONObject e = find(((JSONObject) c).getJSONArray("employees"), "empid", empid);
			if (e != null) return new JSONObject[] {(JSONObject) c, e};
		}
		return null;
	}

	private static JSONObject calendar(JSONObject company) {
		return find("calendars", "compid", company.getString("compid"));
	}

	private static String weekday(LocalDate d) {
		return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA);
	}

	/** Weekends and the company's holidays are rest days. */
	private static boolean rest(JSONObject cal, LocalDate d) {
		return d.getDayOfWeek().getValue() >= 6 || cal.getJSONArray("holidays").contains(d.toString());
	}

	/** The employee's check-ins of that day, in time order. */
	private static List<JSONObject> punches(JSONObject emp, LocalDate d) {
		List<JSONObject> r = new ArrayList<>();
		for (Object o : list("punches")) {
			JSONObject x = (JSONObject) o;
			if (x.getString("empid").equals(emp.getString("empid")) && x.getString("date").equals(d.toString())) r.add(x);
		}
		r.sort(Comparator.comparing((JSONObject x) -> x.getString("time")));
		return r;
	}

	/** What is wrong with a work day: late, left early, a check-in missing, absent. Rest and coming days count nothing; today only lateness. */
	private static List<String> faults(JSONObject cal, LocalDate d, List<JSONObject> ps) {
		List<String> f = new ArrayList<>();
		LocalDate today = LocalDate.now();
		if (rest(cal, d) || d.isAfter(today)) return f;
		if (ps.isEmpty()) {
			if (d.isBefore(today)) f.add("旷工");
			return f;
		}
		if (ps.get(0).getString("time").compareTo(cal.getString("start")) > 0) f.add("迟到");
		if (d.isBefore(today)) {
			if (ps.size() < 2) f.add("缺卡");
			else if (ps.get(ps.size() - 1).getString("time").compareTo(cal.getString("end")) < 0) f.add("早退");
		}
		return f;
	}

	private static JSONObject periods(Map<String, String> p, Function<JSONObject, String> label) {
		List<JSONObject> ps = new ArrayList<>();
		for (Object o : list("payslips")) {
			JSONObject s = (JSONObject) o;
			if (s.getString("empid").equals(p.get("stfid"))) ps.add(s);
		}
		ps.sort(Comparator.comparing((JSONObject s) -> s.getString("paydate")).reversed());
		JSONObject r = new JSONObject(true);
		for (JSONObject s : ps) r.put(s.getString("payid"), label.apply(s));
		return r;
	}
}
