/*
 * Part of the stand-in server (see stubserver.Server): the daily check-in, kept in the table
 * checkins (uid, day "yyyy-MM-dd").
 */
package stubserver.site;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import stubserver.Call;
import stubserver.Store;

public class CheckIn {

	/** Whether the caller (or else user_id) checked in today, the run of days up to today (or yesterday), and all the days. */
	public static Object checkInStatus(Call c) throws Exception {
		Set<String> days = days(c.uid() != null ? c.uid() : c.p("user_id"));
		LocalDate day = LocalDate.now();
		boolean today = days.contains(day.toString());
		if (!today) {
			day = day.minusDays(1);
		}
		int run = 0;
		for (; days.contains(day.toString()); day = day.minusDays(1)) {
			run++;
		}
		return new JSONObject().put("con_num", String.valueOf(run)).put("total_num", String.valueOf(days.size())).put("ischeck", today);
	}

	/** The caller checks in for today, once a day. */
	public static Object checkIn(Call c) throws Exception {
		if (c.me() == null) {
			return new JSONObject().put("status", "0").put("message", "签到失败");
		}
		String today = LocalDate.now().toString();
		if (days(c.uid()).contains(today)) {
			return new JSONObject().put("status", "0").put("message", "今天已经签到过了");
		}
		Store.table("checkins").put(new JSONObject().put("uid", c.uid()).put("date", today));
		return new JSONObject().put("status", "1").put("message", "签到成功");
	}

	private static Set<String> days(String uid) throws Exception {
		Set<String> days = new HashSet<>();
		for (JSONObject row : Store.where("checkins", "uid", uid)) {
			days.add(row.getString("date"));
		}
		return days;
	}
}
