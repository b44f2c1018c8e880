/*
 * Part of the stand-in server (see stubserver.Server): groups.
 */
package stubserver.site;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Store;

public class Org {

	/** An application of the caller to join group org_id, with its reason. */
	public static Object applyUser(Call c) throws Exception {
		Store.insert("org_applies", "apply_id", new JSONObject().put("org_id", c.p("org_id")).put("uid", c.uid())
				.put("reason", c.p("reason")).put("ctime", Store.now()));
		return new JSONObject().put("status", "1").put("message", "申请已提交，请等待审核");
	}
}
