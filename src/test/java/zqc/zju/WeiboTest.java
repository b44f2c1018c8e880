/*
 * Robolectric tests for the micro-blog itself: composing with emoticons, mentions and pictures,
 * the detail screen, comments, reposts, likes, favourites, deleting, sharing and copying. Helpers
 * build each screen with the intent extra its caller passes: KEY for compose, "uids" with a feed
 * id for the detail, "uid" for a home page. They wait for background loads, and mark and lastFeed
 * read the stored feeds, comments, diggs and favorites back through Harness. Tests switch
 * Harness.login between author and viewer, because each request goes out as the user who logged in
 * last. fetch reads uploaded pictures back from the local stub server.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.commentOn;
import static zqc.zju.Harness.say;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Server;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.zuiyoung.R;
import zqc.zju.zuiyoung.WeiboShareActivity;

/**
 * The micro-blog: posting (text, emoticons, @mentions, pictures), the post's detail, comments,
 * reposts, likes, favourites, deleting from a feed row, sharing and copying.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** The compose screen as the feed tab's pen opens it. */
	private static ActivityController<IssueWeiboActivity> compose() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), IssueWeiboActivity.class).putExtra("KEY", "1");
		// setup runs create, start and resume; the controller is returned so tests can later pause
		// and resume the compose screen.
		return Robolectric.buildActivity(IssueWeiboActivity.class, i).setup();
	}

	/** The detail screen as a feed row opens it. */
	private static WeiboParticularActivity detail(String feedId) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WeiboParticularActivity.class).putExtra("uids", feedId);
		WeiboParticularActivity d = Robolectric.buildActivity(WeiboParticularActivity.class, i).setup().get();
		// Waits until the author name has text, so callers get a detail screen whose post has
		// loaded.
		Harness.waitFor("the post", () -> text(d, R.id.weibo_pull_downuname).length() > 0);
		return d;
	}

	/** The rows of a table whose key holds the value. */
	/** The row of a user's like (or favourite) of a post, or null. */
	private static JSONObject mark(String table, String key, String feedId, String uid) throws Exception {
		// Among the rows whose key column equals the feed id, returns the first one owned by the
		// given uid. Null is how tests check that an undo removed the row.
		for (JSONObject row : Harness.rows(table, key, feedId)) {
			if (uid.equals(row.getString("uid"))) {
				return row;
			}
		}
		return null;
	}

	/** The resource id an ImageView shows. */
	private static int icon(View v) {
		// Throws ClassCastException when the view is not an ImageView, which flags a wrong id in
		// the test.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Types the text into a compose screen and taps send. */
	private static void typeAndSend(IssueWeiboActivity compose, String content) {
		((EditText) compose.findViewById(R.id.issuweribo_editText)).getText().append(content);
		// The text is appended, not set, so anything already in the box (an emoticon code or
		// mentions) stays in front of it.
		compose.findViewById(R.id.btn_isssueweibo).performClick();
	}

	/** A user's home page as a tap on an avatar opens it, with its feed rows loaded. */
	private static Homepage_activity home(String uid, String content) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Homepage_activity.class).putExtra("uid", uid);
		Homepage_activity home = Robolectric.buildActivity(Homepage_activity.class, i).setup().get();
		// The home page's feed loads in the background; the wait makes the wanted row available to
		// the caller.
		Harness.waitFor("the row " + content, () -> feedRow(home, content) != null);
		return home;
	}

	/** The feed row showing this content, or null. */
	private static View feedRow(Activity a, String content) {
		ListView list = (ListView) a.findViewById(R.id.listView1ss_home);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.text_count);
			// Same matching rule as the tab tests: only a visible text_count equal to the content
			// counts, so header and hidden fields never match.
			if (t != null && t.getVisibility() == View.VISIBLE && content.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The newest stored post of the user. */
	private static JSONObject lastFeed(String uid) throws Exception {
		JSONObject last = null;
		JSONArray feeds = Harness.table("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			// Keeps overwriting on each match, so the result is the last of the user's rows in
			// table order; null when the user has none.
			if (uid.equals(feeds.getJSONObject(i).getString("uid"))) {
				last = feeds.getJSONObject(i);
			}
		}
		return last;
	}

	@Test
	public void postWithAnEmoticonAndAMentionIsStoredAndShownByItsDetail() throws Exception {
		Harness.login("13800000091", "tong2024");
		ActivityController<IssueWeiboActivity> controller = compose();
		IssueWeiboActivity compose = controller.get();
		assertEquals("发布微博", text(compose, R.id.textView11));
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		// Sending an empty box only shows a toast, and the screen stays for the rest of the test.
		assertEquals("微博信息不能为空", Harness.toast());

		EditText edit = (EditText) compose.findViewById(R.id.issuweribo_editText);
		// on the device the window gives the input focus at start
		shadowOf(compose).setCurrentFocus(edit);
		edit.getText().append("晚霞真美");
		compose.findViewById(R.id.issuweibo_image_face).performClick();
		ViewPager pager = (ViewPager) compose.findViewById(R.id.viewpager);
		Harness.waitFor("the emoticons", () -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
		// The first SmilyParse entry's text is the code the emoticon is stored as; the box shows
		// it as one ImageSpan.
		String code = (String) new SmilyParse(compose).getData().get(0).get("text");
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);

		compose.findViewById(R.id.btn_at_images).performClick();
		Aite_fends_activity aite = Harness.next(compose, Aite_fends_activity.class);
		ListView friends = (ListView) aite.findViewById(R.id.aite_fend_listviews);
		View[] row = new View[1];
		Harness.waitFor("the friends", () -> {
			shadowOf(friends).populateItems();
			for (int i = 0; i < friends.getChildCount(); i++) {
				TextView name = (TextView) friends.getChildAt(i).findViewById(R.id.fends_layout_txtuname);
				// Scans every populated row on each retry and keeps the row whose name matches;
				// the wait ends once such a row has appeared.
				if ("黄子涛".equals(name.getText().toString())) {
					row[0] = friends.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		friends.performItemClick(row[0], friends.getPositionForView(row[0]), 0);
		// The confirm button finishes the picker, leaving the picked names for the compose screen.
		aite.findViewById(R.id.aite_fends_aite).performClick();
		assertTrue(aite.isFinishing());
		// The compose screen takes up the picked names when it resumes, so the controller cycles
		// pause and resume before the text is checked.
		controller.pause().resume();
		// Typed text, then the emoticon code, then "@" with the name and a trailing space.
		assertEquals("晚霞真美" + code + "@黄子涛 ", edit.getText().toString());

		compose.findViewById(R.id.btn_isssueweibo).performClick();
		Harness.waitForToast("发送成功");
		assertTrue(compose.isFinishing());
		JSONObject feed = lastFeed("91");
		assertEquals("晚霞真美" + code + "@黄子涛 ", feed.getString("feed_content"));

		WeiboParticularActivity d = detail(feed.getString("feed_id"));
		assertEquals("林雨桐", text(d, R.id.weibo_pull_downuname));
		TextView content = (TextView) d.findViewById(R.id.weibo_pull_conmm);
		assertEquals("晚霞真美" + code + "@黄子涛 ", content.getText().toString());
		ImageSpan[] face = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, face.length);
		// The detail turns the stored code back into one ImageSpan, which starts right after the
		// four typed characters, at offset 4.
		assertEquals("晚霞真美".length(), ((Spanned) content.getText()).getSpanStart(face[0]));
	}

	/** A small PNG in the phone's storage, where the picker finds pictures. */
	private static File picture(String name, String rgb) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// 1x1 PNG; the colour bytes make the files differ
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC"));
		// The name's bytes appended after the image make each file's content distinct, so an
		// upload can be matched to its source file.
		out.write(rgb.getBytes());
		out.close();
		return f;
	}

	/** Picks the pictures in the picker the compose screen's "add pictures" button opens, and hands them back. */
	private static void pick(IssueWeiboActivity compose, File... pictures) throws Exception {
		compose.findViewById(R.id.issueweibo_addimages).performClick();
		// Harness.pickPictures completes the picker that the add-pictures button just opened, so
		// the click must come first.
		Harness.pickPictures(compose, pictures);
	}

	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace("www.campusnet.example", "127.0.0.1:" + Server.port())).openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// transferTo copies the whole body, so the comparison is byte for byte.
		in.transferTo(out);
		return out.toByteArray();
	}

	@Test
	public void postWithTwoPicturesUploadsThemAndTheViewerPagesThroughThem() throws Exception {
		Harness.login("13800000091", "tong2024");
		File first = picture("campus_lake.png", "lake");
		File second = picture("campus_gate.png", "gate");
		IssueWeiboActivity compose = compose().get();
		// the emoticon button opens the panel with no view focused
		compose.findViewById(R.id.issuweibo_image_face).performClick();
		assertEquals(View.VISIBLE, compose.findViewById(R.id.viewpager).getVisibility());
		// Picking is done with the emoticon panel open, the case the comment above sets up.
		pick(compose, first, second);
		// With two pictures the second and third slots show and the fourth stays hidden.
		assertEquals(View.VISIBLE, compose.findViewById(R.id.pic2_layout).getVisibility());
		assertEquals(View.VISIBLE, compose.findViewById(R.id.pic3_layout).getVisibility());
		assertEquals(View.GONE, compose.findViewById(R.id.pic4_layout).getVisibility());

		// "&", "=" and "+" are sent encoded, so the text is stored whole
		typeAndSend(compose, "校园一角 A&B=C 1+1");
		Harness.waitForToast("发送成功");
		JSONObject feed = lastFeed("91");
		// A post with pictures is stored with type "postimage".
		assertEquals("postimage", feed.getString("type"));
		assertEquals("校园一角 A&B=C 1+1", feed.getString("feed_content"));
		JSONArray attach = feed.getJSONArray("attach");
		assertEquals(2, attach.length());
		// Attachments are stored in pick order, and each uploaded file equals its source byte for
		// byte.
		assertTrue(Arrays.equals(Files.readAllBytes(first.toPath()), fetch(attach.getJSONObject(0).getString("attach_url"))));
		assertTrue(Arrays.equals(Files.readAllBytes(second.toPath()), fetch(attach.getJSONObject(1).getString("attach_url"))));

		WeiboParticularActivity d = detail(feed.getString("feed_id"));
		Harness.waitFor("the pictures", () -> d.findViewById(R.id.weibo_pull_iamges_02).getVisibility() == View.VISIBLE);
		// Two pictures fill the first two grid cells of the detail, and the third cell stays
		// hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.weibo_pull_iamges_01).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.weibo_pull_iamges_03).getVisibility());
		d.findViewById(R.id.weibo_pull_iamges_02).performClick();
		Images_view_Activty viewer = Harness.next(d, Images_view_Activty.class);
		// The viewer opens at the tapped picture, so tapping the second of two shows "2/2"; paging
		// to index 0 shows "1/2".
		assertEquals("2/2", text(viewer, R.id.images_view_index));
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.viewpager);
		pages.setCurrentItem(0);
		assertEquals("1/2", text(viewer, R.id.images_view_index));
	}

	@Test
	public void detailShowsThePostItsCountsAndItsCommentsWithTheirAuthors() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("周五篮球赛，一起来吗");
		Harness.login("13800000093", "yue2024");
		// Two comments from two users, the later one last, to check the order and the author names
		// on the detail.
		commentOn(id, "算我一个");
		Harness.login("13800000091", "tong2024");
		commentOn(id, "我去加油");

		WeiboParticularActivity d = detail(id);
		String ctime = Harness.rows("feeds", "feed_id", id).get(0).getString("ctime");
		assertEquals("黄子涛", text(d, R.id.weibo_pull_downuname));
		assertEquals("周五篮球赛，一起来吗", text(d, R.id.weibo_pull_conmm));
		// For today's posts the time reads "今天" followed by ctime from character 11 on, which
		// drops its date part and the separator after it.
		assertEquals("今天" + ctime.substring(11), text(d, R.id.weibo_pull_time));
		assertEquals("来自：Andorid客户端", text(d, R.id.txt_from));
		// Counts come from the stored post: two comments, no reposts and no likes.
		assertEquals("评论 2", text(d, R.id.text_repost_pinglun));
		assertEquals("转发 0", text(d, R.id.text_repost_zhuanfa));
		assertEquals("赞 0", text(d, R.id.weibo_publ_zancoum));
		LinearLayout comments = (LinearLayout) d.findViewById(R.id.weibo_pull_forlistview);
		Harness.waitFor("the comments", () -> comments.getChildCount() == 2);
		// Comments are listed newest first, so the one added last comes first.
		String[][] shown = { { "林雨桐", "我去加油" }, { "孙悦", "算我一个" } };
		for (int i = 0; i < 2; i++) {
			View row = comments.getChildAt(i);
			assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.weibo_item_textname)).getText().toString());
			assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.weibo_item_textconten)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.weibo_item_time)).getText().toString().startsWith("今天"));
		}
	}

	@Test
	public void commentAlsoRepostsWhenAskedAndACommentIsAnsweredFromItsRow() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("图书馆几点关门");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity d = detail(id);
		d.findViewById(R.id.weibo_pull_rela_pinlung).performClick();
		IssueWeiboActivity compose = Harness.next(d, IssueWeiboActivity.class);
		// Opened from the comment button, the compose screen offers to repost as well; an empty
		// send again only shows a toast.
		assertEquals("同时转发到我的微博", text(compose, R.id.zhuanfa_or_dec));
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		assertEquals("内容不能为空", Harness.toast());
		((CheckBox) compose.findViewById(R.id.zhuanfa_or_check)).setChecked(true);
		typeAndSend(compose, "晚上十点");
		Harness.waitForToast("评论成功");
		// After a successful comment the compose screen opens a fresh detail screen, which the
		// reply below uses.
		WeiboParticularActivity after = Harness.next(compose, WeiboParticularActivity.class);
		assertEquals("晚上十点", mark("comments", "row_id", id, "93").getString("content"));
		JSONObject repost = lastFeed("93");
		assertEquals("repost", repost.getString("type"));
		// The repost is a new feed of type "repost" whose sid is the original's id and whose text
		// is the comment's.
		assertEquals(id, repost.getString("sid"));
		assertEquals("晚上十点", repost.getString("feed_content"));

		// Logs in as the author so that the reply is stored under the author's uid.
		Harness.login("13800000092", "tao2024");
		LinearLayout comments = (LinearLayout) after.findViewById(R.id.weibo_pull_forlistview);
		Harness.waitFor("the comment", () -> comments.getChildCount() == 1);
		comments.getChildAt(0).findViewById(R.id.weibo_pinglun_btn).performClick();
		IssueWeiboActivity reply = Harness.next(after, IssueWeiboActivity.class);
		assertEquals("回复评论", text(reply, R.id.textView11));
		typeAndSend(reply, "好的谢谢");
		Harness.waitFor("the reply", () -> reply.isFinishing());
		// A reply is stored as a comment on the post, prefixed with the reply marker and the
		// commenter's name.
		assertEquals("回复@孙悦 ： 好的谢谢", mark("comments", "row_id", id, "92").getString("content"));
	}

	@Test
	public void repostWithACommentShowsTheOriginal() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("新学期计划：每天跑步");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity d = detail(id);
		d.findViewById(R.id.weibo_pull_rela_zhuangfa).performClick();
		IssueWeiboActivity compose = Harness.next(d, IssueWeiboActivity.class);
		// Opened from the repost button, the box instead offers to comment to the original author.
		assertEquals("同时评论给 黄子涛", text(compose, R.id.zhuanfa_or_dec));
		compose.findViewById(R.id.btn_isssueweibo).performClick();
		assertEquals("内容不能为空", Harness.toast());
		((CheckBox) compose.findViewById(R.id.zhuanfa_or_check)).setChecked(true);
		typeAndSend(compose, "一起加油");
		// The repost and its comment are stored separately, so the wait needs both: a comment by
		// the viewer and exactly one feed with this sid.
		Harness.waitFor("the repost and the comment", () -> {
			try {
				return mark("comments", "row_id", id, "93") != null && Harness.rows("feeds", "sid", id).size() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals("一起加油", mark("comments", "row_id", id, "93").getString("content"));
		JSONObject repost = Harness.rows("feeds", "sid", id).get(0);
		assertEquals("93", repost.getString("uid"));

		WeiboParticularActivity shown = detail(repost.getString("feed_id"));
		assertEquals("一起加油", text(shown, R.id.weibo_pull_conmm));
		// The repost's detail shows its own text, plus the original author and content in the
		// quoted part; the home page row below shows the same.
		assertEquals("黄子涛", text(shown, R.id.weibo_pull_postname));
		assertEquals("新学期计划：每天跑步", text(shown, R.id.weibo_pull_postconm));
		View row = feedRow(home("93", "一起加油"), "一起加油");
		assertEquals("黄子涛", ((TextView) row.findViewById(R.id.txt_post_name)).getText().toString());
		assertEquals("新学期计划：每天跑步", ((TextView) row.findViewById(R.id.text_post_count)).getText().toString());
	}

	@Test
	public void likeAndFavouriteFromTheDetailAndLikeFromAFeedRow() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("食堂新窗口开张");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity d = detail(id);
		// Each tap toggles the like: the count, the icon and the diggs row all follow, and the
		// second tap removes the row.
		d.findViewById(R.id.weibo_pull_rela_zan).performClick();
		Harness.waitFor("赞 1", () -> "赞 1".equals(text(d, R.id.weibo_publ_zancoum)));
		assertEquals(R.drawable.statusdetail_comment_icon_like_highlighted, icon(d.findViewById(R.id.weibo_pl_zan)));
		assertTrue(mark("diggs", "feed_id", id, "93") != null);
		d.findViewById(R.id.weibo_pull_rela_zan).performClick();
		Harness.waitFor("赞 0", () -> "赞 0".equals(text(d, R.id.weibo_publ_zancoum)));
		assertEquals(R.drawable.statusdetail_comment_icon_like, icon(d.findViewById(R.id.weibo_pl_zan)));
		assertEquals(null, mark("diggs", "feed_id", id, "93"));

		d.findViewById(R.id.weibo_pl_shoucang).performClick();
		Harness.waitFor("the favourite", () -> icon(d.findViewById(R.id.weibo_pl_shoucang)) == R.drawable.statusdetail_icon_favorite_highlighted);
		// A favourite is stored in favorites with source_table_name "feed" and the post id as
		// source_id.
		assertEquals("feed", mark("favorites", "source_id", id, "93").getString("source_table_name"));
		d.findViewById(R.id.weibo_pl_shoucang).performClick();
		Harness.waitFor("the favourite undone", () -> icon(d.findViewById(R.id.weibo_pl_shoucang)) == R.drawable.statusdetail_icon_favorite);
		assertEquals(null, mark("favorites", "source_id", id, "93"));

		Homepage_activity home = home("92", "食堂新窗口开张");
		View row = feedRow(home, "食堂新窗口开张");
		assertEquals(R.drawable.comment_icon_like, icon(row.findViewById(R.id.demo_image_zan)));
		// The feed row has its own like control, which toggles the same diggs row as the detail
		// screen does.
		row.findViewById(R.id.demo_image_zan_layout).performClick();
		Harness.waitFor("the row's like", () -> icon(row.findViewById(R.id.demo_image_zan)) == R.drawable.statusdetail_comment_icon_like_highlighted);
		assertTrue(mark("diggs", "feed_id", id, "93") != null);
		row.findViewById(R.id.demo_image_zan_layout).performClick();
		Harness.waitFor("the row's like undone", () -> icon(row.findViewById(R.id.demo_image_zan)) == R.drawable.comment_icon_like);
		assertEquals(null, mark("diggs", "feed_id", id, "93"));
	}

	@Test
	public void ownPostIsDeletedFromItsFeedRowAfterConfirming() throws Exception {
		Harness.login("13800000091", "tong2024");
		String id = say("这条发错了");
		Homepage_activity home = home("91", "这条发错了");
		View row = feedRow(home, "这条发错了");
		// The delete control is visible only on the logged-in user's own rows; see
		// otherUsersRowsOfferNoDelete.
		assertEquals(View.VISIBLE, row.findViewById(R.id.weibo_delete_bt).getVisibility());
		row.findViewById(R.id.weibo_delete_bt).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(confirm).getTitle().toString());
		// Nothing is deleted until the dialog's positive button is pressed.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.waitForToast("删除成功");
		Harness.waitFor("the row to go", () -> feedRow(home, "这条发错了") == null);
		// The feed is removed from storage as well as from the list.
		assertTrue(Harness.rows("feeds", "feed_id", id).isEmpty());
	}

	@Test
	public void postIsSharedAsTextAndCopiedByALongPress() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("期末复习资料在图书馆三楼");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity d = detail(id);
		d.findViewById(R.id.weibo_share_bt).performClick();
		WeiboShareActivity share = Harness.next(d, WeiboShareActivity.class);
		share.findViewById(R.id.share_firend).performClick();
		// Sharing to friends starts a chooser; the ACTION_SEND inside it carries the post text as
		// EXTRA_TEXT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("期末复习资料在图书馆三楼", send.getStringExtra(Intent.EXTRA_TEXT));

		d.findViewById(R.id.weibo_pull_conmm).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-press menu copies the content to the clipboard.
		shadowOf(menu).clickOnItem(0);
		ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("期末复习资料在图书馆三楼", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void mentionPickerTogglesNamesAndItsCancelDropsThem() throws Exception {
		Harness.login("13800000091", "tong2024");
		ActivityController<IssueWeiboActivity> controller = compose();
		IssueWeiboActivity compose = controller.get();
		compose.findViewById(R.id.btn_at_images).performClick();
		Aite_fends_activity aite = Harness.next(compose, Aite_fends_activity.class);
		ListView friends = (ListView) aite.findViewById(R.id.aite_fend_listviews);
		// Waits for the adapter's count, not for child views; the populateItems call below then
		// creates the two rows.
		Harness.waitFor("the friends", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		shadowOf(friends).populateItems();
		// A friend's remark is shown next to the name.
		assertEquals("涛哥", ((TextView) friends.getChildAt(0).findViewById(R.id.fends_layout_txtremark)).getText().toString());
		// Clicks on rows 0, 1, 0 toggle: the first friend is added and then removed again, so only
		// the second friend's "@name " remains in the picker's static strleng.
		for (int i : new int[] { 0, 1, 0 }) {
			friends.performItemClick(friends.getChildAt(i), i, i);
		}
		assertEquals("@孙悦 ", Aite_fends_activity.strleng);
		// The cancel button leaves without applying, so after resume the compose box is still
		// empty.
		aite.findViewById(R.id.aite_fends_imagesbut).performClick();
		controller.pause().resume();
		assertEquals("", ((EditText) compose.findViewById(R.id.issuweribo_editText)).getText().toString());
	}

	@Test
	public void pictureTakenOutBeforeSendingIsNotUploadedAndASinglePictureShowsLarge() throws Exception {
		Harness.login("13800000091", "tong2024");
		File dropped = picture("blurred.png", "blur");
		File kept = picture("sharp.png", "sharp");
		IssueWeiboActivity compose = compose().get();
		pick(compose, dropped, kept);
		// Removing the first picture leaves one, and then the second slot's close button is
		// hidden.
		compose.findViewById(R.id.picclose1).performClick();
		assertEquals(View.GONE, compose.findViewById(R.id.picclose2).getVisibility());
		typeAndSend(compose, "只留清楚的这张");
		Harness.waitForToast("发送成功");
		JSONArray attach = lastFeed("91").getJSONArray("attach");
		assertEquals(1, attach.length());
		// Only the kept file is uploaded, and its bytes match.
		assertTrue(Arrays.equals(Files.readAllBytes(kept.toPath()), fetch(attach.getJSONObject(0).getString("attach_url"))));

		WeiboParticularActivity d = detail(lastFeed("91").getString("feed_id"));
		Harness.waitFor("the picture", () -> d.findViewById(R.id.weibo_pull_posticon).getVisibility() == View.VISIBLE);
		// A single picture is shown in the large posticon view instead of the grid, and the viewer
		// then shows "1/1".
		assertEquals(View.GONE, d.findViewById(R.id.weibo_pull_iamges_01).getVisibility());
		d.findViewById(R.id.weibo_pull_posticon).performClick();
		assertEquals("1/1", text(Harness.next(d, Images_view_Activty.class), R.id.images_view_index));
	}

	@Test
	public void detailStartsFromTheViewersLikeAndFavouriteSoTheNextTapsTakeThemBack() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("社团招新啦");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity first = detail(id);
		first.findViewById(R.id.weibo_pull_rela_zan).performClick();
		first.findViewById(R.id.weibo_pl_shoucang).performClick();
		// The first detail screen sets both the like and the favourite; the second screen must
		// load them from the server.
		Harness.waitFor("the like and the favourite", () -> "赞 1".equals(text(first, R.id.weibo_publ_zancoum))
				&& icon(first.findViewById(R.id.weibo_pl_shoucang)) == R.drawable.statusdetail_icon_favorite_highlighted);

		WeiboParticularActivity d = detail(id);
		Harness.waitFor("the count", () -> "赞 1".equals(text(d, R.id.weibo_publ_zancoum)));
		assertEquals(R.drawable.statusdetail_comment_icon_like_highlighted, icon(d.findViewById(R.id.weibo_pl_zan)));
		assertEquals(R.drawable.statusdetail_icon_favorite_highlighted, icon(d.findViewById(R.id.weibo_pl_shoucang)));
		// The second screen started from the liked and kept state, so these taps undo both.
		d.findViewById(R.id.weibo_pull_rela_zan).performClick();
		d.findViewById(R.id.weibo_pl_shoucang).performClick();
		Harness.waitFor("both taken back", () -> "赞 0".equals(text(d, R.id.weibo_publ_zancoum))
				&& icon(d.findViewById(R.id.weibo_pl_shoucang)) == R.drawable.statusdetail_icon_favorite);
		assertEquals(null, mark("diggs", "feed_id", id, "93"));
		assertEquals(null, mark("favorites", "source_id", id, "93"));
	}

	@Test
	public void likeTheServerRefusesShowsFailureAndKeepsTheCount() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("明天停水");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity stale = detail(id);
		// Both screens load before any like, so stale still shows the post as not liked.
		WeiboParticularActivity d = detail(id);
		d.findViewById(R.id.weibo_pull_rela_zan).performClick();
		Harness.waitFor("赞 1", () -> "赞 1".equals(text(d, R.id.weibo_publ_zancoum)));
		// stale's tap repeats the like that d already made; the server refuses it, stale shows the
		// failure toast and its count stays "赞 0", and one diggs row remains.
		stale.findViewById(R.id.weibo_pull_rela_zan).performClick();
		Harness.waitForToast("失败");
		assertEquals("赞 0", text(stale, R.id.weibo_publ_zancoum));
		assertEquals(1, Harness.rows("diggs", "feed_id", id).size());
	}

	@Test
	public void likeFromAFeedRowWhileTheServerIsOutOfReachStillSwitchesTheIcon() throws Exception {
		Harness.login("13800000092", "tao2024");
		say("操场今晚放电影");
		Harness.login("13800000093", "yue2024");
		View row = feedRow(home("92", "操场今晚放电影"), "操场今晚放电影");
		// Closing the AutoCloseable makes the server reachable again when the block ends, even if
		// the wait fails.
		try (AutoCloseable off = Harness.unreachable()) {
			row.findViewById(R.id.demo_image_zan_layout).performClick();
			// The row switches its icon without a server reply.
			Harness.waitFor("the row's like", () -> icon(row.findViewById(R.id.demo_image_zan)) == R.drawable.statusdetail_comment_icon_like_highlighted);
		}
	}

	@Test
	public void commentAndRepostOfAPostDeletedMeanwhileFailAndKeepTheText() throws Exception {
		Harness.login("13800000092", "tao2024");
		String id = say("马上删掉");
		Harness.login("13800000093", "yue2024");
		WeiboParticularActivity d = detail(id);
		// Both compose screens are opened while the post still exists, and the post is deleted
		// only after that.
		d.findViewById(R.id.weibo_pull_rela_pinlung).performClick();
		IssueWeiboActivity comment = Harness.next(d, IssueWeiboActivity.class);
		d.findViewById(R.id.weibo_pull_rela_zhuangfa).performClick();
		IssueWeiboActivity repost = Harness.next(d, IssueWeiboActivity.class);
		Harness.login("13800000092", "tao2024");
		// The author deletes through the same endpoint the feed row's delete uses, here called
		// directly, and the reply message confirms it.
		assertEquals("删除成功", new JSONObject(PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 190), "&id=" + id)).getString("message"));

		Harness.login("13800000093", "yue2024");
		typeAndSend(comment, "还在吗");
		Harness.waitForToast("评论失败");
		// A failed comment or repost keeps its screen open with the typed text, and stores no
		// comment and no repost.
		assertTrue(!comment.isFinishing());
		typeAndSend(repost, "转走");
		Harness.waitForToast("转发失败");
		assertTrue(!repost.isFinishing());
		assertEquals("转走", text(repost, R.id.issuweribo_editText));
		assertTrue(Harness.rows("comments", "row_id", id).isEmpty());
		assertTrue(Harness.rows("feeds", "sid", id).isEmpty());
	}

	@Test
	public void otherUsersRowsOfferNoDelete() throws Exception {
		Harness.login("13800000092", "tao2024");
		say("别人的微博");
		Harness.login("13800000093", "yue2024");
		View row = feedRow(home("92", "别人的微博"), "别人的微博");
		// On another user's post row the delete control is gone, not merely disabled.
		assertEquals(View.GONE, row.findViewById(R.id.weibo_delete_bt).getVisibility());
	}
}
