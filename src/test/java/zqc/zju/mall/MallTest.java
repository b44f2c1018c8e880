/*
 * Drives the shop screens under Robolectric. Each test logs in a user from the harness data,
 * clicks views by id and waits on asynchronous loads with Harness.waitFor. It then checks both
 * what the screens show and what Harness.rows reads back from the server tables. Robolectric
 * neither lays out list items nor launches started activities on its own, so the helpers do both.
 * rows waits for an adapter and populates ListView children, and tap clicks a row by its text.
 * option finds spec buttons by ids built from a name, while forResult and giveResult carry a
 * screen started for a result and hand its result back by hand.
 */
package zqc.zju.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import zqc.zju.Harness;
import zqc.zju.MainActivity;
import zqc.zju.util.AppData;
import zqc.zju.util.GetRealURL;
import zqc.zju.util.PostUtil;
import zqc.zju.util.base64;
import zqc.zju.zuiyoung.CertifiedInfo;
import zqc.zju.zuiyoung.R;

/** The shop: home, flash sale, search, goods, cart, addresses, orders, my shop info, leaving. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	@Before
	public void startServer() throws Exception {
		// Every test talks to the harness, so it starts before any screen is built.
		Harness.start();
	}

	/** Logs in and opens the shop from the main screen's left menu. */
	private static MallFragmentActivity openMall(String name, String password) throws Exception {
		// Logging in comes first, so the main screen is built with that user.
		Harness.login(name, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The shop entry sits in the left menu, so the menu is opened before the click.
		main.showLeft();
		main.findViewById(R.id.actity_mall).performClick();
		return Harness.next(main, MallFragmentActivity.class);
	}

	/** Waits until a list or grid shows at least n rows, and lays them out. */
	private static AbsListView rows(Activity a, int id, int n) throws Exception {
		// The view is looked up again on each poll, because a tab's views may not exist yet; the
		// null checks keep the poll from throwing until they do. With n = 4, the wait ends once
		// the adapter reports at least four items.
		Harness.waitFor("rows of " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null
				&& ((AbsListView) a.findViewById(id)).getAdapter() != null && ((AbsListView) a.findViewById(id)).getAdapter().getCount() >= n);
		AbsListView list = (AbsListView) a.findViewById(id);
		// Only a ListView is populated through its shadow. For grids, the wait below relies on
		// ordinary layout.
		if (list instanceof ListView) {
			shadowOf((ListView) list).populateItems();
		}
		// An adapter count alone does not create child views, and callers read rows with
		// getChildAt.
		Harness.waitFor("laid out rows", () -> list.getChildCount() >= n);
		return list;
	}

	/** The rows of a server table whose key holds the value. */
	@Test
	public void homeShowsBannersGoodsAndStoresAndOpensDetailAndCategories() throws Exception {
		MallFragmentActivity mall = openMall("13800000082", "kun2024");
		// The shop opens on the flash-sale tab, so the home tab is chosen before its grids are
		// read.
		mall.findViewById(R.id.mall_main_button).performClick();
		AbsListView hot = rows(mall, R.id.grid_mall_rexiao, 4);
		assertEquals("青春手机X1", text(hot.getChildAt(0), R.id.mall_goods_name));
		assertEquals("￥1299.00", text(hot.getChildAt(0), R.id.mall_goods_price));
		AbsListView recommended = rows(mall, R.id.grid_mall_tuijian, 3);
		assertEquals(3, recommended.getAdapter().getCount());
		AbsListView stores = rows(mall, R.id.grid_mall_remen, 2);
		assertEquals("青春数码专营店", text(stores.getChildAt(0), R.id.mall_store_name));
		Harness.waitFor("banners", () -> ((android.support.v4.view.ViewPager) mall.findViewById(R.id.advertiPages)).getAdapter() != null);
		assertEquals(3, ((android.support.v4.view.ViewPager) mall.findViewById(R.id.advertiPages)).getAdapter().getCount());

		// The tap goes to the icon inside the second hot row, not to the row itself.
		hot.getChildAt(1).findViewById(R.id.mall_goods_icon).performClick();
		MallGoodsDetailActivity detail = Harness.next(mall, MallGoodsDetailActivity.class);
		assertEquals("1", detail.getIntent().getStringExtra("goods_id"));
		Harness.waitFor("the goods", () -> "纯棉短袖T恤".equals(text(detail, R.id.mall_goods_des_name)));

		// The eighth cell of the category grid, index 7, is the entry that leads to the category
		// screen.
		AbsListView classes = rows(mall, R.id.grid_mall_class, 8);
		assertEquals("更多", text(classes.getChildAt(7), R.id.mall_class_name));
		classes.getChildAt(7).findViewById(R.id.mall_class_icon).performClick();
		Harness.next(mall, MallSortClassActivity.class);
	}

	@Test
	public void flashSaleShowsTiersAndSendsUncertifiedUsersToCertification() throws Exception {
		MallFragmentActivity mall = openMall("13800000082", "kun2024");
		// These seven grids make up the opening tab, and names[i] is the first goods expected in
		// tiers[i]. Some ids are the same as the home tab's.
		int[] tiers = { R.id.grid_mall_zero, R.id.grid_mall_rexiao, R.id.grid_mall_remen, R.id.grid_mall_tuijian,
				R.id.grid_mall_ershi, R.id.grid_mall_wushi, R.id.grid_mall_baiyuan };
		String[] names = { "校园帆布包", "手机数据线", "蓝牙耳机", "护眼台灯", "运动水杯", "双肩背包", "机械键盘" };
		for (int i = 0; i < tiers.length; i++) {
			// Each grid is awaited with rows before its first row is read, because the tiers fill
			// in separately.
			assertEquals(names[i], text(rows(mall, tiers[i], 1).getChildAt(0), R.id.mall_goods_name));
		}
		// The zero-price row shows its sale price, its market price and its coin bonus. The
		// currency signs differ between the two price views, and the assertions compare exact
		// strings.
		View bag = ((AbsListView) mall.findViewById(R.id.grid_mall_zero)).getChildAt(0);
		assertEquals("￥0.00", text(bag, R.id.mall_goods_price));
		assertEquals("¥49.00", text(bag, R.id.tv_market_price));
		assertEquals("+100Y币", text(bag, R.id.tv_market_num));
		assertEquals("更多", text(rows(mall, R.id.grid_mall_class, 8).getChildAt(7), R.id.mall_class_name));

		// User 82 is not certified, so the tap brings up a prompt instead of the detail. Its
		// positive button opens certification with the extra "from" set.
		bag.findViewById(R.id.mall_goods_icon).performClick();
		// The dialog appears only after the tap's check, so the test polls for it. String.valueOf
		// is used because the message is a CharSequence.
		Harness.waitFor("the certification prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您需要完善资料后才可参加抢购哦!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("shetuan", Harness.next(mall, CertifiedInfo.class).getIntent().getStringExtra("from"));
	}

	@Test
	public void certifiedUserReachesFlashSaleDetailAndItsOptions() throws Exception {
		// User 81 is certified, so the same kind of tap on the opening tab goes straight to the
		// flash-sale detail.
		MallFragmentActivity mall = openMall("13800000081", "yue2024");
		rows(mall, R.id.grid_mall_rexiao, 1).getChildAt(0).findViewById(R.id.mall_goods_icon).performClick();
		MallQGoodsDetailActivity detail = Harness.next(mall, MallQGoodsDetailActivity.class);
		Harness.waitFor("the flash-sale goods", () -> "手机数据线".equals(text(detail, R.id.mall_goods_des_name)));
		assertEquals("¥1.00", text(detail, R.id.goods_prices_text));
		assertEquals("+20Y币", text(detail, R.id.goods_prices_y));
		assertEquals("库存:30", text(detail, R.id.goods_stock_text));
		assertEquals("浙江省 杭州市", text(detail, R.id.goods_location_text));
		// The detail's cart button opens the options screen, which repeats the stock.
		detail.findViewById(R.id.add_shoppingcart).performClick();
		MallGoodsChooseActivity choose = Harness.next(detail, MallGoodsChooseActivity.class);
		assertEquals("库存量 30", text(choose, R.id.goods_stock));
	}

	/** A failed check on the flash-sale detail leads to certification, not to the same screen again. */
	@Test
	public void flashSaleDetailSendsUncertifiedBuyerToCertification() throws Exception {
		Harness.login("13800000082", "kun2024");
		// The detail is built directly from a goods_id extra, without passing through the shop
		// home.
		MallQGoodsDetailActivity detail = Robolectric.buildActivity(MallQGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "8")).setup().get();
		Harness.waitFor("the flash-sale goods", () -> "手机数据线".equals(text(detail, R.id.mall_goods_des_name)));
		detail.findViewById(R.id.immediately_buy).performClick();
		assertEquals("shetuan", Harness.next(detail, CertifiedInfo.class).getIntent().getStringExtra("from"));
	}

	@Test
	public void flashSaleDetailHidesBuyingWhenSoldOutOrNotStarted() throws Exception {
		Harness.login("13800000082", "kun2024");
		// In the harness data, goods 9 has sold out and goods 10 has not started yet.
		MallQGoodsDetailActivity soldOut = Robolectric.buildActivity(MallQGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "9")).setup().get();
		// Sold out replaces the start-time text and hides both buying buttons.
		Harness.waitFor("sold out", () -> "您下手晚了，抢购已经结束！".equals(text(soldOut, R.id.bt_start_time)));
		assertEquals(View.GONE, soldOut.findViewById(R.id.add_shoppingcart).getVisibility());
		assertEquals(View.GONE, soldOut.findViewById(R.id.immediately_buy).getVisibility());

		// Before the start, the start time is shown and only the buy-now button is hidden.
		MallQGoodsDetailActivity later = Robolectric.buildActivity(MallQGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "10")).setup().get();
		Harness.waitFor("not started", () -> text(later, R.id.bt_start_time).startsWith("开抢时间:"));
		assertEquals(View.VISIBLE, later.findViewById(R.id.goods_start_time_layout).getVisibility());
		assertEquals(View.GONE, later.findViewById(R.id.immediately_buy).getVisibility());
	}

	/** Taps the row of a list whose text view shows the text, the way a finger would. */
	private static void tap(AbsListView list, int textId, String text) {
		// Only rows already laid out are searched, so callers get the list from rows first.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text.equals(text(row, textId))) {
				// performClick returns false when the row has no listener of its own. The click
				// then goes through the list with position i and id i, which match the adapter
				// only while the first visible row is row 0.
				if (!row.performClick()) {
					list.performItemClick(row, i, i);
				}
				return;
			}
		}
		// Failing with the text names the row the screen lacked.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void searchByKeywordKeepsHistoryAndByCategoryOnThreeLevels() throws Exception {
		MallFragmentActivity mall = openMall("13800000082", "kun2024");
		// A home grid is awaited so the search bar has been inflated before it is clicked.
		mall.findViewById(R.id.mall_main_button).performClick();
		Harness.waitFor("the home tab", () -> mall.findViewById(R.id.grid_mall_remen) != null);
		mall.findViewById(R.id.searchbar).performClick();
		MallSearchActivity search = Harness.next(mall, MallSearchActivity.class);
		// An empty keyword only shows a prompt, and the search screen stays open.
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索的关键之", Harness.toast());
		((EditText) search.findViewById(R.id.search_edit)).setText("t恤");
		search.findViewById(R.id.search_button).performClick();
		// The search screen finishes itself when it opens the results, so going back skips it.
		assertTrue(search.isFinishing());
		MallSearchListActivity found = Harness.next(search, MallSearchListActivity.class);
		AbsListView goods = rows(found, R.id.search_goods_list, 1);
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("纯棉短袖T恤", text(goods.getChildAt(0), R.id.mall_list_name));
		assertEquals("浙江省 宁波市", text(goods.getChildAt(0), R.id.mall_list_address));
		// The result row is clicked through the list, at position 0 with id 0.
		goods.performItemClick(goods.getChildAt(0), 0, 0);
		assertEquals("1", Harness.next(found, MallGoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));

		// Opening search again from the results shows the last keyword both in the field and as
		// the first history row.
		found.findViewById(R.id.searchbar).performClick();
		MallSearchActivity again = Harness.next(found, MallSearchActivity.class);
		assertEquals("t恤", ((EditText) again.findViewById(R.id.search_edit)).getText().toString());
		assertEquals("t恤", text(rows(again, R.id.history_list, 1).getChildAt(0), R.id.keyword_history_name));

		// The category screen is built directly and has three lists: top level, second level and
		// third level.
		MallSortClassActivity sort = Robolectric.buildActivity(MallSortClassActivity.class).setup().get();
		AbsListView top = rows(sort, R.id.sort_name_list, 3);
		// The top list is searched only after it has at least three rows, and the second list
		// fills only after a top entry is tapped.
		tap(top, R.id.keyword_history_name, "数码");
		AbsListView second = rows(sort, R.id.sort_content_list, 2);
		tap(second, R.id.keyword_history_name, "手机通讯");
		AbsListView third = rows(sort, R.id.sort_child1_list, 2);
		assertEquals("手机配件", text(third.getChildAt(1), R.id.keyword_history_name));
		// Tapping a third-level entry opens results with that entry's name in the search field.
		tap(third, R.id.keyword_history_name, "手机");
		MallSearchListBySortActivity phones = Harness.next(sort, MallSearchListBySortActivity.class);
		assertEquals("手机", text(phones, R.id.search_list_edit));
		assertEquals("青春手机X1", text(rows(phones, R.id.search_goods_list, 1).getChildAt(0), R.id.mall_list_name));

		tap(top, R.id.keyword_history_name, "服饰");
		tap(rows(sort, R.id.sort_content_list, 2), R.id.keyword_history_name, "女装");
		MallSearchListBySortActivity dresses = Harness.next(sort, MallSearchListBySortActivity.class);
		assertEquals("22", dresses.getIntent().getStringExtra("cate_id"));
		assertEquals("碎花连衣裙", text(rows(dresses, R.id.search_goods_list, 1).getChildAt(0), R.id.mall_list_name));
		tap(top, R.id.keyword_history_name, "图书");
		MallSearchListBySortActivity books = Harness.next(sort, MallSearchListBySortActivity.class);
		assertEquals("大学物理教程", text(rows(books, R.id.search_goods_list, 1).getChildAt(0), R.id.mall_list_name));
	}

	@Test
	public void goodsDetailShowsPicturesDescriptionAndItsStore() throws Exception {
		// This user has no flash-sale restriction on ordinary goods, so the detail opens from its
		// goods_id alone.
		Harness.login("13800000082", "kun2024");
		MallGoodsDetailActivity detail = Robolectric.buildActivity(MallGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "1")).setup().get();
		Harness.waitFor("the goods", () -> "纯棉短袖T恤".equals(text(detail, R.id.mall_goods_des_name)));
		assertEquals("¥59.00", text(detail, R.id.goods_prices));
		assertEquals("选择 尺码 颜色", text(detail, R.id.spec_name_text));
		assertEquals("校园服饰馆", text(detail, R.id.store_name));
		assertEquals("商品评价 (12)", text(detail, R.id.goods_comments));
		assertEquals(2, ((android.support.v4.view.ViewPager) detail.findViewById(R.id.guidePages)).getAdapter().getCount());

		// Tapping the detail row opens the picture screen. It shows the trimmed description, hides
		// the second text view and lists two pictures.
		detail.findViewById(R.id.goods_detail_layout).performClick();
		MallGoodsPictruesActivity pictures = Harness.next(detail, MallGoodsPictruesActivity.class);
		assertEquals("纯棉短袖T恤，正品保证，七天无理由退换。", text(pictures, R.id.goods_detail_text).trim());
		assertEquals(View.GONE, pictures.findViewById(R.id.goods_detail_text1).getVisibility());
		assertEquals(2, rows(pictures, R.id.goods_pictrue_list, 2).getAdapter().getCount());

		// Entering the store shows the owner, a goods count of 2 and the integral, followed by its
		// goods and newest grids.
		detail.findViewById(R.id.enter_to_store).performClick();
		MallStoreDetailActivity store = Harness.next(detail, MallStoreDetailActivity.class);
		Harness.waitFor("the store", () -> "校园服饰馆".equals(text(store, R.id.titile_text)));
		assertEquals("王掌柜", text(store, R.id.store_name_text));
		assertEquals("2", text(store, R.id.store_goods_count));
		assertEquals("积分:860", text(store, R.id.store_user_integral));
		assertEquals("纯棉短袖T恤", text(rows(store, R.id.gridView_goods, 2).getChildAt(0), R.id.store_goods_name));
		// The first newest item is goods 5, as the intent of the detail it opens confirms.
		AbsListView newest = rows(store, R.id.gridView_goods_new, 2);
		assertEquals("碎花连衣裙", text(newest.getChildAt(0), R.id.store_goods_name));
		newest.performItemClick(newest.getChildAt(0), 0, 0);
		assertEquals("5", Harness.next(store, MallGoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
	}

	/** The size or colour button showing the text. */
	private static View option(Activity a, String prefix, String text) {
		// Button ids are built as prefix plus 1 to 8, for example goods_choose_size3, and looked
		// up through getIdentifier.
		for (int i = 1; i <= 8; i++) {
			View v = a.findViewById(a.getResources().getIdentifier(prefix + i, "id", a.getPackageName()));
			// Unused slots are hidden, so only visible buttons are compared with the text.
			if (v.getVisibility() == View.VISIBLE && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/** A row of a nested list (store rows hold goods lists), laid out afresh. */
	private static View row(Activity a, int listId, int index) {
		// Populating again on each call makes the children reflect the latest adapter data, for
		// example after a count changes. Lists nested inside a row are not populated here.
		ListView list = (ListView) a.findViewById(listId);
		shadowOf(list).populateItems();
		return list.getChildAt(index);
	}

	/**
	 * Returns an empty string while no store row exists, so a wait on the total stays false
	 * instead of throwing.
	 */
	private static String cartTotal(Activity a) {
		View store = row(a, R.id.store_in_list, 0);
		// total_price is read from the first store row.
		return store == null ? "" : text(store, R.id.total_price);
	}

	@Test
	public void chooseSizeAndColourAddToCartAndChangeItInTheCart() throws Exception {
		// User 83 builds a cart from goods 1.
		Harness.login("13800000083", "xue2024");
		MallGoodsDetailActivity detail = Robolectric.buildActivity(MallGoodsDetailActivity.class,
				new Intent().putExtra("goods_id", "1")).setup().get();
		Harness.waitFor("the goods", () -> "纯棉短袖T恤".equals(text(detail, R.id.mall_goods_des_name)));
		detail.findViewById(R.id.add_shoppingcart).performClick();
		MallGoodsChooseActivity choose = Harness.next(detail, MallGoodsChooseActivity.class);
		assertEquals("请选择 尺码颜色", text(choose, R.id.goods_notify));
		// Adding before any option is chosen repeats the on-screen notice as a toast.
		choose.findViewById(R.id.add_shoppingcart).performClick();
		assertEquals("请选择 尺码颜色", Harness.toast());
		// Choosing size L and black sets the price to 65.00 and the stock to 8.
		option(choose, "goods_choose_size", "L").performClick();
		option(choose, "goods_choose_color", "黑色").performClick();
		assertEquals("￥ 65.00", text(choose, R.id.goods_price));
		assertEquals("库存量 8", text(choose, R.id.goods_stock));
		// One tap on num3 makes num2 read 2.
		choose.findViewById(R.id.goods_choose_num3).performClick();
		assertEquals("2", text(choose, R.id.goods_choose_num2));
		choose.findViewById(R.id.add_shoppingcart).performClick();
		Harness.waitForToast("该商品已成功加入购物车");
		assertTrue(choose.isFinishing());
		// The cart row saved for user 83 holds spec 3 and a quantity of 2.
		JSONObject row = Harness.rows("mall_carts", "user_id", "83").get(0);
		assertEquals("3", row.getString("spec_id"));
		assertEquals(2, row.getInt("quantity"));

		MallShoppingCartActivity cart = Harness.next(choose, MallShoppingCartActivity.class);
		// The cart total is 2 × 65.00 = 130.00. After one tap on num1, one item is left and the
		// total becomes 65.00.
		Harness.waitFor("the cart", () -> "合计:￥130.00".equals(cartTotal(cart)));
		View store = row(cart, R.id.store_in_list, 0);
		assertEquals("校园服饰馆", text(store, R.id.store_name));
		assertEquals("共 2 件商品", text(store, R.id.total_num));
		View goods = ((ListView) store.findViewById(R.id.goods_listView)).getChildAt(0);
		assertEquals("纯棉短袖T恤", text(goods, R.id.goods_name));
		goods.findViewById(R.id.goods_choose_num1).performClick();
		Harness.waitFor("one left", () -> "合计:￥65.00".equals(cartTotal(cart)));

		// The first tap on select-all gives 65.00, and the second clears everything, including the
		// store's box.
		cart.findViewById(R.id.all_goods_checked).performClick();
		Harness.waitFor("all checked", () -> "65.00".equals(text(cart, R.id.total_price_text)));
		cart.findViewById(R.id.all_goods_checked).performClick();
		Harness.waitFor("none checked", () -> "0.00".equals(text(cart, R.id.total_price_text))
				&& !((CheckBox) row(cart, R.id.store_in_list, 0).findViewById(R.id.store_checked)).isChecked());
		// With no store ticked, checkout is refused.
		cart.findViewById(R.id.cart_submit).performClick();
		assertEquals("请勾选要结算的店铺", Harness.toast());
		// Ticking the store alone brings back 65.00, and checkout passes its store id in a list.
		row(cart, R.id.store_in_list, 0).findViewById(R.id.store_checked).performClick();
		assertEquals("65.00", text(cart, R.id.total_price_text));
		cart.findViewById(R.id.cart_submit).performClick();
		MallOrderVerifyActivity verify = Harness.next(cart, MallOrderVerifyActivity.class);
		assertEquals("[2]", verify.getIntent().getStringArrayListExtra("store_id").toString());
	}

	/** Creates the activity that `from` started for a result. */
	private static <T extends Activity> T forResult(Activity from, Class<T> expected) throws Exception {
		// A one-element array lets the lambda store what it finds, since a lambda can capture only
		// effectively final locals.
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Each call takes the next queued start, so a second forResult on the same screen sees the
		// start after it.
		Harness.waitFor("a screen started for a result", () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
		// The started class is checked before anything is built from the intent.
		assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
		// The new screen is built from the same intent, so it sees the extras it was started with.
		return Robolectric.buildActivity(expected, started[0].intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void giveResult(Activity from, Activity done) {
		// The finished screen must already have called finish.
		assertTrue(done.isFinishing());
		// Delivers its result code and data to the starter, matched by the original intent.
		// Results go back innermost first, in the reverse of the order the screens were opened.
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The Me tab once it shows the user's mall profile. */
	private static void meTab(MallFragmentActivity mall, String name) throws Exception {
		// The Me tab's views load later, so the wait holds until the profile name matches.
		mall.findViewById(R.id.mall_me_button).performClick();
		Harness.waitFor("my shop info", () -> mall.findViewById(R.id.mall_user_name_text) != null
				&& name.equals(text(mall, R.id.mall_user_name_text)));
	}

	@Test
	public void addAddressThroughTheRegionChainWithItsChecksInOrder() throws Exception {
		// User 84 adds an address. Each missing field is refused with its own toast, in the order
		// area, detail, name and phone.
		MallFragmentActivity mall = openMall("13800000084", "yu2024h");
		meTab(mall, "何宇");
		mall.findViewById(R.id.my_info_modify).performClick();
		MallMyInfoActivity info = Harness.next(mall, MallMyInfoActivity.class);
		assertEquals("何宇", text(info, R.id.mall_user_name));
		info.findViewById(R.id.my_address_layout).performClick();
		MallMyAddressActivity addresses = Harness.next(info, MallMyAddressActivity.class);
		addresses.findViewById(R.id.add_address_bt).performClick();
		// The add screen is started for a result, so it is built through forResult.
		MallChooseAddressActivity add = forResult(addresses, MallChooseAddressActivity.class);

		// With no area chosen, the first refusal is the area.
		add.findViewById(R.id.add_address_bt).performClick();
		assertEquals("请选择所在的地区", Harness.toast());
		add.findViewById(R.id.address_area_layout).performClick();
		// Province, city and district are each started for a result from the screen before.
		MallLocaltionChoose province = forResult(add, MallLocaltionChoose.class);
		tap(rows(province, R.id.local_list1, 4), R.id.area_list_item, "浙江省");
		MallLocaltionCity city = forResult(province, MallLocaltionCity.class);
		tap(rows(city, R.id.local_list1, 2), R.id.area_list_item, "宁波市");
		MallLocaltionRegion district = forResult(city, MallLocaltionRegion.class);
		tap(rows(district, R.id.local_list1, 2), R.id.area_list_item, "鄞州区");
		// The district goes to the city first, then the city to the province, then the province to
		// the add screen, which ends up showing all three names.
		giveResult(city, district);
		giveResult(province, city);
		giveResult(add, province);
		assertEquals("浙江省 宁波市 鄞州区", text(add, R.id.address_area_text));

		// The checks after the area come in order: detail address, then consignee name, then
		// phone.
		add.findViewById(R.id.add_address_bt).performClick();
		assertEquals("请输入详细地址", Harness.toast());
		type(add, R.id.address_desc_text, "钱湖北路18号");
		add.findViewById(R.id.add_address_bt).performClick();
		assertEquals("请输入收货人姓名", Harness.toast());
		type(add, R.id.address_name_text, "何宇");
		add.findViewById(R.id.add_address_bt).performClick();
		assertEquals("请输入收货人联系电话", Harness.toast());
		type(add, R.id.address_phone_text, "13800000084");
		// With the server out of reach, adding fails with a toast and the screen stays open.
		try (AutoCloseable off = Harness.unreachable()) {
			add.findViewById(R.id.add_address_bt).performClick();
			Harness.waitForToast("添加失败");
		}
		// The same click after reach returns succeeds and closes the screen.
		assertTrue(!add.isFinishing());
		add.findViewById(R.id.add_address_bt).performClick();
		Harness.waitForToast("添加成功");
		giveResult(addresses, add);
		// The list row joins the area and the detail with no space between them. The postcode view
		// is hidden because none was given.
		View row = rows(addresses, R.id.my_address_list, 1).getChildAt(0);
		assertEquals("何宇", text(row, R.id.addr_name_text));
		assertEquals("浙江省 宁波市 鄞州区钱湖北路18号", text(row, R.id.addr_desc_text));
		assertEquals(View.GONE, row.findViewById(R.id.addr_youbian_text).getVisibility());
		JSONObject address = Harness.rows("mall_addresses", "user_id", "84").get(0);
		// The saved region_id is the district's id, and the phone is saved as typed.
		assertEquals("330212", address.getString("region_id"));
		assertEquals("13800000084", address.getString("phone_tel"));

		// On a fresh add screen, the title's back arrow finishes it.
		MallChooseAddressActivity another = Robolectric.buildActivity(MallChooseAddressActivity.class).setup().get();
		another.findViewById(R.id.titile_back_imageview).performClick();
		assertTrue(another.isFinishing());
	}

	@Test
	public void cityAndDistrictListsCloseTheirDialogWhenTheServerIsOutOfReach() throws Exception {
		// The same area_id 33 is passed to both the city screen and the district screen.
		Intent zhejiang = new Intent().putExtra("area_id", "33").putExtra("area_name", "浙江省");
		try (AutoCloseable off = Harness.unreachable()) {
			Robolectric.buildActivity(MallLocaltionCity.class, zhejiang).setup();
			// getLatestDialog is the dialog shown last, so this wait watches the city screen's
			// dialog.
			Harness.waitFor("the city dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
			// Once the district screen is built, its dialog becomes the latest one.
			Robolectric.buildActivity(MallLocaltionRegion.class, zhejiang).setup();
			Harness.waitFor("the district dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** Sends one of the mall's calls as the app does, to set up what a test needs. */
	private static String mallCall(int code, String params) {
		// Builds the URL from the code, appends the params, and sends the params as the body too.
		// The tests use it to set up addresses and cart entries before any screen opens.
		return PostUtil.sendPost3(GetRealURL.getRealUrlForMall(AppData.glob, code) + params, params);
	}

	@Test
	public void orderWithShippingPerStoreAndAChosenAddressIsListedAndCounted() throws Exception {
		Harness.login("13800000085", "qing2025");
		// The first two calls send address fields; the second has an empty zipcode. The next two
		// send a spec and a quantity.
		mallCall(20, "&consignee=许晴&region_id=330106&region_name=浙江省 杭州市 西湖区&address=文三路1号&phone_tel=13800000085&zipcode=310000");
		mallCall(20, "&consignee=许明&region_id=330203&region_name=浙江省 宁波市 海曙区&address=中山路2号&phone_tel=13900000085&zipcode=");
		// One item each from two specs puts goods from two stores in the cart.
		mallCall(10, "&spec_id=6&quantity=1");
		mallCall(10, "&spec_id=8&quantity=1");
		MallFragmentActivity mall = openMall("13800000085", "qing2025");
		mall.findViewById(R.id.mall_cart_button).performClick();
		// The wait holds until the second store row exists.
		Harness.waitFor("two stores in the cart", () -> mall.findViewById(R.id.store_in_list) != null
				&& row(mall, R.id.store_in_list, 1) != null);
		// select-all after one store is ticked counts each store once
		row(mall, R.id.store_in_list, 0).findViewById(R.id.store_checked).performClick();
		mall.findViewById(R.id.all_goods_checked).performClick();
		Harness.waitFor("all checked", () -> "218.00".equals(text(mall, R.id.total_price_text)));
		mall.findViewById(R.id.all_goods_checked).performClick();
		Harness.waitFor("none checked", () -> "0.00".equals(text(mall, R.id.total_price_text))
				&& !((CheckBox) row(mall, R.id.store_in_list, 1).findViewById(R.id.store_checked)).isChecked());
		// Ticking each store by hand gives the same 218.00 that select-all gave.
		row(mall, R.id.store_in_list, 0).findViewById(R.id.store_checked).performClick();
		row(mall, R.id.store_in_list, 1).findViewById(R.id.store_checked).performClick();
		assertEquals("218.00", text(mall, R.id.total_price_text));
		mall.findViewById(R.id.cart_submit).performClick();
		MallOrderVerifyActivity verify = Harness.next(mall, MallOrderVerifyActivity.class);
		// The first address saved is the default consignee.
		Harness.waitFor("the order", () -> "许晴".equals(text(verify, R.id.consignee_name)) && row(verify, R.id.order_verify_store_list, 1) != null);
		assertEquals("浙江省 杭州市 西湖区 文三路1号", text(verify, R.id.consignee_address));
		assertEquals("218.00", text(verify, R.id.total_price_text));

		// The shipping dialog's first item for store row 0 costs 10.00, so the total becomes
		// 218.00 + 10.00 = 228.00.
		row(verify, R.id.order_verify_store_list, 0).findViewById(R.id.carrying_method).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		View first = row(verify, R.id.order_verify_store_list, 0);
		assertEquals("快递 3天内送达", text(first, R.id.shipping_methord_name));
		assertEquals("￥10.00", text(first, R.id.shipping_methord_price));
		// Submitting while the second store has no shipping method is refused.
		assertEquals("228.00", text(verify, R.id.total_price_text));
		verify.findViewById(R.id.order_verify_submit).performClick();
		assertEquals("请选择运送方式", Harness.toast());
		// The second store's first option takes the total from 228.00 to 236.00, so it costs 8.00.
		row(verify, R.id.order_verify_store_list, 1).findViewById(R.id.carrying_method).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The message with an & is typed into store row 0 right after this check.
		assertEquals("236.00", text(verify, R.id.total_price_text));
		((EditText) row(verify, R.id.order_verify_store_list, 0).findViewById(R.id.mall_store_liuyan)).setText("周末送货&放门口");

		// The address list is started for a result. Tapping the second consignee and handing the
		// result back replaces the name shown.
		verify.findViewById(R.id.order_verify_modify_add).performClick();
		MallMyAddressActivity addresses = forResult(verify, MallMyAddressActivity.class);
		tap(rows(addresses, R.id.my_address_list, 2), R.id.addr_name_text, "许明");
		giveResult(verify, addresses);
		assertEquals("许明", text(verify, R.id.consignee_name));
		verify.findViewById(R.id.order_verify_submit).performClick();
		Harness.waitForToast("提交订单成功");
		// After submission, the orders screen lists store 1's order first, waiting for payment.
		MallOrdereAllOfMyActivity orders = Harness.next(verify, MallOrdereAllOfMyActivity.class);
		AbsListView list = rows(orders, R.id.order_store_list, 2);
		assertEquals("校园服饰馆", text(list.getChildAt(0), R.id.store_name));
		assertEquals("待付款", text(list.getChildAt(0), R.id.store_status));
		assertEquals("碎花连衣裙\n共 1 件商品 合计:￥137.00", text(list.getChildAt(0), R.id.order_describe));

		// One order is placed per store, and both carry the address chosen last.
		List<JSONObject> placed = Harness.rows("mall_orders", "buyer_id", "85");
		assertEquals(2, placed.size());
		for (JSONObject order : placed) {
			assertEquals("许明", order.getString("consignee"));
			// Only store 1 gets the message typed in row 0, and it comes back with its & intact.
			// The other store's postscript is empty.
			assertEquals("1".equals(order.getString("store_id")) ? "周末送货&放门口" : "", order.getString("postscript"));
		}
		// Placing the orders empties this user's cart.
		assertTrue(Harness.rows("mall_carts", "user_id", "85").isEmpty());
		// On the Me tab, the unpaid count shows 2 and the second count stays hidden.
		meTab(mall, "许晴");
		Harness.waitFor("the order counts", () -> mall.findViewById(R.id.mall_myinfo_count1).getVisibility() == View.VISIBLE);
		assertEquals("2", text(mall, R.id.mall_myinfo_count1));
		assertEquals(View.GONE, mall.findViewById(R.id.mall_myinfo_count2).getVisibility());
		// The first count's layout opens the order list with the same two orders.
		mall.findViewById(R.id.mall_myinfo_layout1).performClick();
		MallOrdereAllOfMyActivity unpaid = Harness.next(mall, MallOrdereAllOfMyActivity.class);
		assertEquals(2, rows(unpaid, R.id.order_store_list, 2).getAdapter().getCount());
	}

	@Test
	public void newAvatarIsUploadedSavedAndShown() throws Exception {
		// User 86 changes the avatar from the shop profile.
		MallFragmentActivity mall = openMall("13800000086", "tao2024");
		meTab(mall, "蒋涛");
		mall.findViewById(R.id.my_info_modify).performClick();
		MallMyInfoActivity info = Harness.next(mall, MallMyInfoActivity.class);
		// The icon asks for the photo source, and the positive button chooses the camera.
		info.findViewById(R.id.mall_user_icon).performClick();
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择照片来源!", String.valueOf(shadowOf(source).getMessage()));
		// The camera is started for a result and must use the image-capture action.
		source.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
		Harness.waitFor("the camera", () -> (camera[0] = shadowOf(info).getNextStartedActivityForResult()) != null);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].intent.getAction());
		// A 160 × 120 bitmap is fed back in the "data" extra, as the camera would return it.
		shadowOf(info).receiveResult(camera[0].intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		Harness.waitForToast("修改成功");
		String portrait = Harness.rows("users", "uid", "86").get(0).getString("portrait");
		// The stored portrait must be an uploaded URL.
		assertTrue(portrait, portrait.startsWith("http://mall.shop.example/data/upload/"));
		ImageView icon = (ImageView) info.findViewById(R.id.mall_user_icon);
		// The wait looks for a width of 320, not the captured 160, so the raw capture cannot
		// satisfy it.
		Harness.waitFor("the new avatar", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 320);
	}

	@Test
	public void twoBacksOrTheShareTabReturnToTheMainScreen() throws Exception {
		MallFragmentActivity mall = openMall("13800000082", "kun2024");
		// The first back only shows the prompt and leaves the shop open.
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", Harness.toast());
		assertTrue(!mall.isFinishing());
		// A second back straight after finishes the shop and opens the main screen.
		mall.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mall.isFinishing());
		Harness.next(mall, MainActivity.class);

		MallFragmentActivity again = openMall("13800000082", "kun2024");
		// The share tab also closes the shop and returns to the main screen.
		again.findViewById(R.id.mall_share_button).performClick();
		Harness.waitFor("the shop to close", again::isFinishing);
		Harness.next(again, MainActivity.class);
	}

	/** The flash-sale tab, where the shop opens, logs in to the mall with the saved name and gets the site's token pair. */
	@Test
	public void mallLogInOnTheOpeningTabGivesTheSiteTokens() throws Exception {
		Harness.login("13800000081", "yue2024");
		// The token from a normal login is kept to compare with the one the shop obtains.
		String token = AppData.glob.getOauth_token();
		// The name and password are saved Base64-encoded under the keys the shop reads. commit
		// writes them synchronously, so they are in place before the activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("zuiyingyonglogin", 0).edit()
				.putString("username", new String(base64.encode("13800000081".getBytes())))
				.putString("password", new String(base64.encode("yue2024".getBytes()))).commit();
		// Both tokens are blanked, so only the shop's own log-in can set them again.
		AppData.glob.setOauth_token("");
		AppData.glob.setOauth_token_secret("");
		// Building the shop opens the flash-sale tab, which performs the log-in.
		Robolectric.buildActivity(MallFragmentActivity.class).setup();
		// The wait ends when the token matches the one kept from the first login.
		Harness.waitFor("the mall log-in", () -> token.equals(AppData.glob.getOauth_token()));
	}
}
