/*
 * Walks through the five items of the in-game system menu opened with the left soft key and checks
 * the state each one leaves behind. menuShows waits up to 5 seconds for play state 3 with the menu
 * open on its first page, the given item selected and no message showing. Each item is reached
 * with DOWN presses from where the previous step left the selection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {
	private static boolean menuShows(int item) throws InterruptedException {
		return GameHarness.waitFor(() -> GameHarness.state() == 3 && GameHarness.getInt("menuState") == 1
				&& GameHarness.getInt("systemMenuPage") == 0 && GameHarness.getInt("systemMenuIndex") == item
				&& !(Boolean) GameHarness.get("messageShowing"), 5000);
	}

	/** Left soft key opens 返回游戏, 游戏帮助, 保存, 声音, 回主菜单; each does what it says. */
	@Test
	public void inGameMenuItemsWork() throws Exception {
		GameHarness.newGame(2, 0, 1);
		GameHarness.press(GameHarness.SOFT_LEFT);
		assertTrue(menuShows(0));
		GameHarness.press(GameHarness.FIRE);
		assertTrue("返回游戏", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 0, 3000));
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		assertTrue(menuShows(1));
		GameHarness.press(GameHarness.FIRE);
		assertTrue("游戏帮助", GameHarness.waitFor(() -> GameHarness.getInt("systemMenuPage") == 1, 3000));
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertTrue("help goes back to the menu", menuShows(1));
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("保存", GameHarness.waitFor(() -> "保存成功".equals(GameHarness.get("dialogText")), 3000));
		assertTrue(menuShows(2));
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("声音", GameHarness.waitFor(() -> !(Boolean) GameHarness.get("soundOn"), 3000));
		// A second FIRE on the same item turns sound back on, so the item toggles it.
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.waitFor(() -> (Boolean) GameHarness.get("soundOn"), 3000));
		// Four UP presses from item 3 go through 2, 1 and 0, then wrap to item 4.
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.UP);
		GameHarness.press(GameHarness.UP);
		assertTrue("up wraps to the last item", menuShows(4));
		GameHarness.press(GameHarness.FIRE);
		assertTrue("回主菜单", GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0, 5000));
		// Going back to the main menu resets the system menu selection to 0.
		assertEquals(0, GameHarness.getInt("systemMenuIndex"));
	}
}
