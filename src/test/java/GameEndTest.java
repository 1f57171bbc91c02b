/*
 * Checks both ways a two-seat game ends when a seat cannot pay an event charge. beforeTheMeal puts
 * both seats one cell before the first event cell of type 14, facing clockwise, and forces rolls
 * of 1. When the human seat goes broke, gameState 4 shows with menuState 0 and then the main menu
 * returns. When the rival goes broke, menuState 10 shows, one player is left and the rival's money
 * is 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameEndTest {
	/** Both seats stand one step before an event cell, rolls are 1 and the event is the 3000 meal; seat money as given. */
	private static void beforeTheMeal(long first, long second) {
		GameHarness.onDisplay(() -> {
			byte[][] cells = (byte[][]) GameHarness.get("cellData");
			byte[][] actors = (byte[][]) GameHarness.get("actors");
			byte[] ids = (byte[]) GameHarness.get("playerIds");
			long[] money = (long[]) GameHarness.get("playerMoney");
			int event = 1;
			while (cells[event][3] != 14) event++;
			for (int seat = 0; seat < 2; seat++) {
				// The seat is taken off its old cell before placeActor puts it one cell before the
				// event, so it is not listed on both.
				GameHarness.call("setPlayerOnCell", false, ids[seat], actors[ids[seat]][0]);
				actors[ids[seat]][1] = 0;
				GameHarness.call("placeActor", ids[seat], (byte) (event - 1));
			}
			money[ids[0]] = first;
			money[ids[1]] = second;
			GameHarness.set("random", GameHarness.fixed(0));
			return null;
		});
	}

	/** The first seat unable to pay shows 游戏结束 then the main menu; the last rival unable to pay shows 游戏胜利. */
	@Test
	public void losingTheFirstSeatEndsTheGameAndBankruptingTheRivalWinsIt() throws Exception {
		GameHarness.newGame(2, 0, 1);
		// With 1 in hand the first seat cannot pay the 3000 meal, while the rival's 100000 covers
		// it.
		beforeTheMeal(1, 100000);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("游戏结束", GameHarness.waitFor(() -> GameHarness.state() == 4 && GameHarness.getInt("menuState") == 0, 20000));
		assertFalse(((boolean[]) GameHarness.get("playerAlive"))[0]);
		assertTrue("then the main menu", GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0, 10000));

		// Restores an unforced Random before the second game is set up.
		GameHarness.set("random", new java.util.Random());
		GameHarness.newGame(2, 0, 1);
		byte rival = ((byte[]) GameHarness.get("playerIds"))[1];
		beforeTheMeal(100000, 1);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("游戏胜利", GameHarness.waitFor(() -> GameHarness.state() == 4 && GameHarness.getInt("menuState") == 10, 30000));
		assertFalse(((boolean[]) GameHarness.get("playerAlive"))[rival]);
		assertEquals(1, GameHarness.getInt("activePlayers"));
		assertEquals(0L, ((long[]) GameHarness.get("playerMoney"))[rival]);
		assertTrue("the result screen gives way", GameHarness.waitFor(() -> GameHarness.state() == 1, 10000));
	}
}
