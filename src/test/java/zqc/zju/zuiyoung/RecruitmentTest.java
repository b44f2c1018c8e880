/*
 * Exercises the recruitment screens with native graphics, so bitmaps keep real pixels and a shown
 * photo's colour can be read back. home logs in and opens the recruitment home from the left menu.
 * resume goes one step further and waits, through loaded, until the résumé's loading dialog has
 * closed. The pickers are driven with choose and date, and what was saved is read back from the
 * zhaopin_resumes table with stored. The photo test feeds camera and crop results by hand and
 * checks that the cropped image is both uploaded and displayed.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zqc.zju.Harness;
import zqc.zju.MainActivity;

/**
 * Recruitment: the job list and a job's description, and the résumé filled through its pickers,
 * saved, read back, and given a photo. Native graphics, so the photo keeps its colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitmentTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The recruitment home, from the main screen's left menu. */
	private static SearchPerMainActivity home(String name, String password) throws Exception {
		Harness.login(name, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_zhaopin).performClick();
		return Harness.next(main, SearchPerMainActivity.class);
	}

	/** The résumé, from the recruitment home, once its load is over. */
	private static SearchPerResumeActivity resume(String name, String password) throws Exception {
		SearchPerMainActivity home = home(name, password);
		home.findViewById(R.id.search_per_bt2).performClick();
		SearchPerResumeActivity resume = Harness.next(home, SearchPerResumeActivity.class);
		loaded();
		return resume;
	}

	private static void loaded() throws Exception {
		// Assumes the résumé screen showed a dialog while loading; the wait ends once the latest
		// dialog is no longer showing.
		Harness.waitFor("the résumé loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void choose(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		// Clicks the item at this index in the list dialog that the field opened, so the index
		// must match the dialog's order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void date(Activity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so month 2 is shown as the third month. Idling the main looper
		// lets the posted date change reach the field before it is read.
		date.updateDate(year, month, day);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Linear search of the stored résumés by uid string; returns null when the user has none.
	 */
	private static JSONObject stored(String uid) throws Exception {
		JSONArray rows = Harness.table("zhaopin_resumes");
		for (int i = 0; i < rows.length(); i++) {
			if (uid.equals(rows.getJSONObject(i).getString("uid"))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static Bitmap picture(int w, int h, int colour) {
		// A bitmap of one solid colour, so any pixel can tell which image is being shown.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		return b;
	}

	@Test
	public void aJobFromTheListShowsItsDescriptionAndLeadsToTheResume() throws Exception {
		SearchPerMainActivity home = home("13800001904", "siyuan2024");
		home.findViewById(R.id.search_per_bt1).performClick();
		SearchPerJobActivity jobs = Harness.next(home, SearchPerJobActivity.class);
		// Opening the job list finishes the recruitment home, and the job info screen likewise
		// finishes when it leads on to the résumé.
		assertTrue(home.isFinishing());
		assertEquals("Android开发工程师", text(jobs, R.id.searchper_job_text16));

		jobs.findViewById(R.id.searchper_job_text16).performClick();
		SearchPerJobInfoActivity info = Harness.next(jobs, SearchPerJobInfoActivity.class);
		assertTrue(text(info, R.id.searchper_job_info_txt).startsWith("职位：Android开发工程师"));
		info.findViewById(R.id.vote_mian_add).performClick();
		Harness.next(info, SearchPerResumeActivity.class);
		assertTrue(info.isFinishing());
	}

	@Test
	public void aResumeFilledThroughItsPickersIsSavedAndReadBack() throws Exception {
		SearchPerResumeActivity r = resume("13800001904", "siyuan2024");
		type(r, R.id.searchper_resume_name, "钱思远");
		r.findViewById(R.id.searchper_sex_bt1).performClick();
		r.findViewById(R.id.searchper_cadre_bt1).performClick();
		type(r, R.id.searchper_resume_xueli, "本科");
		type(r, R.id.searchper_resume_phone, "13800001904");
		type(r, R.id.searchper_resume_address, "宁波市鄞州区");
		// The job, location and pay pickers are chosen by list index. The stored codes and the
		// texts shown when the résumé is read back are what those indexes must map to.
		choose(r, R.id.searchper_resume_job_op, 15);
		choose(r, R.id.searchper_location_text, 0);
		choose(r, R.id.searchper_pay_text, 3);
		date(r, R.id.searchper_resume_birthday, 2002, 2, 5);
		date(r, R.id.searchper_ctime_text, 2025, 6, 1);
		assertEquals("2002-03-05", text(r, R.id.searchper_resume_birthday));
		type(r, R.id.searchper_edu_time2, "2020-2024");
		type(r, R.id.searchper_edu_con2, "宁波大学 软件工程");
		type(r, R.id.searchper_awt_time1, "2023");
		type(r, R.id.searchper_awt_con1, "校一等奖学金");
		type(r, R.id.searchper_intro_content, "热爱移动开发");
		r.findViewById(R.id.seachper_resume_commit).performClick();
		Harness.waitForToast("保存成功");

		JSONObject saved = stored("1904");
		assertEquals("钱思远", saved.getString("fullname"));
		// The first radio button of sex and of cadre is stored as "1", and fields left blank, such
		// as impression, are stored as empty strings.
		assertEquals("1", saved.getString("sex"));
		assertEquals("1", saved.getString("cadre"));
		assertEquals("25", saved.getString("trade"));
		assertEquals("Android开发工程师", saved.getString("trade_cn"));
		assertEquals("116", saved.getString("district"));
		assertEquals("59", saved.getString("wage"));
		assertEquals("2002-03-05", saved.getString("birthdate"));
		assertEquals("2025-07-01", saved.getString("arr_time"));
		assertEquals("", saved.getString("impression"));

		// A new résumé activity with a plain intent loads the saved résumé from storage, so every
		// check below reads back stored values rather than what was typed.
		SearchPerResumeActivity again = Robolectric.buildActivity(SearchPerResumeActivity.class,
				new Intent(r, SearchPerResumeActivity.class)).setup().get();
		Harness.waitFor("the saved name", () -> "钱思远".equals(text(again, R.id.searchper_resume_name)));
		assertTrue(((RadioButton) again.findViewById(R.id.searchper_sex_bt1)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.searchper_cadre_bt1)).isChecked());
		assertEquals("Android开发工程师", text(again, R.id.searchper_resume_job_op));
		assertEquals("宁波", text(again, R.id.searchper_location_text));
		assertEquals("3000~5000元/月", text(again, R.id.searchper_pay_text));
		assertEquals("2025-07-01", text(again, R.id.searchper_ctime_text));
		assertEquals("", text(again, R.id.searchper_edu_con1));
		assertEquals("宁波大学 软件工程", text(again, R.id.searchper_edu_con2));
		assertEquals("校一等奖学金", text(again, R.id.searchper_awt_con1));
		assertEquals("", text(again, R.id.searchper_suggest_content));
	}

	@Test
	public void aPhotoTakenAndCroppedIsUploadedAndShownWithTheResume() throws Exception {
		SearchPerResumeActivity r = resume("13800001905", "ruotong2024");
		r.findViewById(R.id.searchper_resume_head).performClick();
		// Confirming the photo dialog starts the camera for a result; idling lets that start
		// happen before it is looked up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult camera = shadowOf(r).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The camera's result carries a red bitmap in the data extra, and the screen answers it by
		// starting a crop.
		shadowOf(r).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(160, 120, Color.RED)));

		IntentForResult crop = shadowOf(r).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is aimed at a file under external storage in the zqc folder.
		assertTrue(crop.intent.getData().getPath().startsWith(Environment.getExternalStorageDirectory() + "/zqc/"));
		// The crop returns a green square, which is what must be uploaded and shown, not the red
		// camera picture.
		shadowOf(r).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(320, 320, Color.GREEN)));
		Harness.waitForToast("保存成功");
		assertTrue(ShadowToast.showedToast("上传成功"));

		String pic = stored("1905").getString("pic");
		assertTrue(pic, pic.endsWith("myheadimage.jpg"));
		ImageView head = (ImageView) r.findViewById(R.id.searchper_resume_head);
		Harness.waitFor("the photo", () -> head.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		// The centre pixel is compared within a margin, so small colour shifts from encoding do
		// not fail the test while the red camera picture still would.
		int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.green(middle) > 200 && Color.red(middle) < 60);
	}
}
