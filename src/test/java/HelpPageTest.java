/*
 * Opens the help and about pages (menu states 3 and 4) from the main menu and checks how they
 * scroll and close. Left alone, the text scrolls upward by itself. A DOWN must add at least 22 on
 * top of that drift, and an UP must then take back at least 20. The right soft key must return to
 * the main menu with helpScroll reset to 0 and the selection left on the item that opened the
 * page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpPageTest {
	/** 游戏帮助 and 关于游戏: the text drifts up, down jumps ahead, up jumps back, 返回 leaves and resets. */
	@Test
	public void helpAndAboutPagesScrollAndReturnToTheMenu() throws Exception {
		GameHarness.start();
		assertTrue(GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0, 20000));
		// With the RIGHT in each pass, this selects item 2 for page 3 and item 3 for page 4, which
		// is the p - 1 checked on return if the menu starts on item 0.
		GameHarness.press(GameHarness.RIGHT);
		for (int page = 3; page <= 4; page++) {
			final int p = page;
			GameHarness.press(GameHarness.RIGHT);
			GameHarness.press(GameHarness.FIRE);
			assertTrue("page " + p + " opens", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == p, 3000));
			int start = GameHarness.getInt("helpScroll");
			// 400 ms with no key lets the page scroll by itself before helpScroll is read again.
			Thread.sleep(400);
			int drifted = GameHarness.getInt("helpScroll");
			assertTrue("the text drifts up", drifted > start);
			GameHarness.press(GameHarness.DOWN);
			int down = GameHarness.getInt("helpScroll");
			assertTrue("down jumps ahead", down - drifted >= 22);
			GameHarness.press(GameHarness.UP);
			assertTrue("up jumps back", GameHarness.getInt("helpScroll") <= down - 20);
			GameHarness.press(GameHarness.SOFT_RIGHT);
			assertTrue("返回 leaves page " + p, GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 0, 3000));
			assertEquals("the scroll is reset", 0, GameHarness.getInt("helpScroll"));
			assertEquals("the menu stays on the item", p - 1, GameHarness.getInt("menuIndex"));
		}
	}
}
