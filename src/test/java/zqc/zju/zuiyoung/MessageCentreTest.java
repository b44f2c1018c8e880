/*
 * Exercises the message-centre screens opened from MainActivity's left menu, switching logins
 * through Harness to act as one user and then read as another. Data is made first under the acting
 * user (posts with say, comments with commentOn, likes with like, picture posts with picturePost),
 * then the reader logs in and reaches a screen through centre() and open(). Lists are read with
 * waitRow, which polls until a row shows the text, and taps go through tap so that the Intent
 * started for WeiboParticularActivity can be checked for the post's feed id in its "uids" extra.
 * The picture test calls the adapter's getView directly to reuse one row view across two
 * positions.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zqc.zju.Harness.commentOn;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.say;
import static zqc.zju.Harness.text;
import static zqc.zju.Harness.waitRow;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.MessageContacts;
import zqc.zju.My_weiboactivity;
import zqc.zju.WeiboParticularActivity;
import zqc.zju.newview.PullDownView;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;

/**
 * The message centre, opened from the main screen's left menu: notices, likes of my posts,
 * mentions of me and comments on my posts, the youth broadcast, and the news with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	/** The message centre as the main screen's left menu opens it. */
	private static Msg_center centre() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The left menu is opened first, and its message-centre entry is then clicked.
		main.showLeft();
		main.findViewById(R.id.actity_msg_center).performClick();
		// Harness.next gives the activity that the click on the menu entry started.
		return Harness.next(main, Msg_center.class);
	}

	/** The screen a row of the message centre opens. */
	private static <T extends Activity> T open(Msg_center centre, int row, Class<T> screen) throws Exception {
		// row is a view id in the centre's layout, and screen the activity class its click is
		// expected to start.
		centre.findViewById(row).performClick();
		return Harness.next(centre, screen);
	}

	private static void tap(ListView list, View row) {
		// Clicks the row at its own list position with item id 0, reaching the list's item-click
		// listener as a tap would.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** A like as the post's detail sends one, by the logged-in user. */
	private static void like(String feedId) {
		// The reply must be exactly "1", so a refused like fails the test here instead of later in
		// the list.
		assertEquals("1", PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 16), "&feed_id=" + feedId));
	}

	@Test
	public void eachNoticeRowShowsTheNoticesOfMySchoolCollegeClassAndClub() throws Exception {
		Harness.login("13800001701", "yu2024");
		Msg_center centre = centre();

		Msg_systemmsg system = open(centre, R.id.msgcenter_systemmsg, Msg_systemmsg.class);
		ListView notices = (ListView) system.findViewById(R.id.sysmsg_listview);
		// Waits for one notice, then checks that the other is first and that there are exactly two
		// rows.
		waitRow(notices, R.id.msg_item_body, "欢迎加入最青春校园网");
		assertEquals("你的实名认证已通过", text(notices.getChildAt(0), R.id.msg_item_body));
		assertEquals(2, notices.getCount());

		Msg_xuexiao school = open(centre, R.id.msgcenter_school, Msg_xuexiao.class);
		Harness.waitFor("the school notice", () -> text(school, R.id.msgschool_text).length() > 0);
		assertEquals("图书馆自下周一起延长开放至晚上十点", text(school, R.id.msgschool_text));
		// Each entry holds the centre row id, the screen class it should open and the expected
		// notice; all three screens use the ids R.id.msgcollege_text and R.id.msg_college_return,
		// so one loop checks them.
		Object[][] others = { { R.id.msgcenter_college, Msg_college.class, "商学院本周四下午三点在报告厅举行就业讲座" },
				{ R.id.msgcenter_classnof, Msg_class.class, "周三晚七点班会，请准时到教室" },
				{ R.id.msgcenter_shetuanNof, Msg_shetuan.class, "本周五晚七点在大学生活动中心排练" } };
		for (Object[] other : others) {
			// asSubclass turns the table's Class<?> into a Class of an Activity subtype, which
			// open() needs to type its result.
			Activity notice = open(centre, (Integer) other[0], ((Class<?>) other[1]).asSubclass(Activity.class));
			Harness.waitFor("the notice " + other[2], () -> text(notice, R.id.msgcollege_text).length() > 0);
			assertEquals(other[2], text(notice, R.id.msgcollege_text));
			notice.findViewById(R.id.msg_college_return).performClick();
			// The return button must finish the screen, which isFinishing reports right after
			// finish() is called.
			assertTrue(notice.isFinishing());
		}
		// Only checks that the private-message row starts MessageContacts.
		open(centre, R.id.msgcenter_msgmessage, MessageContacts.class);
	}

	@Test
	public void aLikeOfMyPostByAnotherIsListedAndOpensThePost() throws Exception {
		Harness.login("13800001701", "yu2024");
		// The poster likes the post first and a second user likes it after, so the list can be
		// checked to show only the second user's like.
		String id = say("今天的晚霞像油画");
		like(id);
		Harness.login("13800001702", "hao2024");
		like(id);

		Harness.login("13800001701", "yu2024");
		Msg_diggmsg likes = open(centre(), R.id.msgcenter_zan, Msg_diggmsg.class);
		ListView list = (ListView) likes.findViewById(R.id.diggmsg_listview);
		View row = waitRow(list, R.id.msg_item_body, "今天的晚霞像油画");
		assertEquals("吴昊赞了你的微博", text(row, R.id.msg_item_title));
		// The time column shows today's date in yyyy年MM月dd日 form.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(row, R.id.msg_item_time));
		assertEquals("my own like is not listed", "吴昊赞了你的微博", text(list.getChildAt(0), R.id.msg_item_title));
		// Counting rows whose body is the post's text proves the poster's own like added no row of
		// its own.
		int mine = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			mine += "今天的晚霞像油画".equals(text(list.getChildAt(i), R.id.msg_item_body)) ? 1 : 0;
		}
		assertEquals(1, mine);

		tap(list, row);
		// Harness.started gives the Intent the likes screen started; its "uids" extra must carry
		// the liked post's feed id.
		assertEquals(id, Harness.started(likes, WeiboParticularActivity.class).getStringExtra("uids"));
	}

	@Test
	public void mentionsOfMeAndCommentsOnMyPostsAreListedAndOpenTheirPost() throws Exception {
		Harness.login("13800001701", "yu2024");
		// The second user makes a post that mentions the first user, a comment on it that mentions
		// the first user, a comment on the first user's post and a comment that mentions no one,
		// which must show in neither list.
		String mine = say("新排的话剧下周首演");
		Harness.login("13800001702", "hao2024");
		String asked = say("@周小雨 周末一起看话剧吗");
		commentOn(asked, "@周小雨 票我来买");
		commentOn(mine, "一定去捧场");
		commentOn(asked, "没有提到任何人");

		Harness.login("13800001701", "yu2024");
		Msg_center centre = centre();
		// Mentions and comments both open My_weiboactivity, each from its own centre row.
		My_weiboactivity mentions = open(centre, R.id.msgcenter_mentionme, My_weiboactivity.class);
		ListView list = ((PullDownView) mentions.findViewById(R.id.myweibo_lazylist)).getListView();
		View post = waitRow(list, R.id.text_count, "@周小雨 周末一起看话剧吗");
		assertEquals("吴昊", text(post, R.id.txt_uname));
		View comment = waitRow(list, R.id.text_count, "@周小雨 票我来买");
		assertEquals("吴昊", text(comment, R.id.txt_uname));
		// A comment row shows the text of the post it was made on under R.id.text_post_count.
		assertEquals("@周小雨 周末一起看话剧吗", text(comment, R.id.text_post_count));
		assertNull(row(list, R.id.text_count, "没有提到任何人"));
		tap(list, comment);
		// A mention made in a comment opens the post the comment is on, so uids is that post's id.
		assertEquals(asked, Harness.started(mentions, WeiboParticularActivity.class).getStringExtra("uids"));

		My_weiboactivity comments = open(centre, R.id.msgcenter_pinglun, My_weiboactivity.class);
		ListView toMe = ((PullDownView) comments.findViewById(R.id.myweibo_lazylist)).getListView();
		View said = waitRow(toMe, R.id.mypinglun_txtconunt, "一定去捧场");
		assertEquals("吴昊", text(said, R.id.mypinglun_txtname));
		// In the comments list R.id.text_count holds the commented post, while the comment itself
		// is in R.id.mypinglun_txtconunt.
		assertEquals("新排的话剧下周首演", text(said, R.id.text_count));
		assertNull("a comment on another's post", row(toMe, R.id.mypinglun_txtconunt, "票我来买"));
		tap(toMe, said);
		assertEquals(mine, Harness.started(comments, WeiboParticularActivity.class).getStringExtra("uids"));
	}

	/** A post with one square picture this wide, uploaded and sent as the compose screen does; its feed id. */
	private static String picturePost(String content, int width) throws Exception {
		// A blank square RGB image of the given width goes to a temp PNG, so a width later read
		// from an ImageView tells whose picture it shows.
		File png = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", png);
		// The upload reply is parsed for info[0].attach_id, which the post request then names.
		String attach = new JSONObject(PostUtil.uploadFile(png, GetRealURL.getRealUrl(AppData.glob, 45))).getJSONArray("info")
				.getJSONObject(0).getString("attach_id");
		// The post request's reply text is returned as the feed id.
		return PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 43), "&mid=" + AppData.glob.getUid() + "&from=2&content=" + content
				+ "&app_name=public&app_id=0&type=post&status=1&attach_id=" + attach + "&location=0");
	}

	/** The width of the picture an ImageView shows, or -1 while it shows none. */
	private static int width(ImageView v) {
		// Anything but a BitmapDrawable, null included, counts as -1.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : -1;
	}

	@Test
	public void aPostPictureThatArrivesLateStaysOutOfACommentRowReusedForAPostWhosePictureIsLoaded() throws Exception {
		Harness.login("13800001702", "hao2024");
		// Pictures 100 and 200 wide; one comment on the first post and four on the second make
		// five comment rows, and the assertion below expects the 100-wide post's comment at
		// position 4.
		String gate = picturePost("新修的校门", 100);
		String lake = picturePost("清晨的湖面", 200);
		Harness.login("13800001701", "yu2024");
		commentOn(gate, "校门真气派");
		for (int i = 0; i < 4; i++) {
			commentOn(lake, "湖水好清");
		}

		Harness.login("13800001702", "hao2024");
		My_weiboactivity comments = open(centre(), R.id.msgcenter_pinglun, My_weiboactivity.class);
		ListAdapter rows = ((PullDownView) comments.findViewById(R.id.myweibo_lazylist)).getListView().getAdapter();
		// At least five rows must be there before positions 0 and 4 are asked for.
		Harness.waitFor("the comments", () -> rows.getCount() >= 5);
		// Rows come straight from the adapter's getView, outside the ListView, so the test chooses
		// which position reuses which view.
		View row = rows.getView(0, null, null);
		ImageView picture = (ImageView) row.findViewById(R.id.imageviewss);
		// Position 0 is a comment on the 200-wide post, and its picture must be loaded before the
		// row is reused.
		Harness.waitFor("the lake", () -> width(picture) == 200);
		// the gate's comment, below the rows shown, takes the row and starts loading its picture; the lake's takes it back at once
		assertEquals("校门真气派", text(rows.getView(4, row, null), R.id.mypinglun_txtconunt));
		rows.getView(0, row, null);
		// downloads run one after another, so once a new row shows the gate, the row's late one has ended too
		ImageView gatePicture = (ImageView) rows.getView(4, null, null).findViewById(R.id.imageviewss);
		Harness.waitFor("the gate", () -> width(gatePicture) == 100);
		// Back at position 0, the row still shows the 200-wide picture after the other download
		// has ended.
		assertEquals(200, width(picture));
	}

	@Test
	public void youthBroadcastListsMySchoolsArticlesOrSaysThereAreNone() throws Exception {
		Harness.login("13800001701", "yu2024");
		Msg_young young = open(centre(), R.id.msgcenter_univer, Msg_young.class);
		ListView list = (ListView) young.findViewById(R.id.msg_young_list);
		waitRow(list, R.id.msg_young_title, "五四青年节主题团日活动");
		View first = list.getChildAt(0);
		assertEquals("青年志愿者招募", text(first, R.id.msg_young_title));
		// The date is shown as yyyy-MM-dd here, not in the likes list's form.
		assertEquals("2024-05-11", text(first, R.id.msg_young_time));
		assertEquals("校团委招募运动会志愿者，报名截止周五。", text(first, R.id.msg_young_content));

		Harness.login("13800001702", "hao2024");
		Msg_young none = open(centre(), R.id.msgcenter_univer, Msg_young.class);
		// For the second user the screen shows this toast and leaves the list empty.
		Harness.waitForToast("暂无青春广播");
		assertEquals(0, ((ListView) none.findViewById(R.id.msg_young_list)).getCount());
	}

	@Test
	public void newsComeInGroupsOfFiveAndAnItemIsReadAndCommentedOn() throws Exception {
		Harness.login("13800001701", "yu2024");
		Msg_News news = open(centre(), R.id.msgcenter_news, Msg_News.class);
		ListView list = (ListView) news.findViewById(R.id.msgnews_listview);
		// Each list row is a group: a top item with its title on the image and four more titles
		// below it, so two rows hold two groups.
		View group = waitRow(list, R.id.new_top_img_text, "冬季长跑活动启动");
		assertEquals(2, list.getCount());
		assertEquals("2023年05月20日", text(group, R.id.news_time));
		String[] below = { "食堂新增夜宵窗口", "研究生支教团出征", "国际文化节精彩纷呈", "校园歌手大赛决赛开赛" };
		int[] ids = { R.id.msgnews_title1, R.id.msgnews_title2, R.id.msgnews_title3, R.id.msgnews_title4 };
		for (int i = 0; i < 4; i++) {
			assertEquals(below[i], text(group, ids[i]));
		}
		// The second group is found by its top item's title.
		assertNotNull(row(list, R.id.new_top_img_text, "秋季招聘会吸引百余家企业"));

		// R.id.new_layout2 is the block holding R.id.msgnews_title2, so the detail opens below[1].
		group.findViewById(R.id.new_layout2).performClick();
		MsgNews_Detail detail = Harness.next(news, MsgNews_Detail.class);
		Harness.waitFor("the item", () -> text(detail, R.id.msgdeatil_title).length() > 0);
		assertEquals("研究生支教团出征", text(detail, R.id.msgdeatil_title));
		// The poster line joins source, time and view count with three spaces between each.
		assertEquals("校新闻中心   2023-05-18 09:00:00   81浏览", text(detail, R.id.msgdeatil_poster));
		assertEquals("研究生支教团出征。详细报道请见校园网。", text(detail, R.id.msgdeatil_content));
		ListView comments = (ListView) detail.findViewById(R.id.news_pull_forlistview);
		// With no comments yet the comment list is hidden.
		assertEquals(View.GONE, comments.getVisibility());

		detail.findViewById(R.id.school_comment_bt).performClick();
		// An empty box is refused with this toast, checked at once without waiting.
		assertEquals("您还没写评论呢", Harness.toast());
		EditText box = (EditText) detail.findViewById(R.id.school_comment_txt);
		box.setText("为支教的同学点赞");
		detail.findViewById(R.id.school_comment_bt).performClick();
		Harness.waitForToast("评论成功");
		View said = waitRow(comments, R.id.weibo_item_textconten, "为支教的同学点赞");
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals("周小雨", text(said, R.id.weibo_item_textname));
		// A successful comment clears the box.
		assertEquals("", box.getText().toString());
		JSONArray stored = Harness.table("hot_comments");
		// The newest stored comment is taken as the table's last row; hotID must match the opened
		// item and uid the reader.
		JSONObject last = stored.getJSONObject(stored.length() - 1);
		assertEquals("8", last.getString("hotID"));
		assertEquals("1701", last.getString("uid"));
	}
}
