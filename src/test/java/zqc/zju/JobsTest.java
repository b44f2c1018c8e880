/*
 * Drives the jobs tab of MainActivity and the screens it opens against the Harness test server:
 * job lists by category and kind, job detail and applying, the search form with its picker
 * screens, the province-and-city picker, start-up news, and the résumé sections. Pickers are
 * started for a result, so forResult builds the started picker from the very intent it was started
 * with and giveResult passes its finished result back to the caller through Robolectric. Most
 * checks wait with Harness.waitFor because lists, profiles and saves load asynchronously. Tests
 * that make the server unreachable keep Harness.unreachable open only in try-with-resources, and
 * check that loading dialogs close and screens stay usable when requests fail.
 */
package zqc.zju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.zuiyoung.ChuangYeDetailActivity;
import zqc.zju.zuiyoung.ChuangYeItemActivity;
import zqc.zju.zuiyoung.QzChuangYeActivity;
import zqc.zju.zuiyoung.QzHangyeActivity;
import zqc.zju.zuiyoung.QzJianLiActivity;
import zqc.zju.zuiyoung.QzJobDesActivity;
import zqc.zju.zuiyoung.QzLocaltion2Activity;
import zqc.zju.zuiyoung.QzLocaltionActivity;
import zqc.zju.zuiyoung.QzMyInfoActivity;
import zqc.zju.zuiyoung.QzMyintorActivity;
import zqc.zju.zuiyoung.QzShiXiActivity;
import zqc.zju.zuiyoung.QzZhinengActivity;
import zqc.zju.zuiyoung.QzZhiweiActivity;
import zqc.zju.zuiyoung.R;

