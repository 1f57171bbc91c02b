/*
 * Calls three rule methods by name on a game sitting in the main menu: updatePriceIndex,
 * advanceDate and chargePlayer. Each test sets the fields a method reads and then checks the
 * fields it writes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
	/** updatePriceIndex, as a new month calls it: the richest living player's money / 20000 scales every price. */
	@Test
	public void pricesScaleWithTheRichestLivingPlayer() throws Exception {
		menu();
		GameHarness.onDisplay(() -> {
			// Only three seats count: ids 2, 0 and 3 hold 10000, 45000 and 65000. Id 1 in the
			// fourth seat holds 90000, and playerAlive[1] is false. The largest counted amount is
			// 65000, and 65000 / 20000 is 3.
			GameHarness.set("playerCount", (byte) 3);
			GameHarness.set("playerIds", new byte[] {2, 0, 3, 1});
			GameHarness.set("playerAlive", new boolean[] {true, false, true, true});
			GameHarness.set("playerMoney", new long[] {45000, 90000, 10000, 65000});
			GameHarness.set("priceIndex", (short) 1);
			GameHarness.call("updatePriceIndex");
			assertEquals("65000 / 20000, seat 4 and the dead player left out", 3, GameHarness.getInt("priceIndex"));
			// Each table is tripled from priceIndex 1; for example, land 200 becomes 600 and the
			// first daily rent 600 becomes 1800.
			assertArrayEquals(new long[] {600, 1200, 1800, 3000, 3600}, (long[]) GameHarness.get("landPrices"));
			assertArrayEquals(new long[] {600, 1200, 1800, 3000, 3600}, (long[]) GameHarness.get("rentCache"));
			assertArrayEquals(new long[] {1800, 2400, 3000, 3600, 4500}, (long[]) GameHarness.get("dailyRent"));
			assertArrayEquals(new long[] {1800, 2400, 3000, 3600, 4500}, (long[]) GameHarness.get("buyPrices"));
			GameHarness.set("playerMoney", new long[] {20000, 0, 0, 0});
			GameHarness.call("updatePriceIndex");
			// A richest amount of 20000 would give 1, yet the index stays at 3.
			assertEquals("no change at 20000 or less", 3, GameHarness.getInt("priceIndex"));
			return null;
		});
	}

	/** advanceDate, called once a round: day by day, with month ends, leap years and the year end. */
	@Test
	public void theDateRollsOverAtMonthAndYearEnds() throws Exception {
		menu();
		// The last value is advanceDate's result: -1 for a plain day, 0 for a new month, 1 for a
		// new year. 1900 is not a leap year; 2000 is.
		int[][] cases = { // year, month, day, then the next day and the result
				{2023, 6, 15, 2023, 6, 16, -1}, {2023, 4, 30, 2023, 5, 1, 0}, {2023, 1, 31, 2023, 2, 1, 0},
				{2023, 2, 28, 2023, 3, 1, 0}, {2024, 2, 28, 2024, 2, 29, -1}, {2024, 2, 29, 2024, 3, 1, 0},
				{1900, 2, 28, 1900, 3, 1, 0}, {2000, 2, 28, 2000, 2, 29, -1}, {2023, 12, 31, 2024, 1, 1, 1}};
		for (int[] c : cases) {
			int[] got = GameHarness.onDisplay(() -> {
				GameHarness.set("year", (short) c[0]);
				GameHarness.set("month", (short) c[1]);
				GameHarness.set("day", (short) c[2]);
				int r = (Byte) GameHarness.call("advanceDate");
				return new int[] {GameHarness.getInt("year"), GameHarness.getInt("month"), GameHarness.getInt("day"), r};
			});
			assertArrayEquals(c[0] + "-" + c[1] + "-" + c[2], new int[] {c[3], c[4], c[5], c[6]}, got);
		}
	}

	/** chargePlayer, as rent and stays use it: a payer short of money pays what it has and goes gameState. */
	@Test
	public void aPayerWithTooLittleMoneyPaysAllAndGoesBankrupt() throws Exception {
		menu();
		GameHarness.onDisplay(() -> {
			GameHarness.call("loadMap", 1);
			byte[][] sites = (byte[][]) GameHarness.get("buildings");
			byte[][] cells = (byte[][]) GameHarness.get("cellData");
			long[] money = {20000, 300, 20000, 400};
			boolean[] alive = {true, true, true, true};
			GameHarness.set("playerMoney", money);
			GameHarness.set("playerAlive", alive);
			GameHarness.set("activePlayers", (byte) 4);
			GameHarness.set("currentCell", (byte) 2);
			cells[2][9] = 0xf;
			// Sites 3 and 0 belong to player 1 and site 5 to player 2, so the test can see that
			// only the payer's sites are freed.
			sites[3][3] = sites[0][3] = 1;
			sites[5][3] = 2;
			// Player 2 can pay, so 600 moves to player 0 and the call returns false.
			assertFalse("enough money", (Boolean) GameHarness.call("chargePlayer", 2, 600L, 0));
			assertArrayEquals(new long[] {20600, 300, 19400, 400}, money);
			// Player 1 has only 300, so it pays all of it and is marked dead. activePlayers drops
			// to 3, and bit 2 is cleared from 0xf, leaving 0xd.
			assertTrue("too little", (Boolean) GameHarness.call("chargePlayer", 1, 600L, 0));
			assertArrayEquals("only what the payer had is paid", new long[] {20900, 0, 19400, 400}, money);
			assertFalse(alive[1]);
			assertEquals(3, GameHarness.getInt("activePlayers"));
			assertEquals("the payer leaves its cell", 0xd, cells[2][9]);
			assertEquals("its sites are free again", -1, sites[3][3]);
			assertEquals(-1, sites[0][3]);
			assertEquals("others' sites are kept", 2, sites[5][3]);
			assertTrue("exactly the amount also ends at 0", (Boolean) GameHarness.call("chargePlayer", 3, 400L, 0));
			assertEquals(21300, money[0]);
			assertFalse(alive[3]);
			return null;
		});
	}

	private static void menu() throws Exception {
		GameHarness.start();
		assertTrue(GameHarness.waitFor(() -> GameHarness.state() == 1, 20000));
	}
}
