/*
 * Plays one round of two players with a fixed random source and checks movement, turn order, the
 * date and land prices. Setup runs on the display thread: it places both actors, sets the date to
 * January 31, gives the other player 65000 and replaces random with fixed(2). FIRE starts the
 * roll. The test waits for the turn to pass and then to return to the first seat. It reads actor
 * positions from actors and the cell coordinates from cellData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TurnTest {
	/** 骰子 from the card phase: the roll is walked, the next seat plays, and the round's end turns the date. */
	@Test
	public void theRollIsWalkedThenTheNextSeatPlaysAndTheRoundAddsADay() throws Exception {
		GameHarness.newGame(2, 3, 1);
		byte me = 3;
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		GameHarness.onDisplay(() -> {
			GameHarness.place(me, 23);
			GameHarness.place(other, 3);
			GameHarness.set("year", (short) 2023);
			GameHarness.set("month", (short) 1);
			GameHarness.set("day", (short) 31);
			((long[]) GameHarness.get("playerMoney"))[other] = 65000L;
			GameHarness.set("random", GameHarness.fixed(2));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the turn passes", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") == other, 20000));
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		// Index 0 of an actor is its cell, so starting on 23 a roll of 3 ends on 26.
		assertEquals("3 rolled, 3 cells walked", 26, actors[me][0]);
		byte[] cell = ((byte[][]) GameHarness.get("cellData"))[26];
		// Indexes 2 and 3 hold the actor's coordinates and must equal bytes 1 and 2 of cell 26.
		assertEquals("and stands there", cell[1] * 100 + cell[2], actors[me][2] * 100 + actors[me][3]);
		// Mid-round the date is still January 31.
		assertEquals(2023 * 10000 + 131, date());
		assertTrue("back to the first seat", GameHarness.waitFor(() -> GameHarness.getInt("currentPlayer") == me
				&& GameHarness.getInt("menuState") == 0, 20000));
		assertEquals(6, actors[other][0]);
		assertEquals("a round is a day", 2023 * 10000 + 201, date());
		// The rollover to February 1 starts a new month, which rescales the prices.
		assertEquals("a new month rescales prices by the richest", 600L, ((long[]) GameHarness.get("landPrices"))[0]);
	}

	private static int date() {
		return GameHarness.getInt("year") * 10000 + GameHarness.getInt("month") * 100 + GameHarness.getInt("day");
	}
}