/** The jobs tab: job lists, detail and applying, search, the area picker, start-up news, the résumé. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@Before
	public void startServer() throws Exception {
		// Harness.start is called before each test; the job counts asserted below are those the
		// test server returns.
		Harness.start();
	}

	/** Logs in, opens the main screen and its jobs tab, and waits for the hot categories. */
	private static MainActivity jobsTab(String name, String password) throws Exception {
		Harness.login(name, password);
		// Building MainActivity without an Intent and calling setup gives a resumed main screen
		// whose tabs can be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_qiuzhi).performClick();
		// The grid is checked for null first because it is looked up before the tab has
		// necessarily shown it; it has children once the category request has filled its adapter.
		Harness.waitFor("hot categories", () -> main.findViewById(R.id.gridView_qiuzhi) != null
				&& ((AbsListView) main.findViewById(R.id.gridView_qiuzhi)).getChildCount() > 0);
		return main;
	}

	/** Waits for a list's rows to show and taps the one with the given text. */
	private static void tapRow(Activity a, int listId, int textId, String text) throws Exception {
		AbsListView list = (AbsListView) a.findViewById(listId);
		// Waits on the adapter count rather than child views, since children exist only after
		// layout.
		Harness.waitFor("rows of " + a.getClass().getSimpleName(), () -> list.getAdapter().getCount() > 0);
		// ListView rows are laid out with populateItems before they are searched; other
		// AbsListViews, such as the category grid, are searched as they stand.
		if (list instanceof ListView) {
			shadowOf((ListView) list).populateItems();
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
				// The child index serves as both position and id, which matches the adapter only
				// when there are no header views and rows are laid out from position 0.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// No laid-out row held the text, so the test fails naming it.
		throw new AssertionError("no row " + text);
	}

	/** Creates the activity that `from` started for a result. */
	private static <T extends Activity> T forResult(Activity from, Class<T> expected) {
		// Takes the next intent the activity started for a result, checks its target class, and
		// builds the picker from that intent so the picker sees the extras the caller sent.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	/** Hands the finished picker's result back to the screen that started it. */
	private static void giveResult(Activity from, Activity picker) {
		// The picker must have finished; passing its own intent, the one it was started with, lets
		// Robolectric match the result to the request code the caller used.
		assertTrue(picker.isFinishing());
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void waitLoaded() throws Exception {
		// Loading counts as over when no dialog was ever shown or the latest one is hidden; the
		// null check covers screens that show none.
		Harness.waitFor("loading to end", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeShowsHotCategoriesAndOpensListsByCategoryAndNature() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		AbsListView grid = (AbsListView) main.findViewById(R.id.gridView_qiuzhi);
		// The first category is read before the tap to check the order the server gives is kept.
		assertEquals("计算机/互联网", ((TextView) grid.getChildAt(0).findViewById(R.id.hot_list_item)).getText().toString());
		tapRow(main, R.id.gridView_qiuzhi, R.id.hot_list_item, "计算机/互联网");
		QzShiXiActivity list = Harness.next(main, QzShiXiActivity.class);
		assertEquals("计算机/互联网", text(list, R.id.qiuzhi_shixi_title));
		Harness.waitFor("computer jobs", () -> ((ListView) list.findViewById(R.id.shixi_list)).getAdapter().getCount() == 2);

		// The three arrays are read by the same index, so they must keep the same length and
		// order; each button opens the same list screen with its own title and job count.
		int[] buttons = { R.id.shixi_layout, R.id.jianzhi_layout, R.id.jiuye_layout };
		String[] titles = { "实习11路车", "兼职18路车", "就业51路车" };
		int[] counts = { 3, 2, 3 };
		for (int i = 0; i < 3; i++) {
			main.findViewById(buttons[i]).performClick();
			QzShiXiActivity byNature = Harness.next(main, QzShiXiActivity.class);
			assertEquals(titles[i], text(byNature, R.id.qiuzhi_shixi_title));
			// The count is copied into a local that does not change, because the lambda cannot
			// capture the loop variable i, which changes.
			int count = counts[i];
			Harness.waitFor(titles[i], () -> ((ListView) byNature.findViewById(R.id.shixi_list)).getAdapter().getCount() == count);
		}
	}

	@Test
	public void jobListOpensDetailAndApplyingIsStored() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.jianzhi_layout).performClick();
		QzShiXiActivity list = Harness.next(main, QzShiXiActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.shixi_list);
		Harness.waitFor("part-time jobs", () -> rows.getAdapter().getCount() == 2);
		// Rows are laid out before the first row's texts are read.
		shadowOf(rows).populateItems();
		View first = rows.getChildAt(0);
		assertEquals("家教老师（初中数学）", ((TextView) first.findViewById(R.id.job_list_item)).getText().toString());
		assertEquals("宁波启明教育", ((TextView) first.findViewById(R.id.job_dec_item)).getText().toString());
		assertEquals("宁波市鄞州区", ((TextView) first.findViewById(R.id.job_location_item)).getText().toString());
		assertEquals("2024年04月27日", ((TextView) first.findViewById(R.id.job_time_item)).getText().toString());

		// Position and id 0 select the first job; the detail screen then loads it.
		rows.performItemClick(first, 0, 0);
		QzJobDesActivity job = Harness.next(list, QzJobDesActivity.class);
		Harness.waitFor("the job", () -> "家教老师（初中数学）".equals(text(job, R.id.job_name_text)));
		assertEquals("教育/培训", text(job, R.id.job_company_des));
		assertEquals("不限", text(job, R.id.job_company_sex));
		assertEquals("立即申请职位", text(job, R.id.job_is_apply2));

		// The first press stores the application and shows the success toast; after that the other
		// status view reads applied, and pressing it only shows the already-applied toast.
		job.findViewById(R.id.job_is_apply2_layout).performClick();
		Harness.waitForToast("申请成功");
		assertEquals("已申请该职位", text(job, R.id.job_is_apply1));
		job.findViewById(R.id.job_is_apply1_layout).performClick();
		assertEquals("您已经申请了该职位", Harness.toast());
		JSONArray applies = Harness.table("job_applies");
		// Exactly one job_applies row, for uid 2 and job 3, shows that the second press stored
		// nothing.
		assertEquals(1, applies.length());
		assertEquals("2", applies.getJSONObject(0).getString("uid"));
		assertEquals("3", applies.getJSONObject(0).getString("job_id"));

		// A new detail screen built from the same intent reads the applied state back from the
		// server into the apply text.
		QzJobDesActivity again = Robolectric.buildActivity(QzJobDesActivity.class, job.getIntent()).setup().get();
		Harness.waitFor("applied shown on reopening", () -> "已申请该职位".equals(text(again, R.id.job_is_apply2)));
	}

	@Test
	public void searchTakesTheHomeCityAndThePickedFunction() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.qz_search_bar_layout).performClick();
		QzZhiweiActivity search = Harness.next(main, QzZhiweiActivity.class);
		// The search form starts with the logged-in user's home city as its location.
		assertEquals("宁波", text(search, R.id.qz_zhiwei_local));

		search.findViewById(R.id.qz_zhiwei_zhineng_layout).performClick();
		// Function and industry are picked on separate screens started for a result; each pick
		// appears in the form only after giveResult passes it back.
		QzZhinengActivity function = forResult(search, QzZhinengActivity.class);
		tapRow(function, R.id.local_list1, R.id.area_list_item, "计算机/互联网");
		giveResult(search, function);
		assertEquals("计算机/互联网", text(search, R.id.qz_zhiwei_zhineng));

		search.findViewById(R.id.qz_zhiwei_hangye_layout).performClick();
		QzHangyeActivity trade = forResult(search, QzHangyeActivity.class);
		tapRow(trade, R.id.local_list1, R.id.area_list_item, "互联网/电子商务");
		giveResult(search, trade);
		assertEquals("互联网/电子商务", text(search, R.id.qz_zhiwei_hangye));

		search.findViewById(R.id.qz_zhiwei_sousou).performClick();
		// The results screen takes the picked function as its title.
		QzShiXiActivity found = Harness.next(search, QzShiXiActivity.class);
		assertEquals("计算机/互联网", text(found, R.id.qiuzhi_shixi_title));
		ListView rows = (ListView) found.findViewById(R.id.shixi_list);
		Harness.waitFor("Ningbo computer jobs", () -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).populateItems();
		// The rows keep the order the server returns.
		assertEquals("Java开发工程师", ((TextView) rows.getChildAt(0).findViewById(R.id.job_list_item)).getText().toString());
		assertEquals("Android开发实习生", ((TextView) rows.getChildAt(1).findViewById(R.id.job_list_item)).getText().toString());
	}

	@Test
	public void searchWithOnlyAnIndustryPickedListsThatIndustrysJobs() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.qz_search_bar_layout).performClick();
		QzZhiweiActivity search = Harness.next(main, QzZhiweiActivity.class);
		search.findViewById(R.id.qz_zhiwei_hangye_layout).performClick();
		QzHangyeActivity trade = forResult(search, QzHangyeActivity.class);
		tapRow(trade, R.id.local_list1, R.id.area_list_item, "零售/批发");
		giveResult(search, trade);

		search.findViewById(R.id.qz_zhiwei_sousou).performClick();
		QzShiXiActivity found = Harness.next(search, QzShiXiActivity.class);
		ListView rows = (ListView) found.findViewById(R.id.shixi_list);
		// Waits for any row, then asserts exactly one, so an extra row from another industry fails
		// the test.
		Harness.waitFor("Ningbo jobs", () -> rows.getAdapter().getCount() > 0);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).populateItems();
		assertEquals("门店兼职店员", ((TextView) rows.getChildAt(0).findViewById(R.id.job_list_item)).getText().toString());
	}

	@Test
	public void areaPickerGoesThroughProvinceToCityAndReturnsMunicipalitiesAtOnce() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.qz_location_layout).performClick();
		QzLocaltionActivity provinces = forResult(main, QzLocaltionActivity.class);
		tapRow(provinces, R.id.local_list1, R.id.area_list_item, "浙江省");
		// Picking a province starts the city screen for a result from the province screen, so the
		// pick travels back in two steps.
		QzLocaltion2Activity cities = forResult(provinces, QzLocaltion2Activity.class);
		assertEquals("浙江省", text(cities, R.id.area_title));
		tapRow(cities, R.id.local_list1, R.id.area_list_item, "杭州市");
		// The province screen has to receive the city before it finishes, otherwise giveResult to
		// the main screen fails on its isFinishing check, so this order cannot be swapped.
		giveResult(provinces, cities);
		giveResult(main, provinces);
		assertEquals("杭州市", text(main, R.id.qz_location_name));

		main.findViewById(R.id.qz_search_bar_layout).performClick();
		QzZhiweiActivity search = Harness.next(main, QzZhiweiActivity.class);
		// A search with no function or industry picked lists the jobs of the city just chosen.
		search.findViewById(R.id.qz_zhiwei_sousou).performClick();
		QzShiXiActivity found = Harness.next(search, QzShiXiActivity.class);
		Harness.waitFor("Hangzhou jobs", () -> ((ListView) found.findViewById(R.id.shixi_list)).getAdapter().getCount() == 2);

		main.findViewById(R.id.qz_location_layout).performClick();
		provinces = forResult(main, QzLocaltionActivity.class);
		tapRow(provinces, R.id.local_list1, R.id.area_list_item, "北京市");
		// A municipality returns at once from the province screen, without a city screen, with
		// result code 17 and its area_id in the result.
		assertEquals(17, shadowOf(provinces).getResultCode());
		assertEquals("110000", shadowOf(provinces).getResultIntent().getStringExtra("area_id"));
		giveResult(main, provinces);
		assertEquals("北京市", text(main, R.id.qz_location_name));
	}

	@Test
	public void startUpNewsShowsThreeSectionsASectionListAndAnItem() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.chuangye_layout).performClick();
		QzChuangYeActivity news = Harness.next(main, QzChuangYeActivity.class);
		// The three sections fill asynchronously, so all three titles must be non-empty before any
		// is compared.
		Harness.waitFor("the three sections", () -> text(news, R.id.chuangye_gushi_title).length() > 0
				&& text(news, R.id.chuangye_news_title).length() > 0 && text(news, R.id.chuangye_zixun_title).length() > 0);
		assertEquals("大学生创业担保贷款政策解读", text(news, R.id.chuangye_zixun_title));
		assertEquals("第十届校园创业大赛启动报名", text(news, R.id.chuangye_news_title));
		assertEquals("从宿舍到写字楼：一家校园外卖平台的三年", text(news, R.id.chuangye_gushi_title));
		// trim drops the whitespace around the story summary before it is compared.
		assertEquals("三名同学从宿舍起步，如今平台覆盖十所高校。", text(news, R.id.chuangye_gushi).trim());

		news.findViewById(R.id.chuangye_news_layout).performClick();
		ChuangYeItemActivity section = Harness.next(news, ChuangYeItemActivity.class);
		tapRow(section, R.id.chuangye_listview, R.id.chuangye_item_title, "校友企业来校招募创业合伙人");
		// The section list holds two items and is read after the tap has found its row.
		assertEquals(2, ((ListView) section.findViewById(R.id.chuangye_listview)).getAdapter().getCount());
		ChuangYeDetailActivity item = Harness.next(section, ChuangYeDetailActivity.class);
		assertEquals("新闻详情", text(item, R.id.title_text_s));
		assertEquals("校友企业来校招募创业合伙人", text(item, R.id.blogdeatil_title));
		assertEquals("发布时间：2024年04月23日", text(item, R.id.blogdeatil_time));
		assertEquals("浏览量：94", text(item, R.id.blogdeatil_count));
	}

	@Test
	public void startUpNewsSectionClosesItsLoadingDialogWhenTheServerIsOutOfReach() throws Exception {
		Intent news = new Intent().putExtra("type", 107);
		// Closing the try-with-resources block makes the server reachable again, so only requests
		// made inside it fail.
		try (AutoCloseable off = Harness.unreachable()) {
			Robolectric.buildActivity(ChuangYeItemActivity.class, news).setup();
			// Unlike waitLoaded there is no null check: the screen must have shown a loading
			// dialog, and the wait ends once it is hidden.
			Harness.waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	private static JSONObject resume(String uid) throws Exception {
		// Scans the résumés table, a JSON array of row objects, and returns the first row with
		// this uid.
		JSONArray all = Harness.table("resumes");
		for (int i = 0; i < all.length(); i++) {
			if (uid.equals(all.getJSONObject(i).getString("uid"))) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no résumé of " + uid);
	}

	private static QzJianLiActivity resumeHub() throws Exception {
		MainActivity main = jobsTab("13800000001", "qing2024");
		main.findViewById(R.id.makejianli_layout).performClick();
		QzJianLiActivity hub = Harness.next(main, QzJianLiActivity.class);
		// The expected name comes from the users table for uid 1 rather than a fixed string; if
		// several rows match, the last one wins.
		JSONArray users = Harness.table("users");
		String uname = null;
		for (int i = 0; i < users.length(); i++) {
			if ("1".equals(users.getJSONObject(i).getString("uid"))) {
				uname = users.getJSONObject(i).getString("uname");
			}
		}
		// Copied into a local that does not change so the lambda can capture it; if no user 1
		// exists, expected is null and the wait throws NullPointerException.
		String expected = uname;
		Harness.waitFor("the user's name", () -> expected.equals(text(hub, R.id.qiuzhi_jianli_name)));
		return hub;
	}

	@Test
	public void resumeScreenClosesItsDialogWhenTheProfileRequestFails() throws Exception {
		MainActivity main = jobsTab("13800000001", "qing2024");
		// The server is out of reach before the click, so the request the résumé screen sends on
		// opening fails.
		try (AutoCloseable off = Harness.unreachable()) {
			main.findViewById(R.id.makejianli_layout).performClick();
			Harness.next(main, QzJianLiActivity.class);
			Harness.waitFor("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void resumeSectionClosesItsDialogOnAFailedLoadAndSaveAndStaysOpen() throws Exception {
		// The hub is loaded while the server answers; only the section's load and save run with it
		// out of reach.
		QzJianLiActivity hub = resumeHub();
		try (AutoCloseable off = Harness.unreachable()) {
			hub.findViewById(R.id.qiuzhi_jianli_techang).performClick();
			QzMyintorActivity section = Harness.next(hub, QzMyintorActivity.class);
			Harness.waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
			((EditText) section.findViewById(R.id.qiuzhi_intor_editText)).setText("篮球 二级运动员");
			section.findViewById(R.id.qiuzhi_intor_save).performClick();
			// A failed save shows its toast, after which the dialog must be hidden and the section
			// still open.
			Harness.waitForToast("保存失败");
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			assertTrue(!section.isFinishing());
		}
	}

	@Test
	public void industryPickerClosesItsDialogWhenTheServerIsOutOfReach() throws Exception {
		MainActivity main = jobsTab("13800000002", "ming2024");
		main.findViewById(R.id.qz_search_bar_layout).performClick();
		QzZhiweiActivity search = Harness.next(main, QzZhiweiActivity.class);
		try (AutoCloseable off = Harness.unreachable()) {
			search.findViewById(R.id.qz_zhiwei_hangye_layout).performClick();
			// The picker is built inside the block, so its industry request is the one that fails.
			forResult(search, QzHangyeActivity.class);
			Harness.waitFor("the industry dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void resumeBasicInfoLoadsSavesAndReloads() throws Exception {
		QzJianLiActivity hub = resumeHub();
		hub.findViewById(R.id.qiuzhi_jianli_info).performClick();
		// The basic-info screen is started for a result; its intent is kept so the same screen can
		// be rebuilt later to read the saved values back.
		Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
		QzMyInfoActivity info = Robolectric.buildActivity(QzMyInfoActivity.class, open).setup().get();
		Harness.waitFor("the résumé", () -> "张小青".equals(text(info, R.id.qz_myinfo_name)));
		assertEquals("21", text(info, R.id.qz_myinfo_age));
		assertEquals("1年以下", text(info, R.id.qz_myinfo_jingyan_text));
		assertEquals("宁波市", text(info, R.id.qz_myinfo_qiwang_local_text));
		assertEquals("互联网/电子商务", text(info, R.id.qz_myinfo_qiwang_job_text));

		((EditText) info.findViewById(R.id.qz_myinfo_name)).setText(" ");
		info.findViewById(R.id.qiuzhi_myinfo_save).performClick();
		// A name of a single space counts as empty, and the refusal toast is read at once, without
		// waiting.
		assertEquals("姓名不能为空", Harness.toast());

		((EditText) info.findViewById(R.id.qz_myinfo_name)).setText("张青青");
		((EditText) info.findViewById(R.id.qz_myinfo_age)).setText("22");
		info.findViewById(R.id.qz_myinfo_qiwang_job).performClick();
		QzHangyeActivity trade = forResult(info, QzHangyeActivity.class);
		tapRow(trade, R.id.local_list1, R.id.area_list_item, "教育/培训");
		giveResult(info, trade);
		// The save sends the edited name, the age and the picked industry; in the stored row the
		// age text lands in birthdate and the industry in trade as 2.
		info.findViewById(R.id.qiuzhi_myinfo_save).performClick();
		Harness.waitForToast("保存成功");
		assertTrue(info.isFinishing());
		JSONObject saved = resume("1");
		assertEquals("张青青", saved.getString("fullname"));
		assertEquals("22", saved.getString("birthdate"));
		assertEquals("2", saved.getString("trade"));
		assertEquals("2", saved.getString("sex"));

		// A screen rebuilt from the kept intent loads the saved values from the server.
		QzMyInfoActivity reopened = Robolectric.buildActivity(QzMyInfoActivity.class, open).setup().get();
		Harness.waitFor("the saved résumé", () -> "张青青".equals(text(reopened, R.id.qz_myinfo_name)));
		assertEquals("22", text(reopened, R.id.qz_myinfo_age));
		assertEquals("教育/培训", text(reopened, R.id.qz_myinfo_qiwang_job_text));
	}

	@Test
	public void resumeTextSectionSavesAndReadsBack() throws Exception {
		QzJianLiActivity hub = resumeHub();
		hub.findViewById(R.id.qiuzhi_jianli_jingyan).performClick();
		QzMyintorActivity section = Harness.next(hub, QzMyintorActivity.class);
		assertEquals("工作经验", text(section, R.id.qiuzhi_intor_title));
		// Waits for the section to finish loading, so the save below meets the loaded, empty
		// field.
		waitLoaded();
		section.findViewById(R.id.qiuzhi_intor_save).performClick();
		assertEquals("输入能容不能为空", Harness.toast());

		// The text holds '&' and '%', which the save and the stored workExperience must keep
		// unchanged.
		String written = "2024暑期 宁波甬信科技 测试&开发实习 100%到岗";
		((EditText) section.findViewById(R.id.qiuzhi_intor_editText)).setText(written);
		section.findViewById(R.id.qiuzhi_intor_save).performClick();
		Harness.waitForToast("保存成功");
		assertTrue(section.isFinishing());
		assertEquals(written, resume("1").getString("workExperience"));

		// Reopening the section loads the saved text back into the editor.
		hub.findViewById(R.id.qiuzhi_jianli_jingyan).performClick();
		QzMyintorActivity again = Harness.next(hub, QzMyintorActivity.class);
		Harness.waitFor("the saved text", () -> written.equals(text(again, R.id.qiuzhi_intor_editText)));
	}
}
