package zqc.zju;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Server;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.base64;
import zqc.zju.widget.MyTextViewEx;

/**
 * Shared by the tests: starts the replacement server once per JVM, reads what it holds, logs in,
 * opens the activity another one started, and idles the main looper until a condition holds.
 */
public class Harness {

	/**
	 * Starts the replacement server, once per JVM. Robolectric never destroys the screens of earlier
	 * tests, so the animation threads of their emoticon text views (MyTextViewEx) would keep posting
	 * redraws to the main looper: stop them as the app's own destroy() does, then let new ones run.
	 */
	public static void start() throws Exception {
		Server.start();
		MyTextViewEx.mRunning = false;
		Thread.sleep(120);
		MyTextViewEx.mRunning = true;
	}

	/** What the server holds in one table, read over HTTP. */
	public static JSONArray table(String name) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Server.port() + "/stub/" + name).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return new JSONArray(out.toString("UTF-8"));
	}

	/** Idles the main looper until the condition holds, for at most 15 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the activity that the given one starts next, and creates it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		return Robolectric.buildActivity(expected, started(from, expected)).setup().get();
	}

	/** Waits for the intent of the activity that the given one starts next, without creating it. */
	public static Intent started(Activity from, Class<? extends Activity> expected) throws Exception {
		Intent[] started = new Intent[1];
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!started[0].getComponent().getClassName().equals(expected.getName())) {
			fail("started " + started[0].getComponent().getClassName() + ", expected " + expected.getName());
		}
		return started[0];
	}

	/** Logs in the way LoginActivity does, so a test can open a screen as that user. */
	public static void login(String name, String password) {
		String reply = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 0),
				"&uid=" + new String(base64.encode(name.getBytes())) + "&passwd=" + new String(base64.encode(password.getBytes())));
		try {
			org.json.JSONObject json = new org.json.JSONObject(reply);
			AppData.glob.setUid(json.getString("uid"));
			AppData.glob.setOauth_token(json.getString("oauth_token"));
			AppData.glob.setOauth_token_secret(json.getString("oauth_token_secret"));
			LoginActivity.OAUTH_token = json.getString("oauth_token");
			LoginActivity.OAUTH_token_secret = json.getString("oauth_token_secret");
		} catch (Exception e) {
			throw new AssertionError("log-in failed: " + reply, e);
		}
	}

	/** The last code the server's SMS outbox holds for the phone, or null. */
	public static String sms(String mobile) throws Exception {
		String code = null;
		JSONArray outbox = table("outbox");
		for (int i = 0; i < outbox.length(); i++) {
			if (mobile.equals(outbox.getJSONObject(i).getString("mobile"))) {
				code = outbox.getJSONObject(i).getString("code");
			}
		}
		return code;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits until a toast with this text shows: the latest one when the call begins, or one shown
	 * after it (a later toast, say from an earlier test's screen, does not hide it).
	 */
	public static void waitForToast(String text) throws InterruptedException {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		int from = Math.max(0, shown.size() - 1);
		waitFor("toast " + text, () -> {
			for (int i = from; i < shown.size(); i++) {
				if (text.equals(ReflectionHelpers.getField(shadowOf(shown.get(i)), "text"))) {
					return true;
				}
			}
			return false;
		});
	}
}
