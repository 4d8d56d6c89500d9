// Backend stand-in: endpoints of address book, org chart, letters and chat (with the chat relay). Answers are computed from Backend.data (seed: stubs/backend/seed.json).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Backend.*;

public class ContactsApi {
	public static void register() {
		// address book: the company's staff grouped by department; dptid "0" = all, else one department
		// (its dptid, or the number in it, which is the org chart's node id)
		Backend.register(Const.HRM_COMPADDRESSBOOK_IMFO, p -> {
			JSONArray r = new JSONArray();
			JSONObject comp = find("companies", "compid", p.get("compid"));
			if (comp == null) return r;
			String want = p.get("dptid");
			for (Object d : comp.getJSONArray("departments")) {
				JSONObject dpt = (JSONObject) d;
				String id = dpt.getString("dptid");
				if (!"0".equals(want) && !id.equals(want) && !String.valueOf(orgId(id)).equals(want)) continue;
				for (Object e : comp.getJSONArray("employees")) {
					JSONObject emp = (JSONObject) e;
					if (!id.equals(emp.getString("dptid"))) continue;
					JSONObject acc = find("accounts", "empid", emp.getString("empid"));
					if (acc != null && !comp.getString("compid").equals(acc.getString("compid"))) acc = null;
					JSONObject row = new JSONObject(true);
					row.put("id", emp.getString("empid"));
					row.put("dept", dpt.getString("name"));
					row.put("name", emp.getString("name"));
					row.put("sex", emp.getString("sex"));
					row.put("phone", emp.getString("phone"));
					row.put("post", emp.getString("post"));
					row.put("email", emp.getString("email"));
					row.put("url", acc == null ? null : acc.getString("img")); // staff without an account: no photo, no url field
					if (acc != null) row.put("stfid", acc.getString("stfid")); // friends (ContactsFriendsActivity) write to it
					r.add(row);
				}
			}
			return r;
		});
		// org chart: the company as root (id 0), its departments below it
		Backend.register(Const.HRM_ORG, p -> {
			JSONArray r = new JSONArray();
			JSONObject comp = find("companies", "compid", p.get("compid"));
			if (comp == null) return r;
			r.add(node("0", "-1", comp.getString("name")));
			for (Object d : comp.getJSONArray("departments")) {
				JSONObject dpt = (JSONObject) d;
				r.add(node(String.valueOf(orgId(dpt.getString("dptid"))), "0", dpt.getString("name")));
			}
			return r;
		});

		// letters: data.letters = [{id, from, to, text, time, read "0"/"1", del [stfids who deleted it]}]
		Backend.register(Const.CK_MBQ_FIND, p -> result("3".equals(p.get("typ")) && !threads(p.get("stfid")).isEmpty() ? "1" : "0"));
		Backend.register(Const.LOAD_MEMES, p -> threads(p.get("stfid")));
		Backend.register(Const.LOAD_MESSAGE, p -> {
			JSONArray r = new JSONArray();
			for (JSONObject m : between(p.get("stfid"), p.get("empid"))) {
				JSONObject it = new JSONObject(true);
				it.put("id", m.getString("id"));
				it.put("stfid", m.getString("from"));
				it.put("empid", m.getString("to"));
				it.put("text", m.getString("text"));
				it.put("time", m.getString("time"));
				it.put("isleft", m.getString("from").equals(p.get("stfid")) ? "0" : "1");
				it.put("type", "textStart");
				r.add(it);
			}
			return r;
		});
		Backend.register(Const.SAVE_MESSAGE, p -> {
			JSONArray all = list("letters");
			int id = 0;
			for (int i = 0; i < all.size(); i++) id = Math.max(id, all.getJSONObject(i).getIntValue("id"));
			JSONObject m = new JSONObject(true);
			m.put("id", String.valueOf(id + 1));
			m.put("from", p.get("stfid"));
			m.put("to", p.get("empid"));
			m.put("text", p.get("note"));
			m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			m.put("read", "0");
			m.put("del", new JSONArray());
			all.add(m);
			return result(m.getString("id"));
		});
		Backend.register(Const.DEL_MBQ_SIGMES, p -> {
			for (JSONObject m : between(p.get("stfid"), p.get("empid")))
				if (m.getString("id").equals(p.get("msid"))) {
					m.getJSONArray("del").add(p.get("stfid"));
					return result("1");
				}
			return result("0");
		});
		Backend.register(Const.DEL_MBQ_ALLMES, p -> {
			List<JSONObject> ms = between(p.get("stfid"), p.get("empid"));
			for (JSONObject m : ms) m.getJSONArray("del").add(p.get("stfid"));
			return result(ms.isEmpty() ? "0" : "1");
		});
		// read: the partner's letters to me are marked read / asked whether all are read
		Backend.register(Const.MESSAGE_ISREAD, p -> {
			for (JSONObject m : between(p.get("stfid"), p.get("empid")))
				if (m.getString("to").equals(p.get("stfid"))) m.put("read", "1");
			return result("1");
		});
		Backend.register(Const.LOAD_ISREAD, p -> {
			for (JSONObject m : between(p.get("stfid"), p.get("empid")))
				if (m.getString("to").equals(p.get("stfid")) && "0".equals(m.getString("read"))) return result("0");
			return result("1");
		});
		// push account of a user: the account's stfid (XGRegiest registers under it)
		Backend.register(Const.SEARCH_PUSHID, p -> result(find("accounts", "stfid", p.get("stfid")) == null ? "0" : p.get("stfid")));
		Relay.start();
	}

