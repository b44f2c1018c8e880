/*
 * Part of the stand-in server (see stubserver.Server): the mall's log-in.
 */
package stubserver.mall;

import stubserver.Call;
import stubserver.site.Oauth;

public class oauthApi {

	/** The same names, passwords and token pair as the site's log-in. */
	public static Object index(Call c) throws Exception {
		return Oauth.authorize(c);
	}
}
