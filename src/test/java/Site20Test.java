/*
 * Plays land site type 20 on map 1 with player 0 answering by key presses against one computer
 * player. Every roll is fixed at 1. The yes/no prompts are found through landStep and landSubStep.
 * Ownership, level and money are checked after each turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Site20Test {
	/** Site 20 on map 1: cell 2 holds building 3, cell 4 building 6; every roll is 1. */
	@Test
	public void buyUpgradeRentRefuseAndTooLittleMoney() throws Exception {
		GameHarness.newGame(2, 0, 1);
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		long[] money = (long[]) GameHarness.get("playerMoney");
		byte[][] sites = (byte[][]) GameHarness.get("buildings");
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 1);
			GameHarness.place(other, 3);
			// With only 100, the computer lands on building 6 and cannot pay for it.
			money[other] = 100;
			((byte[][]) GameHarness.get("cardCounts"))[other][8] = 0;
			GameHarness.set("random", GameHarness.fixed(0));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		answer(1, true);
		assertEquals("bought", 0, sites[3][3]);
		assertEquals("at level 1", 1, sites[3][4]);
		// 20000 - 200 = 19800.
		assertEquals("for landPrices[0]", 19800, money[0]);
		assertEquals(1, ((int[]) GameHarness.get("houseCount"))[0]);
		assertTrue("the opponent cannot pay for building 6", GameHarness.waitFor(
				() -> "你的钱不够!".equals(GameHarness.get("dialogText")), 20000));
		// Both players start on cell 1. Player 0 reaches its own building 3 and gets the upgrade
		// prompt; the computer then lands there too and pays rent.
		nextTurn(() -> {
			money[other] = 20000;
			GameHarness.place((byte) 0, 1);
			GameHarness.place(other, 1);
		});
		assertEquals("not bought", -1, sites[6][3]);
		GameHarness.press(GameHarness.FIRE);
		answer(2, true);
		assertEquals("upgraded", 2, sites[3][4]);
		assertEquals("for landPrices[1]", 19400, money[0]);
		nextTurn(() -> GameHarness.place((byte) 0, 3));
		// The computer pays 600 rent at level 2, and player 0 goes from 19400 back to 20000.
		assertEquals("the opponent paid rentCache[2]", 19400, money[other]);
		assertEquals(20000, money[0]);
		GameHarness.press(GameHarness.FIRE);
		answer(1, false);
		assertEquals("否 leaves it unowned", -1, sites[6][3]);
		assertEquals(20000, money[0]);
	}

	/** Waits for the yes/no menu of landStep step (1 buy, 2 upgrade) and answers it. */
	private static void answer(int step, boolean yes) throws Exception {
		assertTrue("prompt " + step, GameHarness.waitFor(() -> GameHarness.getInt("landStep") == step
				&& GameHarness.getInt("landSubStep") == 1 && !(Boolean) GameHarness.get("messageShowing"), 20000));
		// DOWN moves the highlight to 否.
		if (!yes) GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the turn passes", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") != 0, 20000));
	}

	/** Waits for the computer's turn to end, then sets up the next one. */
	private static void nextTurn(Runnable setup) throws Exception {
		// Seat 0 on turn with menuState 0 means the computer's turn has ended.
		assertTrue("back to the first seat", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") == 0
				&& GameHarness.getInt("menuState") == 0, 20000));
		GameHarness.onDisplay(() -> {
			setup.run();
			return null;
		});
	}
}
