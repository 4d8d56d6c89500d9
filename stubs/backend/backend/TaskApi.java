// Backend stand-in: endpoints of tasks (the work tab's 我的任务): tasks and sub-tasks in data.tasks, their discussion in
// data.taskTalks, and the new-task notices in data.pushNotices (recorded; nothing is delivered to phones).
// Answers are computed from Backend.data (seed: stubs/backend/seed.json).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;
import com.quametec.tools.URL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import static backend.Backend.*;

public class TaskApi {
	public static void register() {
		// list: top-level tasks of the company in one state and colour (100 = all colours), where I am
		// type 0 a member or the chief, 1 the chief, 2 the one who assigned it
		Backend.register(Const.LOAD_TASK_LIST, p -> {
			JSONArray out = new JSONArray();
			String me = p.get("stfid"), color = p.get("color"), type = p.get("type");
			for (JSONObject t : list("tasks").toJavaList(JSONObject.class)) {
				if (!"0".equals(t.getString("pid")) || !t.getString("compid").equals(p.get("compid"))
						|| !t.getString("state").equals(p.get("state"))
						|| !"100".equals(color) && !t.getString("color").equals(color))
					continue;
				boolean chief = t.getString("chief").equals(me), member = ids(t.getString("member")).contains(me);
				if ("1".equals(type) ? chief : "2".equals(type) ? t.getString("stfid").equals(me) : chief || member)
					out.add(row(t));
			}
			return out;
		});
		// detail: names of the chief and members, dates, the sub-tasks as JSON text
		Backend.register(URL.My_url.GET_TASK_MSG, p -> {
			JSONObject t = find("tasks", "id", p.get("billid")), r = new JSONObject(true);
			JSONArray subs = new JSONArray();
			if (t == null) {
				r.put("sublist", "[]");
				return r;
			}
			for (JSONObject s : children(t.getString("id"))) subs.add(row(s));
			List<String> names = new ArrayList<>();
			for (String id : ids(t.getString("member"))) names.add(name(t, id));
			r.put("id", t.getString("id"));
			r.put("chief", name(t, t.getString("chief")));
			r.put("chiefid", t.getString("chief"));
			r.put("member", String.join(" ", names));
			r.put("sdate", t.getString("stime"));
			r.put("edate", t.getString("etime"));
			r.put("sublist", subs.toJSONString());
			return r;
		});
		// discussion of a task (pid = task id), oldest first; reply = the post answered ("0" = a topic)
		Backend.register(URL.My_url.GET_TASK_TALK, p -> {
			JSONArray out = new JSONArray();
			for (JSONObject s : list("taskTalks").toJavaList(JSONObject.class)) {
				if (!s.getString("takid").equals(p.get("pid"))) continue;
				JSONObject t = find("tasks", "id", s.getString("takid")), o = new JSONObject(true);
				o.put("id", s.getString("id"));
				o.put("reply", s.getString("pid"));
				o.put("name", name(t, s.getString("stfid")));
				o.put("time", s.getString("time"));
				o.put("cont", s.getString("cont"));
				out.add(o);
			}
			return out;
		});
		// finish (type 1) or stop (type 2) a task that is still running
		Backend.register(URL.My_url.TASK_FINISH_OR_STOP, p -> {
			JSONObject t = find("tasks", "id", p.get("billid"));
			if (t == null || !t.getString("compid").equals(p.get("compid")) || !"0".equals(t.getString("state"))
					|| !Arrays.asList("1", "2").contains(p.get("type")))
				return result("0");
			t.put("state", p.get("type"));
			return result("1");
		});
		Backend.register(URL.My_url.TASK_CHANGE_COLOR, p -> {
			JSONObject t = find("tasks", "id", p.get("billid"));
			if (t == null || !Arrays.asList("0", "1", "2", "3", "4", "5").contains(p.get("color"))) return result("0");
			t.put("color", p.get("color"));
			return result("1");
		});
		// new task or sub-task (pid = parent id): result is its id, "0" when refused
		Backend.register(URL.My_url.ADD_TASK, p -> {
			for (String k : new String[] {"compid", "stfid", "name", "cont", "chief", "member", "stime", "etime", "pid"})
				if (p.get(k) == null || p.get(k).isEmpty()) return result("0");
			JSONObject parent = find("tasks", "id", p.get("pid"));
			if (p.get("stime").compareTo(p.get("etime")) > 0 || !"0".equals(p.get("pid"))
					&& (parent == null || p.get("etime").compareTo(parent.getString("etime")) > 0))
				return result("0");
			JSONObject t = new JSONObject(true);
			t.put("id", nextId("tasks"));
			for (String k : new String[] {"compid", "stfid", "name", "cont", "chief", "member", "stime", "etime", "pid"})
				t.put(k, p.get(k));
			t.put("color", p.get("color") == null ? "0" : p.get("color"));
			t.put("state", "0");
			list("tasks").add(t);
			return result(t.getString("id"));
		});
		// a post to a task's discussion: pid "0" = a new topic, else the id of the post answered
		Backend.register(URL.My_url.ADD_TASK_TALK, p -> {
			if (find("tasks", "id", p.get("takid")) == null || p.get("cont") == null || p.get("cont").isEmpty())
				return result("0");
			JSONObject s = new JSONObject(true);
			s.put("id", nextId("taskTalks"));
			s.put("takid", p.get("takid"));
			s.put("pid", p.get("pid"));
			s.put("stfid", p.get("stfid"));
			s.put("cont", p.get("cont"));
			s.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			list("taskTalks").add(s);
			return result("1");
		});
		// push accounts (the accounts' stfid) of the given employees
		Backend.register(Const.MBQ_PERSON, p -> {
			List<String> out = new ArrayList<>(), emps = ids(p.get("stfid"));
			for (JSONObject a : list("accounts").toJavaList(JSONObject.class))
				if (emps.contains(a.getString("empid"))) out.add(a.getString("stfid"));
			return result(String.join(",", out));
		});
		// notices: recorded in data.pushNotices, not delivered
		Backend.register(Const.MBQ_NOTICE, TaskApi::notice);
		Backend.register(Const.MBQ_NOTICE_IOS, TaskApi::notice);
	}

	private static Object notice(java.util.Map<String, String> p) {
		list("pushNotices").add(new JSONObject(new LinkedHashMap<>(p)));
		return result("1");
	}

	private static JSONObject row(JSONObject t) {
		JSONObject o = new JSONObject(true);
		o.put("id", t.getString("id"));
		o.put("name", t.getString("name"));
		o.put("color", t.getString("color"));
		o.put("sub", String.valueOf(children(t.getString("id")).size()));
		o.put("time", t.getString("etime"));
		return o;
	}

	private static List<JSONObject> children(String id) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : list("tasks").toJavaList(JSONObject.class))
			if (id.equals(t.getString("pid"))) out.add(t);
		return out;
	}

	private static List<String> ids(String s) {
		return s == null ? new ArrayList<>() : Arrays.asList(s.split(","));
	}

	/** The name of employee empid in the task's company (the id itself when unknown). */
	private static String name(JSONObject task, String empid) {
		JSONObject c = task == null ? null : find("companies", "compid", task.getString("compid"));
		JSONObject e = c == null ? null : find(c.getJSONArray("employees"), "empid", empid);
		return e == null ? empid : e.getString("name");
	}

	private static String nextId(String name) {
		int max = 0;
		for (JSONObject o : list(name).toJavaList(JSONObject.class)) max = Math.max(max, o.getIntValue("id"));
		return String.valueOf(max + 1);
	}
}
