/*
 * Tests private messages by acting as several users in turn. Harness.login switches the logged-in
 * user. One user sends from a ChatActivity started the way a contact row starts it, and stored
 * waits until the server's "messages" table holds the content. Another user's conversation list or
 * chat is then checked. main builds the main screen, switches to the message tab and idles the
 * main looper. list(Activity) reaches the ListView inside a PullDownView, while list(Activity,
 * int) looks up a plain list such as the chat history.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;
import static zqc.zju.Harness.waitRow;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zqc.zju.newview.PullDownView;
import zqc.zju.zuiyoung.R;

/**
 * Private messages: the conversation list (the 消息 tab and MessageContacts), the contacts tab,
 * and the chat screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void start() throws Exception {
		Harness.start();
	}

	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_message).performClick();
		// Running the looper executes what the tab click posted before the caller reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The chat as a contact row opens it. */
	private static ChatActivity chatWith(String uid, String name) {
		// Sets the same three extras a contact row puts in, leaving the icon empty.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user_id", uid)
				.putExtra("mem_name", name).putExtra("user_icon", "");
		return Robolectric.buildActivity(ChatActivity.class, i).setup().get();
	}

	private static ListView list(Activity a) {
		return ((PullDownView) a.findViewById(R.id.myms_lazylist)).getListView();
	}

	private static <T extends Activity> T tap(Activity from, ListView list, View row, Class<T> next) throws Exception {
		// Clicks at the row's own position, so the item listener receives the row a finger would
		// hit.
		list.performItemClick(row, list.getPositionForView(row), 0);
		return Harness.next(from, next);
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_input)).setText(text);
		chat.findViewById(R.id.ib_send).performClick();
	}

	/** The stored message with this content. */
	private static JSONObject stored(String content) throws Exception {
		// A one-element array is used because the lambda can only capture effectively final
		// locals. When several messages match, the last one is kept.
		JSONObject[] found = new JSONObject[1];
		Harness.waitFor("message " + content + " stored", () -> {
			try {
				JSONArray messages = Harness.table("messages");
				for (int i = 0; i < messages.length(); i++) {
					if (content.equals(messages.getJSONObject(i).getString("content"))) {
						found[0] = messages.getJSONObject(i);
					}
				}
			} catch (Exception e) {
				// The exception is rethrown unchecked because the wait condition cannot throw a
				// checked exception.
				throw new AssertionError(e);
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void exchangedMessagesShowInBothConversationListsWithTheUnreadMark() throws Exception {
		Harness.login("13800000001", "qing2024");
		send(chatWith("2", "李明"), "周末去图书馆吗");
		// Waiting for the stored message before switching users keeps the receiver from loading
		// its list too early.
		stored("周末去图书馆吗");

		Harness.login("13800000002", "ming2024");
		MainActivity main = main();
		View row = waitRow(list(main), R.id.ms_uname, "张小青");
		assertEquals("周末去图书馆吗", text(row, R.id.ms_content));
		// The receiver has not opened the chat yet, so the unread mark shows.
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_message_num).getVisibility());
		ChatActivity chat = tap(main, list(main), row, ChatActivity.class);
		Harness.waitFor("the history", () -> list(chat, R.id.lv_chat).getAdapter().getCount() > 0);
		send(chat, "好的，几点");
		// The history holds two entries: the received message and the reply.
		Harness.waitFor("the reply in the history", () -> list(chat, R.id.lv_chat).getAdapter().getCount() == 2);

		Harness.login("13800000001", "qing2024");
		main = main();
		row = waitRow(list(main), R.id.ms_uname, "李明");
		assertEquals("好的，几点", text(row, R.id.ms_content));
		assertEquals(View.VISIBLE, row.findViewById(R.id.unread_message_num).getVisibility());

		Harness.login("13800000002", "ming2024");
		main = main();
		row = waitRow(list(main), R.id.ms_uname, "张小青");
		// The second user has already opened this conversation, so its row no longer shows the
		// unread mark.
		assertEquals(View.GONE, row.findViewById(R.id.unread_message_num).getVisibility());
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void noConversationSaysSo() throws Exception {
		Harness.login("13800000072", "lei2024");
		MainActivity main = main();
		Harness.waitForToast("你还没有聊天记录");
		// With no conversations the toast appears and the list stays empty.
		assertEquals(0, list(main).getAdapter().getCount());
	}

	@Test
	public void pullWithoutNetworkLetsTheNextPullBringANewConversation() throws Exception {
		Harness.login("13800000034", "ting2024");
		MainActivity main = main();
		Harness.waitForToast("你还没有聊天记录");
		PullDownView conversations = (PullDownView) main.findViewById(R.id.myms_lazylist);
		try (AutoCloseable off = Harness.offline()) {
			// The pull made offline only shows the network toast. The resource restores the
			// network when it is closed.
			Harness.pull(conversations);
			Harness.waitForToast("网络连接有误。请检查网络");
		}

		Harness.login("13800000033", "yang2024");
		// Another user then writes, and the next pull on the same open screen must bring in the
		// new conversation.
		send(chatWith("34", "周婷"), "明早八点操场集合");
		stored("明早八点操场集合");
		Harness.login("13800000034", "ting2024");
		Harness.pull(conversations);
		assertEquals("明早八点操场集合", text(waitRow(list(main), R.id.ms_uname, "刘洋"), R.id.ms_content));
	}

	@Test
	public void contactsMergeFollowedAndFollowersOnceAndOpenTheChat() throws Exception {
		Harness.login("13800000071", "yu2024");
		MainActivity main = main();
		main.findViewById(R.id.tab_me).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.right_bt).performClick();
		main.findViewById(R.id.lin_me_main_privateMsg).performClick();
		MessageContacts contacts = Harness.next(main, MessageContacts.class);
		// The contacts list merges followed users and followers, showing a user who is both only
		// once. That gives three rows in this order.
		contacts.findViewById(R.id.contacts_list_view).performClick();
		ListView list = list(contacts);
		View row = waitRow(list, R.id.sousou_item_text_uname, "张小青");
		String[] names = { "吴磊", "郑洁", "张小青" };
		assertEquals(names.length, list.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], text(list.getChildAt(i), R.id.sousou_item_text_uname));
		}
		// The follower count line of the last contact.
		assertEquals("粉丝：1", text(row, R.id.sousou_item_text_fensi));

		ChatActivity chat = tap(contacts, list, list.getChildAt(0), ChatActivity.class);
		// The first row is user 72, and the chat's title shows that contact's name.
		assertEquals("72", chat.getIntent().getStringExtra("user_id"));
		assertEquals("吴磊", ((TextView) chat.findViewById(R.id.chat_top_nick)).getText().toString());
	}

	@Test
	public void chatShowsTheHistoryInOrderAndSendsEmoticonsAsTheirCodes() throws Exception {
		Harness.login("13800000073", "jie2024");
		ChatActivity chat = chatWith("1", "张小青");
		send(chat, "第一条");
		stored("第一条");
		// on the device (target SDK below 28) the window gives the input focus at start
		shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.et_input));
		chat.findViewById(R.id.iv_image_face).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.chat_viewpager);
		Harness.waitFor("the classical emoticons", () -> pager.getChildCount() > 0);
		((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
		chat.findViewById(R.id.super_face).performClick();
		// The super panel is ready once its first page is a grid of 24 items. Index 1 then gives
		// the second super code.
		Harness.waitFor("the super emoticons", () -> pager.getChildCount() > 0 && pager.getChildAt(0) instanceof GridView
				&& ((GridView) pager.getChildAt(0)).getAdapter().getCount() == 24);
		((GridView) pager.getChildAt(0)).performItemClick(null, 1, 1);
		EditText input = (EditText) chat.findViewById(R.id.et_input);
		input.getText().append("你好");
		String sent = input.getText().toString();
		assertTrue(sent, sent.contains("[表情1]") && sent.contains("[超级表情2]"));
		chat.findViewById(R.id.ib_send).performClick();
		stored(sent);

		Harness.login("13800000001", "qing2024");
		MainActivity main = main();
		View row = waitRow(list(main), R.id.ms_uname, "郑洁");
		ChatActivity read = tap(main, list(main), row, ChatActivity.class);
		ListView history = list(read, R.id.lv_chat);
		Harness.waitFor("the history", () -> history.getAdapter().getCount() == 2);
		shadowOf(history).populateItems();
		// Received messages use the left bubble, and the reader's own reply later uses the right
		// one.
		assertEquals("第一条", text(history.getChildAt(0), R.id.message_chat_left));
		TextView emoticons = (TextView) history.getChildAt(1).findViewById(R.id.message_chat_left);
		assertEquals(sent, emoticons.getText().toString());
		// On the receiving side, both codes are shown as image spans over the unchanged text.
		assertEquals(2, ((Spanned) emoticons.getText()).getSpans(0, sent.length(), ImageSpan.class).length);

		send(read, "收到");
		Harness.waitFor("the reply in the history", () -> history.getAdapter().getCount() == 3);
		shadowOf(history).populateItems();
		assertEquals("收到", text(history.getChildAt(2), R.id.message_chat_right));
	}

	@Test
	public void writeButtonSendsToAPickedContact() throws Exception {
		Harness.login("13800000071", "yu2024");
		MainActivity main = main();
		main.findViewById(R.id.messagecontacts_send).performClick();
		MessageContacts2 pick = Harness.next(main, MessageContacts2.class);
		View row = waitRow(list(pick), R.id.sousou_item_text_uname, "郑洁");
		ChatActivity chat = tap(pick, list(pick), row, ChatActivity.class);
		send(chat, "明天社团见");
		JSONObject message = stored("明天社团见");
		// The stored message comes from user 71, and its conversation list has members 71 and 73.
		assertEquals("71", message.getString("from_uid"));
		JSONArray lists = Harness.table("message_lists");
		for (int i = 0; i < lists.length(); i++) {
			if (lists.getJSONObject(i).getString("list_id").equals(message.getString("list_id"))) {
				assertEquals("71,73", lists.getJSONObject(i).getString("members"));
			}
		}
		ListView history = list(chat, R.id.lv_chat);
		// The sender's own history shows the sent message in the right bubble.
		Harness.waitFor("the sent message", () -> history.getAdapter().getCount() == 1);
		shadowOf(history).populateItems();
		assertEquals("明天社团见", text(history.getChildAt(0), R.id.message_chat_right));
	}

	@Test
	public void messageWithFormCharactersIsStoredAsTyped() throws Exception {
		Harness.login("13800000071", "yu2024");
		// Plus, ampersand, equals and percent have meaning in a form body. The message must still
		// be stored exactly as typed.
		send(chatWith("1", "张小青"), "1+1=2 & 50%");
		stored("1+1=2 & 50%");
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		Harness.login("13800000002", "ming2024");
		ChatActivity chat = chatWith("1", "张小青");
		// the emoticon button opens the panel with no view focused
		chat.findViewById(R.id.iv_image_face).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_viewpager).getVisibility());
		int before = Harness.table("messages").length();
		send(chat, "  ");
		// The toast is read at once, before any send could happen.
		assertEquals("内容为空，请输入", Harness.toast());
		// Half a second gives any send that did start time to reach the server before the count is
		// compared.
		Thread.sleep(500);
		assertEquals(before, Harness.table("messages").length());
	}
}
