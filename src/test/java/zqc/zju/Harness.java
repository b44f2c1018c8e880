package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Server;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.ImgFileListActivity;
import zqc.zju.util.PostUtil;
import zqc.zju.util.base64;
import zqc.zju.widget.MyTextViewEx;
import zqc.zju.zuiyoung.R;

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

	/** The rows of a server table whose fields hold the given values (key, value, key, value ...), in order. */
	public static List<JSONObject> rows(String table, String... pairs) throws Exception {
		JSONArray all = table(table);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			boolean match = true;
			for (int k = 0; k < pairs.length; k += 2) {
				match &= pairs[k + 1].equals(all.getJSONObject(i).optString(pairs[k]));
			}
			if (match) {
				found.add(all.getJSONObject(i));
			}
		}
		return found;
	}

	/** The last of those rows, or null. */
	public static JSONObject last(String table, String... pairs) throws Exception {
		List<JSONObject> found = rows(table, pairs);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	/** A downward swipe on the screen, as a finger moving from (300,100) to (280,350). */
	public static void swipeDown(Activity a) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 280, 350, 0);
		a.onTouchEvent(down);
		a.onTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** Pulls the list down far enough to refresh it. */
	public static void pull(PullDownView view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 200, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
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

	/** Turns the network off, as with Wi-Fi and mobile data off, until the result is closed. */
	public static AutoCloseable offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return () -> shadowOf(cm).setActiveNetworkInfo(on);
	}

	/** Puts the replacement server out of reach, as a failed network does, until the result is closed. */
	public static AutoCloseable unreachable() {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		return () -> System.setProperty("http.proxyPort", port);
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

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The row of the list whose view id shows the text, or null. */
	public static View row(ListView list, int id, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(id) != null && text.equals(text(row, id))) {
				return row;
			}
		}
		return null;
	}

	/** Waits until the list shows a row whose view id shows the text, and returns it. */
	public static View waitRow(ListView list, int id, String text) throws Exception {
		View[] row = new View[1];
		waitFor("a row " + text, () -> (row[0] = row(list, id, text)) != null);
		return row[0];
	}

	/** A contact list's names, in order, each after its letter when it starts a group. */
	public static String contacts(ListView list) {
		shadowOf(list).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView letter = (TextView) list.getChildAt(i).findViewById(R.id.contactitem_catalog);
			if (letter.getVisibility() == View.VISIBLE) {
				s.append('[').append(letter.getText()).append("] ");
			}
			s.append(text(list.getChildAt(i), R.id.contactitem_nick)).append(' ');
		}
		return s.toString().trim();
	}

	/** A post sent as the compose screen sends one, by the logged-in user; its feed id. */
	public static String say(String content) {
		return PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 10), "&mid=" + AppData.glob.getUid() + "&from=2&content=" + content
				+ "&app_name=public&app_id=0&type=post&location=0");
	}

	/** A comment sent as the compose screen sends one, by the logged-in user. */
	public static void commentOn(String feedId, String content) {
		assertEquals("1", PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 12), "&row_id=" + feedId
				+ "&ifShareFeed=0&app_name=public&app_uid=" + AppData.glob.getUid() + "&to_comment_id=null&&to_uid=null&from=2&content=" + content));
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

	/**
	 * Ticks the named pictures in the picture picker (ImgFileListActivity) the activity has just started
	 * for a result (request 20), confirms, and hands the picker's result back to the activity.
	 */
	public static void pickPictures(Activity from, File... pictures) throws Exception {
		IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(20, request.requestCode);
		ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, request.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.img_file_list_view);
		for (File f : pictures) {
			View row = waitRow(list, R.id.img_file_item_name, f.getName());
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		picker.findViewById(R.id.img_file_list_ok).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the header's skin button (feed or Me tab) and gives the main screen what the skin screen returns. */
	public static void changeSkin(MainActivity main, Consumer<ChangeSkin> choose) {
		main.findViewById(R.id.me_mian_skin).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ChangeSkin.class.getName(), request.intent.getComponent().getClassName());
		ChangeSkin skin = Robolectric.buildActivity(ChangeSkin.class, request.intent).setup().get();
		choose.accept(skin);
		assertTrue(skin.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(skin).getResultCode(), shadowOf(skin).getResultIntent());
	}
}
