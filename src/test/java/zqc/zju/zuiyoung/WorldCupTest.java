/*
 * Robolectric tests of world-cup betting. They open the team grid from the main screen's left
 * menu, tap a team cell to reach the bet screen, bet in coins, and land on the user's bets. Coin
 * balances are read from the harness's users table before and after each bet, so the tests check
 * what the server actually charged and not only what the screen says.
 */
package zqc.zju.zuiyoung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zqc.zju.Harness.text;

import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zqc.zju.Harness;
import zqc.zju.MainActivity;

/**
 * World-cup betting: the teams, a bet paid in coins, and my bets.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldCupTest {

	@Before
	public void startServer() throws Exception {
		Harness.start();
	}

	/** The teams as the main screen's left menu opens them, all shown. */
	private static WorldCupActivity teams() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showLeft();
		main.findViewById(R.id.actity_worldcup).performClick();
		WorldCupActivity teams = Harness.next(main, WorldCupActivity.class);
		GridView grid = (GridView) teams.findViewById(R.id.gridView_worldcup);
		// Exactly 32 cells must be laid out, because tap() only searches the views that are laid
		// out.
		Harness.waitFor("the teams", () -> grid.getChildCount() == 32);
		return teams;
	}

	/** Taps the team's cell. */
	private static void tap(GridView grid, String team) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (team.equals(text(grid.getChildAt(i), R.id.team_name))) {
				// Position and id are both passed as the index of the laid-out child. A team that
				// is missing fails the test with its name.
				grid.performItemClick(grid.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no team " + team);
	}

	/**
	 * Reads the user's coin balance as stored by the server. It gives null if no row has that uid.
	 */
	private static String score(String uid) throws Exception {
		JSONArray users = Harness.table("users");
		for (int i = 0; i < users.length(); i++) {
			if (uid.equals(users.getJSONObject(i).getString("uid"))) {
				return users.getJSONObject(i).getString("score");
			}
		}
		return null;
	}

	@Test
	public void aBetOnATeamIsPaidInCoinsAndShowsInMyBets() throws Exception {
		Harness.login("13800001804", "qiu2024");
		WorldCupActivity teams = teams();
		GridView grid = (GridView) teams.findViewById(R.id.gridView_worldcup);
		tap(grid, "喀麦隆");
		// Tapping 喀麦隆 must start nothing, unlike 巴西 below.
		assertNull(shadowOf(teams).getNextStartedActivity());
		tap(grid, "巴西");
		WorldCupYaZhuActivity bet = Harness.next(teams, WorldCupYaZhuActivity.class);
		assertEquals("赔率:3.5", text(bet.getWindow().getDecorView(), R.id.team_num));
		bet.findViewById(R.id.worldcup_bet_button).performClick();
		// Betting with no amount is turned down at once, with no request made.
		assertEquals("请输入押注的小Y币", Harness.toast());
		bet.findViewById(R.id.yazhu_add).performClick();
		bet.findViewById(R.id.yazhu_add).performClick();
		assertEquals("1", ((EditText) bet.findViewById(R.id.yazhu_num)).getText().toString());
		((EditText) bet.findViewById(R.id.yazhu_num)).setText("30");
		// The balance is read just before betting, so it drops by exactly the 30 bet. For example,
		// 500 becomes 470.
		String before = score("1804");
		bet.findViewById(R.id.worldcup_bet_button).performClick();
		Harness.waitForToast("押注成功");
		assertEquals(String.valueOf(Integer.parseInt(before) - 30), score("1804"));

		// A successful bet must open the user's bets and close the bet screen.
		MyWorldCupActivity mine = Harness.next(bet, MyWorldCupActivity.class);
		assertTrue(bet.isFinishing());
		GridView bets = (GridView) mine.findViewById(R.id.my_worldcup);
		Harness.waitFor("my bets", () -> bets.getChildCount() > 0);
		// Only the bet just made is expected there, as the first cell, showing the amount in
		// coins.
		assertEquals("巴西", text(bets.getChildAt(0), R.id.team_name));
		assertEquals("已押注:30小Y币", text(bets.getChildAt(0), R.id.team_score));
		// The grid screen's own button must also lead to the user's bets.
		teams.findViewById(R.id.worldcup_go_button).performClick();
		assertEquals(MyWorldCupActivity.class.getName(), shadowOf(teams).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBetBeyondOnesCoinsIsRefused() throws Exception {
		Harness.login("13800001804", "qiu2024");
		WorldCupActivity teams = teams();
		tap((GridView) teams.findViewById(R.id.gridView_worldcup), "德国");
		WorldCupYaZhuActivity bet = Harness.next(teams, WorldCupYaZhuActivity.class);
		((EditText) bet.findViewById(R.id.yazhu_num)).setText("100000");
		String before = score("1804");
		bet.findViewById(R.id.worldcup_bet_button).performClick();
		Harness.waitForToast("小Y币不足");
		assertEquals(before, score("1804"));
		assertNull(shadowOf(bet).getNextStartedActivity());
	}
}
