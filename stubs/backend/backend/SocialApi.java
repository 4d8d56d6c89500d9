// Backend stand-in: endpoints of social security and tax. Answers are computed from Backend.data (seed: stubs/backend/seed.json):
// socialPolicies (per city, each with its insurance types), socialLinks (the two query links per city), socialNews.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quametec.constant.Const;

import static backend.Backend.*;

public class SocialApi {
	public static void register() {
		// the policies of the picked city (id, name, note); [] for a city without any
		Backend.register(Const.MBQ_SB, p -> {
			JSONArray r = new JSONArray();
			for (int i = 0; i < list("socialPolicies").size(); i++) {
				JSONObject s = list("socialPolicies").getJSONObject(i);
				if (!s.getString("city").equals(p.get("city"))) continue;
				JSONObject row = new JSONObject(true);
				row.put("id", s.getString("id"));
				row.put("name", s.getString("name"));
				row.put("note", s.getString("note"));
				r.add(row);
			}
			return r;
		});
		// the insurance types of a policy (billid = its id), with their bases and rates
		Backend.register(Const.MBQ_XZ, p -> {
			JSONObject s = find("socialPolicies", "id", p.get("billid"));
			return s == null ? new JSONArray() : s.getJSONArray("types");
		});
		// the two contribution-query links of a city; an empty object for a city without them
		Backend.register(Const.MBQ_WEB, p -> {
			JSONObject l = find("socialLinks", "city", p.get("city"));
			return l == null ? new JSONObject() : l;
		});
		// the news items
		Backend.register(Const.MBQ_KX, p -> list("socialNews"));
	}
}
