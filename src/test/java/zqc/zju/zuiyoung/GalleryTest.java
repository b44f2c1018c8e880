/*
 * Exercises the album screens end to end against the Harness server. My_gallery lists albums,
 * Create_Newgallery creates or edits one, and My_Gallery_Detail shows an album's photos grouped by
 * day. The detail screen's manage menu edits, uploads and deletes, and MyImageGallery shows photos
 * either as turning pages or as one picture. Albums are seeded with a direct post as the logged-in
 * user, and pictures are one-colour PNGs handed to the picker through Harness. Results are checked
 * in the stored tables and by sampling the middle pixel of what a view draws, which native
 * graphics mode keeps true to colour.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.row;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.widget.PageWidget;

/**
 * Photo albums: creating one, uploading pictures into it, paging through them, renaming and
 * deleting it, and the recent photos tab. Native graphics, so the pictures keep their colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Before
	public void startServer() throws Exception {
		// Runs before each test, ahead of login and any album screen, since every helper here
		// talks to or reads from it.
		Harness.start();
	}

	/** The main screen, which the album screens are opened from; it knows the screen size. */
	private static MainActivity main() {
		// Tests build this before opening album screens. middle and the swipe in the paging test
		// read AppData.glob's view width and height.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** My albums, as the Me tab's album button opens it. */
	private static My_gallery albums(Activity from) {
		// from serves as the Intent's context, so the album list is started as if from that
		// activity.
		return Robolectric.buildActivity(My_gallery.class, new Intent(from, My_gallery.class)).setup().get();
	}

	/** An album row of My_gallery once it shows. */
	private static View albumRow(My_gallery albums, String name) throws Exception {
		ListView list = (ListView) albums.findViewById(R.id.mygallery_list);
		// The lambda can only report whether the row exists, so the row is looked up again once
		// the wait ends.
		Harness.waitFor("the album " + name, () -> row(list, R.id.mygallery_name, name) != null);
		return row(list, R.id.mygallery_name, name);
	}

	/** An album of the logged-in user, made as Create_Newgallery makes one. */
	private static void newAlbum(String name, int privacy) {
		// Sends the same fields Create_Newgallery sends, with the uid taken from AppData.glob, so
		// the album belongs to whoever logged in last.
		String reply = PostUtil.sendPost(GetRealURL.getRealUrl(AppData.glob, 140), "&uid=" + AppData.glob.getUid() + "&title=" + name
				+ "&privacy=" + privacy);
		// The reply must contain a quoted "1". The reply itself is the failure message, so a
		// refused post shows what came back.
		assertTrue(reply, reply.contains("\"1\""));
	}

	/** The album's detail, opened by a tap on its row in My_gallery. */
	private static My_Gallery_Detail detail(String name) throws Exception {
		// A fresh My_gallery is built on each call, so its list is loaded after the album was
		// posted.
		My_gallery albums = albums(main());
		View row = albumRow(albums, name);
		ListView list = (ListView) albums.findViewById(R.id.mygallery_list);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return Harness.next(albums, My_Gallery_Detail.class);
	}

	/** A one-colour PNG in the phone's storage, where the picker finds pictures. */
	private static File picture(String name, int colour) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		// mkdirs creates DCIM on first use; on later calls it returns false and the result is
		// ignored.
		f.getParentFile().mkdirs();
		// A 40 by 30 ARGB_8888 bitmap filled with one colour makes every pixel that colour. PNG is
		// lossless, so the colour survives the file; the quality of 100 has no effect for PNG.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before the file is handed to the picker, so all its bytes are on
		// disk.
		out.close();
		return f;
	}

	/** The manage menu's item, chosen. */
	private static void manage(My_Gallery_Detail d, int item) {
		// The upload button opens the manage menu. The tests use item 0 to edit, item 1 to upload
		// and item 2 to delete.
		d.findViewById(R.id.gallery_det_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Uploads the pictures through the manage menu and the picker, and waits for the album to show them. */
	private static void upload(My_Gallery_Detail d, int shown, File... pictures) throws Exception {
		manage(d, 1);
		Harness.pickPictures(d, pictures);
		Harness.waitForToast("上传成功");
		// shown is the album's total after this upload, not the number just added. The second
		// upload in aSecondUploadAddsOnlyItsOwnPictures therefore passes 2.
		Harness.waitFor(shown + " photos", () -> photos(d).size() == shown);
	}

	/** The photo views of the album detail, day by day. */
	private static List<ImageView> photos(My_Gallery_Detail d) {
		List<ImageView> photos = new ArrayList<ImageView>();
		ListView days = (ListView) d.findViewById(R.id.mygallery_list);
		// Each day row holds a grid of its own. Both the day list and each grid need populateItems
		// before their children exist, and photos are collected day by day in grid order.
		shadowOf(days).populateItems();
		for (int i = 0; i < days.getChildCount(); i++) {
			GridView grid = (GridView) days.getChildAt(i).findViewById(R.id.mygallery_gird);
			shadowOf(grid).populateItems();
			for (int j = 0; j < grid.getChildCount(); j++) {
				photos.add((ImageView) grid.getChildAt(j).findViewById(R.id.mygallery_image));
			}
		}
		return photos;
	}

	/** The stored photos of the user's album. */
	private static List<JSONObject> storedPhotos(String uid, String album) throws Exception {
		String id = null;
		JSONArray albums = Harness.table("albums");
		for (int i = 0; i < albums.length(); i++) {
			// The last album matching both uid and name gives the id. If none matches, id stays
			// null and equals(null) is false for every photo, so the list comes back empty.
			if (uid.equals(albums.getJSONObject(i).getString("uid")) && album.equals(albums.getJSONObject(i).getString("name"))) {
				id = albums.getJSONObject(i).getString("id");
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray photos = Harness.table("photos");
		for (int i = 0; i < photos.length(); i++) {
			if (photos.getJSONObject(i).getString("album_id").equals(id)) {
				found.add(photos.getJSONObject(i));
			}
		}
		return found;
	}

	/** The colour in the middle of what the view draws. */
	private static int middle(View v) {
		// The bitmap is sized from AppData.glob, not from the view. For a 480 by 800 area the
		// pixel sampled is at (240, 400).
		Bitmap b = Bitmap.createBitmap(AppData.glob.getViewWidth(), AppData.glob.getViewHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static void touch(View v, int action, float x) {
		// Only x varies between calls; y stays at 200, and down and time both come from the
		// current uptime.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void anAlbumIsCreatedWithItsPrivacyAndListedWithItsPhotoCount() throws Exception {
		Harness.login("13800001001", "wenbo2024");
		My_gallery albums = albums(main());
		// The more button must start Create_Newgallery and finish the album list.
		albums.findViewById(R.id.mygallery_more).performClick();
		Create_Newgallery create = Harness.next(albums, Create_Newgallery.class);
		assertTrue(albums.isFinishing());
		assertEquals("新建相册", text(create.getWindow().getDecorView(), R.id.create_photo_title));

		// Pressing create with no name shows the notice under the name field instead of creating
		// anything.
		create.findViewById(R.id.create_new_photo).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.edit_new_photo_notify).getVisibility());
		((EditText) create.findViewById(R.id.edit_new_photo_name)).setText("毕业旅行");
		create.findViewById(R.id.create_new_photo).performClick();
		assertEquals("请选择相册隐私权限", Harness.toast());
		// Choosing the second privacy row shows its check mark. The album is then stored with
		// privacy 2 and listed with the matching status text.
		create.findViewById(R.id.privacy_layout2).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.privacy_choose2).getVisibility());
		create.findViewById(R.id.create_new_photo).performClick();
		Harness.waitForToast("创建成功");

		// After creating, a new My_gallery replaces Create_Newgallery, and the album appears with
		// a photo count of 0.
		My_gallery listed = Harness.next(create, My_gallery.class);
		assertTrue(create.isFinishing());
		View row = albumRow(listed, "毕业旅行");
		assertEquals("(0)", text(row, R.id.mygallery_pnum));
		assertEquals("仅自己和粉丝可见", text(row, R.id.mygallery_status));
		JSONArray stored = Harness.table("albums");
		// The newest album is taken to be the last row of the table.
		JSONObject album = stored.getJSONObject(stored.length() - 1);
		assertEquals("1001", album.getString("uid"));
		assertEquals("毕业旅行", album.getString("name"));
		assertEquals(2, album.getInt("privacy"));
	}

	@Test
	public void picturesUploadedIntoAnAlbumShowUnderTodayAndTheViewerPagesToTheNext() throws Exception {
		Harness.login("13800001002", "jiaqi2024");
		newAlbum("运动会", 1);
		My_Gallery_Detail d = detail("运动会");
		assertEquals("运动会", text(d.getWindow().getDecorView(), R.id.mygallery_de_name));
		assertEquals("图片数量(0)", text(d.getWindow().getDecorView(), R.id.mygallery_de_pnum));
		// Both pictures go up in one pick, so the album must show two photos under a single day.
		upload(d, 2, picture("relay_red.png", Color.RED), picture("relay_blue.png", Color.BLUE));

		ListView days = (ListView) d.findViewById(R.id.mygallery_list);
		assertEquals(1, days.getAdapter().getCount());
		assertEquals("今天", text(days.getChildAt(0), R.id.listview_item_date));
		assertEquals(2, storedPhotos("1002", "运动会").size());

		// Tapping the grid's second photo must open the viewer on the red picture.
		photos(d).get(1).performClick();
		MyImageGallery viewer = Harness.next(d, MyImageGallery.class);
		ViewGroup content = (ViewGroup) viewer.findViewById(android.R.id.content);
		// The viewer adds its PageWidget to the content view after loading, so the test polls for
		// it.
		Harness.waitFor("the pages", () -> content.getChildCount() > 0 && content.getChildAt(0) instanceof PageWidget);
		PageWidget pages = (PageWidget) content.getChildAt(0);
		assertEquals(Color.RED, middle(pages));

		int w = AppData.glob.getViewWidth();
		// The swipe runs right to left across the screen. For a width of 480 it goes 432, then
		// 240, then 48.
		touch(pages, MotionEvent.ACTION_DOWN, w * 0.9f);
		touch(pages, MotionEvent.ACTION_MOVE, w * 0.5f);
		touch(pages, MotionEvent.ACTION_UP, w * 0.1f);
		// Idling the main looper for a second runs the page turn's scheduled steps, so getSuccess
		// and the new middle colour reflect the finished turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pages.getSuccess());
		assertEquals(Color.BLUE, middle(pages));
		// On the last page a touch near the right edge alone is enough to raise the no-more-photos
		// toast.
		touch(pages, MotionEvent.ACTION_DOWN, w * 0.9f);
		assertEquals("没有更多照片了", Harness.toast());
	}

	@Test
	public void aSecondUploadAddsOnlyItsOwnPictures() throws Exception {
		Harness.login("13800001002", "jiaqi2024");
		newAlbum("社团活动", 1);
		My_Gallery_Detail d = detail("社团活动");
		upload(d, 1, picture("club_first.png", Color.GREEN));
		// A second upload with one new picture must raise the total to 2 shown and 2 stored, not
		// re-send the first picture.
		upload(d, 2, picture("club_second.png", Color.YELLOW));
		assertEquals(2, storedPhotos("1002", "社团活动").size());
	}

	@Test
	public void anAlbumIsRenamedWithANewPrivacyAndThenDeleted() throws Exception {
		Harness.login("13800001002", "jiaqi2024");
		newAlbum("旧相册", 1);
		My_Gallery_Detail d = detail("旧相册");
		// Edit starts Create_Newgallery for a result with request code 3, carrying the album's
		// current name.
		manage(d, 0);
		IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(3, request.requestCode);
		Create_Newgallery edit = Robolectric.buildActivity(Create_Newgallery.class, request.intent).setup().get();
		assertEquals("编辑相册", text(edit.getWindow().getDecorView(), R.id.create_photo_title));
		EditText name = (EditText) edit.findViewById(R.id.edit_new_photo_name);
		assertEquals("旧相册", name.getText().toString());
		name.setText("宿舍生活");
		edit.findViewById(R.id.create_new_photo).performClick();
		// Even when editing, privacy must be chosen again before saving is accepted.
		assertEquals("请选择相册隐私权限", Harness.toast());
		edit.findViewById(R.id.privacy_layout3).performClick();
		edit.findViewById(R.id.create_new_photo).performClick();
		Harness.waitForToast("保存成功");
		assertTrue(edit.isFinishing());
		// The edit screen's result code and Intent are passed back by hand, since the two
		// activities were built separately.
		shadowOf(d).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Harness.waitFor("the new name", () -> "宿舍生活".equals(text(d.getWindow().getDecorView(), R.id.mygallery_de_name)));
		JSONObject album = null;
		JSONArray albums = Harness.table("albums");
		// The renamed album is found by its new name, and it must have been stored with privacy 3.
		for (int i = 0; i < albums.length(); i++) {
			if ("宿舍生活".equals(albums.getJSONObject(i).getString("name"))) {
				album = albums.getJSONObject(i);
			}
		}
		assertNotNull(album);
		assertEquals(3, album.getInt("privacy"));

		manage(d, 2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete confirmation's negative button is the one that deletes here.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.waitForToast("删除成功");
		assertTrue(d.isFinishing());
		// The detail screen finishes with result code 7, and the album's id must be gone from the
		// table.
		assertEquals(7, shadowOf(d).getResultCode());
		String id = album.getString("id");
		albums = Harness.table("albums");
		for (int i = 0; i < albums.length(); i++) {
			assertFalse(id.equals(albums.getJSONObject(i).getString("id")));
		}
	}

	@Test
	public void aRecentPhotoOpensAsOnePicture() throws Exception {
		Harness.login("13800001003", "haoran2024");
		newAlbum("校园风景", 1);
		My_Gallery_Detail d = detail("校园风景");
		upload(d, 1, picture("library_green.png", Color.GREEN));

		My_gallery albums = albums(main());
		// Waiting for the album row first lets the list finish loading before the recent tab is
		// chosen.
		albumRow(albums, "校园风景");
		albums.findViewById(R.id.recently_list_view).performClick();
		ListView list = (ListView) albums.findViewById(R.id.mygallery_list);
		// populateItems runs on every poll because the list's contents change once the recent
		// photos arrive. Exactly one row with a cover must appear.
		Harness.waitFor("the recent photo", () -> {
			shadowOf(list).populateItems();
			return list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.recent_gallery_cover) != null;
		});
		list.performItemClick(list.getChildAt(0), 0, 0);
		MyImageGallery viewer = Harness.next(albums, MyImageGallery.class);
		// A single recent photo opens in the plain ImageView, not in a PageWidget.
		ImageView picture = (ImageView) viewer.findViewById(R.id.myimagegallery);
		Harness.waitFor("the picture", () -> picture.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		// The picture's middle pixel must still be the green that was uploaded.
		assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}
}
