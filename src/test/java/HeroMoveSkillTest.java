/*
 * Drives hero 1's movement skill in a two-player game on map 1. The skill key opens a cursor, and
 * arrow presses walk it two road cells along the loop. FIRE then confirms the move. The test
 * checks the actor's cell index, the player bitmask in cellData column 9, and that the full bar is
 * spent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroMoveSkillTest {
	/** 雪衣红沙 moves the cursor two road cells on and confirms: she stands there, her old cell is free. */
	@Test
	public void heroOneMovesToTheCellPickedWithTheCursor() throws Exception {
		GameHarness.newGame(2, 1, 1);
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		byte[][] cells = (byte[][]) GameHarness.get("cellData");
		byte from = ((byte[][]) GameHarness.get("actors"))[1][0];
		// The target wraps around the loop, so with 40 cells a start at 39 gives a target of 1.
		int n = cells.length, to = (from + 2) % n;
		GameHarness.onDisplay(() -> {
			byte[][] actors = (byte[][]) GameHarness.get("actors");
			// The other player is taken off its current cell and placed half the loop away, so it
			// sits neither on the path nor on the target; this keeps cells[to][9] at 2, the bit of
			// player 1 alone.
			GameHarness.call("setPlayerOnCell", false, other, actors[other][0]);
			GameHarness.call("placeActor", other, (byte) ((from + n / 2) % n));
			((boolean[]) GameHarness.get("barFull"))[1] = true;
			return null;
		});
		GameHarness.press(GameHarness.SKILL);
		assertTrue("the cursor shows", GameHarness.waitFor(
				() -> GameHarness.getInt("cursorMode") == 0 && !(Boolean) GameHarness.get("messageShowing"), 10000));
		for (int c = from; c != to; c = (c + 1) % n) {
			// Each road step is two columns and one row, and the signs pick the key: dc 2 with dr
			// 1 gives RIGHT, dc -2 with dr 1 gives DOWN, dc 2 with dr -1 gives UP, and both
			// negative give LEFT.
			int dc = cells[(c + 1) % n][1] - cells[c][1], dr = cells[(c + 1) % n][2] - cells[c][2];
			GameHarness.press(dr > 0 ? (dc > 0 ? GameHarness.RIGHT : GameHarness.DOWN)
					: (dc > 0 ? GameHarness.UP : GameHarness.LEFT));
			int next = (c + 1) % n;
			assertTrue("the cursor steps along the road", GameHarness.waitFor(() -> GameHarness.getInt("cursorPhase") == 1
					&& GameHarness.getInt("cursorCol") == cells[next][1] && GameHarness.getInt("cursorRow") == cells[next][2], 3000));
		}
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the skill ends", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 6, 10000));
		assertEquals(to, ((byte[][]) GameHarness.get("actors"))[1][0]);
		assertEquals("she is marked on the new cell", 2, cells[to][9]);
		assertEquals("and gone from the old one", 0, cells[from][9] & 2);
		assertFalse("the bar is spent", ((boolean[]) GameHarness.get("barFull"))[1]);
	}
}
