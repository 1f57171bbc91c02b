/*
 * Checks the free card prompt (card kind 8) that appears on landing on an opponent's building.
 * Answering yes spends the card and moves no rent. Answering no keeps the card and the day's rent
 * is paid. answer waits for the prompt at landStep 3, landSubStep 2 with no message showing, picks
 * yes with FIRE or no with DOWN then FIRE, and waits for the turn to pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FreeCardTest {
	/** The opponent owns building 3 (site 20, cell 2) and building 0 (a hotel, cell 33) on map 1; every roll is 1. */
	@Test
	public void yesSpendsTheCardAndPaysNothingNoPays() throws Exception {
		GameHarness.newGame(2, 0, 1);
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		long[] money = (long[]) GameHarness.get("playerMoney");
		byte[] cake = ((byte[][]) GameHarness.get("cardCounts"))[0];
		GameHarness.onDisplay(() -> {
			byte[][] sites = (byte[][]) GameHarness.get("buildings");
			sites[3][3] = sites[0][3] = other;
			sites[3][4] = sites[0][4] = 1;
			sites[0][5] = 0;
			GameHarness.place((byte) 0, 1);
			GameHarness.place(other, 5);
			// nextInt() always returning 0 gives the roll of 1 that the setup relies on.
			GameHarness.set("random", GameHarness.fixed(0));
			return null;
		});
		assertEquals("one 天使蛋糕 to start with", 1, cake[8]);
		GameHarness.press(GameHarness.FIRE);
		answer(true);
		assertEquals("the card is spent", 0, cake[8]);
		assertEquals("no rent paid", 20000, money[0]);
		assertEquals(20000, money[other]);
		assertTrue("back to the first seat", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") == 0
				&& GameHarness.getInt("menuState") == 0, 20000));
		GameHarness.onDisplay(() -> {
			cake[8] = 1;
			// Cell 32 is one roll of 1 short of the hotel on cell 33.
			GameHarness.place((byte) 0, 32);
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		answer(false);
		assertEquals("the card is kept", 1, cake[8]);
		assertEquals("1 day at dailyRent[1] paid", 20000 - 800, money[0]);
		assertEquals(20000 + 800, money[other]);
	}

	private static void answer(boolean yes) throws Exception {
		assertTrue("是否使用免费卡?", GameHarness.waitFor(() -> GameHarness.getInt("landStep") == 3
				&& GameHarness.getInt("landSubStep") == 2 && !(Boolean) GameHarness.get("messageShowing"), 20000));
		if (!yes) GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the turn passes", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") != 0, 20000));
	}
}
