/*
 * Plays land site type 21 on map 1 with hero 1 in the first seat. The hero buys a hotel and then
 * an entertainment city, and the computer player pays at each. The fixed Random makes every roll,
 * stay and multiplier 3, so money moves in steps of 3 × 800 (dailyRent[1]).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Site21Test {
	private static final byte ME = 1;

	/** Site 21 on map 1: cell 33 holds building 0, cell 21 building 14; every roll, stay and multiplier is 3. */
	@Test
	public void buyAHotelAndAnEntertainmentCityThenTheOpponentStaysAndSpends() throws Exception {
		GameHarness.newGame(2, ME, 1);
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		long[] money = (long[]) GameHarness.get("playerMoney");
		byte[][] sites = (byte[][]) GameHarness.get("buildings");
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		GameHarness.onDisplay(() -> {
			// From cell 30, a roll of 3 takes both players to cell 33, building 0.
			GameHarness.place(ME, 30);
			GameHarness.place(other, 30);
			((byte[][]) GameHarness.get("cardCounts"))[other][8] = 0;
			GameHarness.set("random", GameHarness.fixed(2));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		buy(0);
		assertEquals("bought", ME, sites[0][3]);
		assertEquals("a hotel", 0, sites[0][5]);
		assertEquals("for buyPrices[0]", 19400, money[ME]);
		nextTurn(() -> GameHarness.place(ME, 18));
		// The computer stays 3 days at 800, paying 2400 to the hotel's owner.
		assertEquals("3 days at dailyRent[1]", 20000 - 2400, money[other]);
		assertEquals(19400 + 2400, money[ME]);
		assertEquals("stays in the hotel", 3, actors[other][7]);
		assertEquals("for 3 turns", 3, actors[other][8]);
		GameHarness.press(GameHarness.FIRE);
		buy(1);
		assertEquals("an entertainment city", 1, sites[14][5]);
		// The stay skipped the computer's turn, lowering its turns left from 3 to 2. Column 7 is
		// cleared, and the computer is placed on cell 18, three cells before building 14.
		nextTurn(() -> {
			assertEquals("a hotel turn is skipped", 33, actors[other][0]);
			assertEquals(3, actors[other][7]);
			assertEquals(2, actors[other][8]);
			actors[other][7] = 0;
			GameHarness.place(other, 18);
			GameHarness.place(ME, 3);
		});
		GameHarness.press(GameHarness.FIRE);
		assertTrue(GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") != ME, 20000));
		nextTurn(() -> {});
		assertEquals("spent 3 times dailyRent[1]", 20000 - 2400 - 2400, money[other]);
		// The owner gets 19400 + 2400, pays 600 for the entertainment city, then receives the 2400
		// the computer spent there.
		assertEquals(19400 + 2400 - 600 + 2400, money[ME]);
	}

	/** Answers 是 to the purchase, then picks building type 0 (旅馆) or 1 (娱乐城). */
	private static void buy(int type) throws Exception {
		// landSubStep 1 is the 是/否 question; landSubStep 2 is the choice of building type.
		prompt(1);
		GameHarness.press(GameHarness.FIRE);
		prompt(2);
		if (type == 1) GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the turn passes", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") != ME, 20000));
	}

	private static void prompt(int cycle) throws Exception {
		assertTrue("prompt " + cycle, GameHarness.waitFor(() -> GameHarness.getInt("landStep") == 1
				&& GameHarness.getInt("landSubStep") == cycle && !(Boolean) GameHarness.get("messageShowing"), 20000));
	}

	private static void nextTurn(Runnable setup) throws Exception {
		assertTrue("back to the first seat", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") == ME
				&& GameHarness.getInt("menuState") == 0, 20000));
		GameHarness.onDisplay(() -> {
			setup.run();
			return null;
		});
	}
}
