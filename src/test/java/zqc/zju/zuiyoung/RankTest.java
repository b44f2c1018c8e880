/*
 * Checks the ranking boards among the user and those the user follows. boards logs in, opens the
 * rankings from the left menu and waits until all six boards hold ten rows. at then renders single
 * rows through each board's adapter to read a name and value. One board's more button opens a
 * paged screen whose footer loads each further page.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.Harness;
import zqc.zju.Homepage_activity;
import zqc.zju.MainActivity;

/**
 * Rankings among the user and those the user follows: the six boards, and one board page by page.
 */
@RunWith(RobolectricTestRunner.class)
public class RankTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The boards as the main screen's left menu opens them, all filled. */
	private static PerRankListActivity boards() throws Exception {
		Harness.login("13800001810", "tian2024");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_rank).performClick();
		PerRankListActivity boards = Harness.next(main, PerRankListActivity.class);
		// Each board gets its own wait, and each lambda captures that iteration's list, so a slow
		// board cannot be skipped.
		for (int board : new int[] { R.id.fans_rank_list, R.id.jingyan_rank_list, R.id.caifu_rank_list, R.id.xunzhang_rank_list,
				R.id.lianxu_rank_list, R.id.leiji_rank_list }) {
			ListView list = (ListView) boards.findViewById(board);
			Harness.waitFor("a filled board", () -> list.getAdapter().getCount() == 10);
		}
		return boards;
	}

	/** The name and value the board shows at the position. */
	private static String at(PerRankListActivity boards, int board, int position) {
		ListView list = (ListView) boards.findViewById(board);
		// getView with a null convertView builds a new row for any position, without needing the
		// list laid out.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.rank_user_name) + " " + text(row, R.id.rank_user_levle);
	}

	@Test
	public void theSixBoardsRankFromWhatIsStored() throws Exception {
		PerRankListActivity boards = boards();
		assertEquals("范语嫣 4", at(boards, R.id.fans_rank_list, 0));
		assertEquals("石磊落 2", at(boards, R.id.fans_rank_list, 1));
		assertEquals("邱子墨 900", at(boards, R.id.jingyan_rank_list, 0));
		assertEquals("雷欣悦 340", at(boards, R.id.caifu_rank_list, 0));
		assertEquals("石磊落 3", at(boards, R.id.xunzhang_rank_list, 0));
		assertEquals("严浩宇 2", at(boards, R.id.xunzhang_rank_list, 1));
		assertEquals("范语嫣 5", at(boards, R.id.lianxu_rank_list, 0));
		assertEquals("贺婉清 3", at(boards, R.id.lianxu_rank_list, 1));
		assertEquals("龚雅琴 1", at(boards, R.id.lianxu_rank_list, 2));
		assertEquals("龚雅琴 6", at(boards, R.id.leiji_rank_list, 0));
		ListView fans = (ListView) boards.findViewById(R.id.fans_rank_list);
		// The top positions show no rank text, while position 3 shows 4.
		assertEquals("", text(fans.getAdapter().getView(0, null, fans), R.id.rank_num_text));
		assertEquals("4", text(fans.getAdapter().getView(3, null, fans), R.id.rank_num_text));

		shadowOf(fans).populateItems();
		fans.performItemClick(fans.getChildAt(0), 0, 0);
		assertEquals("1812", Harness.started(boards, Homepage_activity.class).getStringExtra("uid"));
	}

	@Test
	public void theWealthBoardsMoreOpensItPageByPage() throws Exception {
		PerRankListActivity boards = boards();
		boards.findViewById(R.id.caifu_more_bt).performClick();
		Intent more = Harness.started(boards, PerRankDesActivity.class);
		// The wealth board's more button passes tag 3 to the paged screen, which then titles
		// itself for that board.
		assertEquals(3, more.getIntExtra("tag", 0));
		PerRankDesActivity board = Robolectric.buildActivity(PerRankDesActivity.class, more).setup().get();
		assertEquals("好友财富排行榜", text(board.getWindow().getDecorView(), R.id.per_rank_des_title));
		ListView list = ((zqc.zju.newview.PullDownView) board.findViewById(R.id.rank_des_list)).getListView();
		// The adapter wraps the footer, so ten rows count as 11, and after the second page 13 rows
		// count as 14.
		Harness.waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 1);
		assertEquals("雷欣悦", text(list.getAdapter().getView(0, null, list), R.id.rank_user_name));

		// The footer's clickable view is the parent of its text view; clicking it loads the next
		// page.
		View footer = (View) board.findViewById(R.id.pulldown_footer_text).getParent();
		footer.performClick();
		Harness.waitFor("the second page", () -> list.getAdapter().getCount() == 13 + 1);
		assertEquals("骆天一", text(list.getAdapter().getView(12, null, list), R.id.rank_user_name));
		footer.performClick();
		Harness.waitForToast("没有更多内容了");
		assertEquals(13 + 1, list.getAdapter().getCount());
	}
}
