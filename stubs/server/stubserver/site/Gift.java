/*
 * Part of the stand-in server (see stubserver.Server): gifts. The kinds (gift_types) and the gifts
 * (gifts: type_id, price in coins, num still to be had) are in the seed; each gift sent (table
 * gift_logs) is paid from the sender's score.
 */
package stubserver.site;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Gift {

	/** The kinds of gift, each with its gifts. */
	public static Object getGifts(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject type : Store.rows("gift_types")) {
			JSONArray gifts = new JSONArray();
			for (JSONObject g : Store.where("gifts", "type_id", type.getString("id"))) {
				gifts.put(g);
			}
			out.put(new JSONObject().put("id", type.getString("id")).put("name", type.getString("name")).put("gifts", gifts));
		}
		return out;
	}

	/** The caller sends giftid to uid with sendInfo, sendWay 1 public, 2 private, 3 anonymous. */
	public static Object sendGift(Call c) throws Exception {
		JSONObject u = c.me();
		JSONObject gift = Store.find("gifts", "id", c.p("giftid"));
		JSONObject to = Store.user(c.p("uid"));
		if (u == null || gift == null || to == null || c.i("sendWay") < 1 || c.i("sendWay") > 3) {
			return reply("0", "赠送失败");
		}
		if (gift.optInt("num") <= 0) {
			return reply("0", "礼物已送完");
		}
		int have = u.optInt("score");
		if (gift.optInt("price") > have) {
			return reply("0", "小Y币不足");
		}
		u.put("score", String.valueOf(have - gift.optInt("price")));
		gift.put("num", String.valueOf(gift.optInt("num") - 1));
		Store.insert("gift_logs", "id", new JSONObject().put("fromUserId", u.getString("uid")).put("toUserId", to.getString("uid"))
				.put("giftId", gift.getString("id")).put("giftPrice", gift.getString("price")).put("imgurl", gift.optString("imgurl"))
				.put("sendInfo", c.p("sendInfo")).put("sendWay", c.p("sendWay")).put("cTime", String.valueOf(System.currentTimeMillis() / 1000)));
		return reply("1", "赠送成功");
	}

	/** The gifts the caller sent, fromName naming the receiver. */
	public static Object sendList(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject log : Store.where("gift_logs", "fromUserId", c.uid())) {
			out.put(new JSONObject(log.toString()).put("fromName", Store.user(log.getString("toUserId")).optString("uname")));
		}
		return out;
	}

	/** The gifts the caller received, fromName naming the sender unless sent anonymously. */
	public static Object receiveList(Call c) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject log : Store.where("gift_logs", "toUserId", c.uid())) {
			out.put(new JSONObject(log.toString()).put("fromName",
					"3".equals(log.getString("sendWay")) ? "匿名用户" : Store.user(log.getString("fromUserId")).optString("uname")));
		}
		return out;
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