	private static JSONObject node(String id, String pid, String name) {
		JSONObject o = new JSONObject(true);
		o.put("id", id);
		o.put("pid", pid);
		o.put("name", name);
		return o;
	}

	/** Letters between a and b that a has not deleted, oldest first. */
	static List<JSONObject> between(String a, String b) {
		List<JSONObject> r = new ArrayList<>();
		JSONArray all = list("letters");
		for (int i = 0; i < all.size(); i++) {
			JSONObject m = all.getJSONObject(i);
			boolean ab = m.getString("from").equals(a) && m.getString("to").equals(b) || m.getString("from").equals(b) && m.getString("to").equals(a);
			if (ab && !m.getJSONArray("del").contains(a)) r.add(m);
		}
		return r;
	}

	/** One row per partner of stfid, newest first: the last letter, the partner's name and photo, flag "0" while unread. */
	static JSONArray threads(String stfid) {
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		JSONArray all = list("letters");
		for (int i = all.size() - 1; i >= 0; i--) {
			JSONObject m = all.getJSONObject(i);
			String other = stfid == null ? null : stfid.equals(m.getString("from")) ? m.getString("to") : stfid.equals(m.getString("to")) ? m.getString("from") : null;
			if (other == null || m.getJSONArray("del").contains(stfid)) continue;
			JSONObject row = rows.get(other);
			if (row == null) {
				JSONObject acc = find("accounts", "stfid", other);
				rows.put(other, row = new JSONObject(true));
				row.put("text", m.getString("text"));
				row.put("time", m.getString("time"));
				row.put("name", acc == null ? other : acc.getString("userName"));
				if (acc != null) row.put("empidimg", acc.getString("img"));
				row.put("empid", other);
				row.put("flag", "1");
			}
			if (other.equals(m.getString("from")) && "0".equals(m.getString("read"))) row.put("flag", "0");
		}
		return new JSONArray(new ArrayList<Object>(rows.values()));
	}

	/** The org chart's integer id of a department: the digits of its dptid ("D01" -> 1). */
	static int orgId(String dptid) {
		String n = dptid.replaceAll("\\D", "");
		return n.isEmpty() ? Math.abs(dptid.hashCode()) : Integer.parseInt(n);
	}

	/**
	 * The chat relay on 127.0.0.1:8989: newline-delimited JSON. "loginStart" signs a connection in under its sender;
	 * a message goes to the receiver's connection with isleft "1", or back to the sender as type "OutLine" when the
	 * receiver is not connected; "logout" is echoed to the sender and its connection closed. Started once per JVM
	 * (when the port is taken, a relay is already there).
	 */
	static class Relay {
		static final Map<String, PrintWriter> online = new ConcurrentHashMap<>();
		private static boolean started;

		static synchronized void start() {
			if (started) return;
			started = true;
			try {
				ServerSocket server = new ServerSocket();
				server.bind(new InetSocketAddress("127.0.0.1", 8989));
				daemon(() -> {
					while (true) {
						try {
							Socket s = server.accept();
							daemon(() -> serve(s));
						} catch (IOException e) {
							return;
						}
					}
				});
			} catch (IOException e) {
				System.err.println("chat relay: port 8989 taken, using the relay there (" + e + ")");
			}
		}

		private static void daemon(Runnable r) {
			Thread t = new Thread(r, "chat-relay");
			t.setDaemon(true);
			t.start();
		}

		private static void serve(Socket s) {
			String me = null;
			PrintWriter out = null;
			try (Socket sock = s) {
				BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
				out = new PrintWriter(new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8), true);
				for (String line; (line = in.readLine()) != null; ) {
					if (line.trim().isEmpty()) continue;
					JSONObject m = JSON.parseObject(line);
					String type = m.getString("type");
					if ("loginStart".equals(type)) {
						me = m.getString("sender");
						online.put(me, out);
					} else if ("logout".equals(type)) {
						if (me != null) online.remove(me, out);
						send(out, line);
						break;
					} else {
						PrintWriter to = online.get(String.valueOf(m.getString("receiver")));
						if (to != null) {
							m.put("isleft", "1");
							send(to, m.toJSONString());
						} else {
							m.put("type", "OutLine");
							send(out, m.toJSONString());
						}
					}
				}
			} catch (IOException | RuntimeException e) {
				// connection dropped or a line that is no JSON: this connection ends
			} finally {
				if (me != null) online.remove(me, out);
			}
		}

		private static void send(PrintWriter w, String line) {
			synchronized (w) {
				w.println(line);
			}
		}
	}
}
