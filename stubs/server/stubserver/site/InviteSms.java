/*
 * Part of the stand-in server (see stubserver.Server): invitations by SMS. The gateway is not
 * rebuilt: each invitation is kept in the table invites (mobile, uid of the sender, time).
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class InviteSms {

	public static Object doInvite(Call c) throws Exception {
		String mobile = c.p("to_mobile") == null ? "" : c.p("to_mobile").replaceAll("\\D", "");
		if (c.me() == null) {
			return new JSONObject().put("status", "0").put("message", "请先登录");
		} else if (!mobile.matches("1\\d{10}")) {
			return new JSONObject().put("status", "0").put("message", "手机号码有误");
		}
		Store.table("invites").put(new JSONObject().put("mobile", mobile).put("uid", c.uid()).put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("message", "邀请短信已发送");
	}
}
