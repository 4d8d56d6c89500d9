// Backend stand-in: endpoints of job search, resumes, applications, saved jobs, referral bonus and company sign-up. Answers are computed from Backend.data (seed: stubs/backend/seed.json).
// Keys: jobPosts (postings, with city and area), jobProfiles (own resume per stfid: base fields, work[], edu[]),
// jobResumes (sent to the HRM side by addMain), jobApplies (saveJobSelf), jobCollects (saved jobs), jobNominations
// (from recommends stfid for jobid; flag "id&&state#time@state#time..."), jobAppeals, jobRegComps (company sign-ups;
// Backend saves the licence file).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static backend.Backend.*;

public class JobsApi {
	public static void register() {
		// job lists, bound and unbound: filters loc (city), search (in the name), area, payb/paye, order
		Backend.register(Const.LOAD_JOBINFOVER, JobsApi::jobs);
		Backend.register(Const.LOAD_JOBINFOUN, JobsApi::jobs);
		// districts of a city that has postings, as the unquoted "[全部地区, a, b]" the screen splits
		Backend.register(Const.CTY_MBQ, p -> {
			Set<String> d = new LinkedHashSet<>();
			d.add("全部地区");
			for (JSONObject j : objects("jobPosts")) if (j.getString("city").equals(p.get("city"))) d.add(j.getString("area"));
			return d.toString();
		});
		// own resume: base fields, work history, education
		Backend.register(Const.VIEW_EMP_INFO, p -> {
			JSONObject o = (JSONObject) profile(p.get("stfid")).clone();
			o.remove("work");
			o.remove("edu");
			return o;
		});
		Backend.register(Const.GONG_ZUO_JING_YAN, p -> arr(profile(p.get("stfid")).get("work")));
		Backend.register(Const.JIAO_YUE_JING_YAN, p -> arr(profile(p.get("stfid")).get("edu")));
		// HRM side: a resume for a post; the same phone for the same post again is a repeat ("-1")
		Backend.register(URL.My_url.RESUME_HOST_TABLE, p -> {
			if (empty(p.get("r_post")) || empty(p.get("r_name"))) return result("0");
			for (JSONObject r : objects("jobResumes"))
				if (p.get("r_post").equals(r.getString("r_post")) && String.valueOf(p.get("r_phone")).equals(r.getString("r_phone"))) return result("-1");
			JSONObject r = new JSONObject(true);
			r.put("id", "R" + (1001 + list("jobResumes").size()));
			r.putAll(p);
			list("jobResumes").add(r);
			return result(r.getString("id"));
		});
		Backend.register(URL.My_url.RESUME_WORK_EXP, p -> resumePart(p, "work"));
		Backend.register(URL.My_url.RESUME_EDU_EXP, p -> resumePart(p, "edu"));
		// HRM side: the candidate answers an invitation (3 interview, 4 offer, 6 refuses)
		Backend.register(URL.My_url.RESUME_CHANGE_STATE, p -> {
			JSONObject r = find("jobResumes", "id", p.get("pkvl"));
			if (r == null || empty(p.get("type"))) return result("0");
			r.put("state", p.get("type"));
			return result("1");
		});
		// apply for a posting with the resume made above
		Backend.register(Const.SAVE_JOBSELF, p -> {
			if (find("jobPosts", "id", p.get("postid")) == null) return result("职位不存在");
			if (find("jobResumes", "id", p.get("hrmrcid")) == null) return result("简历不存在");
			for (JSONObject a : objects("jobApplies"))
				if (a.getString("stfid").equals(p.get("stfid")) && a.getString("postid").equals(p.get("postid"))) return result("已投递过该职位");
			JSONObject a = new JSONObject(true);
			a.put("stfid", p.get("stfid"));
			a.put("postid", p.get("postid"));
			a.put("rcid", p.get("hrmrcid"));
			a.put("time", now());
			list("jobApplies").add(a);
			return result("1");
		});
		// saved jobs: the posting's fields, style for stype, jobid and id both the posting's id
		Backend.register(Const.LOAD_JOBCOLLC, p -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : objects("jobCollects")) {
				JSONObject j = find("jobPosts", "id", c.getString("jobid"));
				if (!c.getString("stfid").equals(p.get("stfid")) || j == null) continue;
				JSONObject o = (JSONObject) j.clone();
				o.put("style", j.getString("stype"));
				o.put("jobid", j.getString("id"));
				out.add(o);
			}
			return out;
		});
		Backend.register(Const.DEL_JOBCOLLC, p -> {
			for (JSONObject c : objects("jobCollects"))
				if (c.getString("stfid").equals(p.get("stfid")) && c.getString("jobid").equals(p.get("id"))) return result(list("jobCollects").remove(c) ? "1" : "0");
			return result("0");
		});
		// "has items of typ": 4 = saved jobs; other types go to the area that registered this path before
		Function<Map<String, String>, Object> other = api.get(Const.CK_MBQ_FIND);
		Backend.register(Const.CK_MBQ_FIND, p -> {
			if (!"4".equals(p.get("typ"))) return other != null ? other.apply(p) : result("0");
			for (JSONObject c : objects("jobCollects")) if (c.getString("stfid").equals(p.get("stfid"))) return result("1");
			return result("0");
		});

		// referral bonus: typ 1 = my recommendations, 2 = recommendations to me (refused ones drop out)
		Backend.register(Const.VIEW_JOBHY, p -> {
			JSONArray out = new JSONArray();
			boolean mine = "1".equals(p.get("typ"));
			for (JSONObject n : objects("jobNominations")) {
				if (!n.getString(mine ? "from" : "stfid").equals(p.get("stfid"))) continue;
				if (!mine && "-1".equals(state(n))) continue;
				JSONObject j = find("jobPosts", "id", n.getString("jobid"));
				JSONObject o = new JSONObject(true);
				o.put("id", n.getString("id"));
				o.put("compid", j.getString("compid"));
				o.put("jbid", j.getString("rcid"));
				o.put("rcid", n.getString("rcid"));
				o.put("flag", n.getString("flag"));
				o.put("userName", name(n.getString("stfid")) + "@" + name(n.getString("from")));
				for (String k : new String[] {"tjpay", "allow", "rzcomp", "name", "week", "pay", "rtime"}) o.put(k, j.getString(k));
				o.put("style", j.getString("stype"));
				out.add(o);
			}
			return out;
		});
		// recommend a job to a friend (an account): a new item in state 0, once per friend and job
		Backend.register(Const.RECOMMEND, p -> {
			String me = String.valueOf(p.get("stfid")), to = String.valueOf(p.get("friend"));
			if (find("jobPosts", "id", p.get("job")) == null || find("accounts", "stfid", to) == null || to.equals(me)) return result("0");
			for (JSONObject n : objects("jobNominations"))
				if (n.getString("from").equals(me) && n.getString("stfid").equals(to) && n.getString("jobid").equals(p.get("job"))) return result("0");
			JSONObject n = new JSONObject(true);
			n.put("id", "N" + (list("jobNominations").size() + 1));
			n.put("from", me);
			n.put("stfid", to);
			n.put("jobid", p.get("job"));
			n.put("rcid", "");
			n.put("flag", n.getString("id") + "&&0#" + now());
			list("jobNominations").add(n);
			return result("1");
		});
		// refuse a recommendation (state 0 → -1)
		Backend.register(Const.DENY_JOB, p -> {
			JSONObject n = nomination(p.get("jobid"), p.get("stfid"));
			if (n == null || !"0".equals(state(n))) return result("0");
			step(n, "-1", now());
			return result("1");
		});
		// accept a recommendation: its resume is sent (state 0 → 1)
		Backend.register(Const.UPDATE_RCID, p -> {
			JSONObject n = nomination(p.get("jobid"), p.get("stfid"));
			if (n == null || !"0".equals(state(n)) || find("jobResumes", "id", p.get("rcid")) == null) return result("0");
			n.put("rcid", p.get("rcid"));
			step(n, "1", now());
			return result("1");
		});
		// answer an invitation: 2 (interview) → 3 or 100, 4 (offer) → 5 or 100
		Backend.register(Const.UPDATE_RCIDHRM, p -> {
			JSONObject n = find("jobNominations", "rcid", p.get("rsmid"));
			String s = n == null ? "" : state(n), t = String.valueOf(p.get("type"));
			if (!("2".equals(s) && ("3".equals(t) || "100".equals(t))) && !("4".equals(s) && ("5".equals(t) || "100".equals(t)))) return result("0");
			step(n, t, empty(p.get("time")) ? now() : p.get("time"));
			return result("1");
		});
		// appeal about an item of either side: stored, the item goes to 999 (申诉处理)
		Backend.register(Const.MBQ_SS, p -> {
			JSONObject n = find("jobNominations", "id", p.get("job"));
			String me = String.valueOf(p.get("stfid"));
			if (n == null || empty(p.get("note")) || !(me.equals(n.getString("from")) || me.equals(n.getString("stfid")))) return result("0");
			JSONObject a = new JSONObject(true);
			a.put("stfid", p.get("stfid"));
			a.put("job", p.get("job"));
			a.put("note", p.get("note"));
			a.put("time", now());
			list("jobAppeals").add(a);
			step(n, "999", a.getString("time"));
			return result("1");
		});
		// paid bonus: settled items (state 7 in their history; a later appeal does not unpay them), 60% of tjpay to the recommender, 40% to the candidate
		Backend.register(Const.JIANGJIN_JOB, p -> {
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject n : objects("jobNominations")) {
				if (!settled(n)) continue;
				if (n.getString("from").equals(p.get("stfid"))) sum = sum.add(share(n, "0.6"));
				if (n.getString("stfid").equals(p.get("stfid"))) sum = sum.add(share(n, "0.4"));
			}
			return result(sum.stripTrailingZeros().toPlainString());
		});
		// the ticker: one line per settled item, the recommender's phone shortened
		Backend.register(Const.MBQ_PAYCYC, p -> {
			List<String> lines = new ArrayList<>();
			for (JSONObject n : objects("jobNominations")) {
				if (!settled(n)) continue;
				String phone = find("accounts", "stfid", n.getString("from")).getString("phone");
				lines.add("手机尾号" + phone.substring(phone.length() - 4) + "用户获得推荐金 " + share(n, "0.6").stripTrailingZeros().toPlainString() + " 元");
			}
			return result(String.join(";", lines));
		});
		// company sign-up (multipart; Backend saves the licence file and puts its name in fcont)
		Backend.register(Const.HRM_REGCOMP, p -> {
			JSONObject c = new JSONObject(true);
			for (String k : new String[] {"name", "ename", "pro", "city", "district", "user", "phone", "email", "fcont"}) {
				if (empty(p.get(k))) return result("0");
				c.put(k, p.get(k));
			}
			c.put("time", now());
			list("jobRegComps").add(c);
			return result("1");
		});
	}

	private static Object jobs(Map<String, String> p) {
		String loc = p.get("loc"), search = p.get("search"), area = p.get("area"), b = p.get("payb"), e = p.get("paye");
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject j : objects("jobPosts")) {
			if (!all(loc) && !loc.equals(j.getString("city"))) continue;
			if (!all(area) && !area.equals(j.getString("area"))) continue;
			if (!all(search) && !j.getString("name").contains(search)) continue;
			if (b != null && !b.equals("ALLP")) {
				String[] pay = j.getString("pay").split("@");
				if (b.startsWith("ALL")) {
					if (!j.getString("stype").equals(b.equals("ALLY") ? "月薪" : b.equals("ALLR") ? "日薪" : "时薪")) continue;
				} else if (Double.parseDouble(pay[0]) > Double.parseDouble(e) || Double.parseDouble(pay[pay.length - 1]) < Double.parseDouble(b)) continue;
			}
			out.add(j);
		}
		// default: newest first; 2: bonus; 3: pay (its upper end)
		Comparator<JSONObject> c = "2".equals(p.get("order")) ? Comparator.comparing(j -> j.getBigDecimal("tjpay"))
				: "3".equals(p.get("order")) ? Comparator.comparing(j -> new BigDecimal(j.getString("pay").replaceAll(".*@", "")))
				: Comparator.comparing(j -> j.getString("rtime"));
		out.sort(c.reversed());
		return out;
	}

	private static Object resumePart(Map<String, String> p, String key) {
		JSONObject r = find("jobResumes", "id", p.get("rsmid"));
		if (r == null || empty(p.get("list"))) return result("0");
		r.put(key, JSON.parseArray(p.get("list")));
		return result("1");
	}

	/** The item of a recommendation to stfid. */
	private static JSONObject nomination(String id, String stfid) {
		JSONObject n = find("jobNominations", "id", id);
		return n != null && n.getString("stfid").equals(stfid) ? n : null;
	}

	/** The last state of an item's flag. */
	private static String state(JSONObject n) {
		String f = n.getString("flag");
		return f.substring(f.lastIndexOf('@') < 0 ? f.indexOf("&&") + 2 : f.lastIndexOf('@') + 1).split("#")[0];
	}

	/** Whether the item's flag holds the settled state (7) at any step. */
	private static boolean settled(JSONObject n) {
		String f = n.getString("flag");
		for (String step : f.substring(f.indexOf("&&") + 2).split("@")) if ("7".equals(step.split("#")[0])) return true;
		return false;
	}

	private static void step(JSONObject n, String state, String time) {
		n.put("flag", n.getString("flag") + "@" + state + "#" + time);
	}

	private static BigDecimal share(JSONObject n, String part) {
		return find("jobPosts", "id", n.getString("jobid")).getBigDecimal("tjpay").multiply(new BigDecimal(part));
	}

	private static JSONObject profile(String stfid) {
		JSONObject o = find("jobProfiles", "stfid", stfid);
		if (o != null) return o;
		o = new JSONObject(true);
		for (String k : new String[] {"name", "birth", "imgfile", "sex", "phone", "jobyear", "hy", "zwlx", "jobaddr", "regaddress", "address", "perflag"}) o.put(k, "");
		return o;
	}

	private static String name(String stfid) {
		JSONObject a = find("accounts", "stfid", stfid);
		return a == null ? "" : a.getString("userName");
	}

	private static List<JSONObject> objects(String key) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < list(key).size(); i++) l.add(list(key).getJSONObject(i));
		return l;
	}

	private static JSONArray arr(Object o) {
		return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
	}

	private static boolean all(String s) {
		return s == null || s.equals("ALL");
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
