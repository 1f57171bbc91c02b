/*
 * Checks that the three computer seats of a four-player game play whole rounds on their own while
 * playerKey drives the human seat. Each pass of the loop runs on the display thread: it picks and
 * presses a key and records whether each computer seat has left its start cell. The key is then
 * held 150 ms and released off the display thread. A round is counted each time the canvas day
 * changes, until three rounds or 90 seconds have passed. Afterwards the date must be three days
 * on, and the computer seats must own houses and have run out of at least one card kind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Random;
import org.junit.Test;

public class ComputerPlayersTest {
	/** Plays the human seat as a player would: dice, yes to every prompt, leave the shop, skip messages. */
	private static int playerKey() {
		// A showing message is dismissed with DOWN before any other key is considered.
		if ((Boolean) GameHarness.get("messageShowing")) return GameHarness.DOWN;
		int menu = GameHarness.getInt("menuState");
		if (menu == 10) return GameHarness.FIRE;
		if (!(Boolean) GameHarness.get("humanTurn")) return 0;
		if (menu == 5) return GameHarness.SOFT_RIGHT;
		// Menu 0 gets FIRE, and so does menu 3 once turnPhase reaches 4; every other state gets no
		// key, shown as 0.
		return menu == 0 || menu == 3 && GameHarness.getInt("turnPhase") >= 4 ? GameHarness.FIRE : 0;
	}

	/** Three rounds of four: the date moves a day a round, the computer seats walk, buy land and play cards. */
	@Test
	public void computerSeatsPlayRoundsOnTheirOwn() throws Exception {
		GameHarness.newGame(4, 0, 1);
		GameHarness.set("random", new Random(7));
		byte[] ids = (byte[]) GameHarness.get("playerIds");
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		byte[] start = {actors[ids[1]][0], actors[ids[2]][0], actors[ids[3]][0]};
		boolean[] walked = new boolean[3];
		Calendar date = Calendar.getInstance();
		date.clear();
		// Calendar months count from 0, hence the minus 1 here and the plus 1 when the result is
		// compared.
		date.set(GameHarness.getInt("year"), GameHarness.getInt("month") - 1, GameHarness.getInt("day"));
		int rounds = 0, day = GameHarness.getInt("day");
		long end = System.currentTimeMillis() + 90000;
		while (rounds < 3 && System.currentTimeMillis() < end) {
			int key = GameHarness.onDisplay(() -> {
				int k = playerKey();
				if (k != 0) GameHarness.call("keyPressed", k);
				for (int seat = 1; seat < 4; seat++)
					walked[seat - 1] |= actors[ids[seat]][0] != start[seat - 1];
				return k;
			});
			Thread.sleep(key != 0 ? 150 : 40);
			if (key != 0) GameHarness.call("keyReleased", key);
			if (GameHarness.getInt("day") != day) {
				day = GameHarness.getInt("day");
				rounds++;
			}
		}
		assertEquals("rounds played", 3, rounds);
		date.add(Calendar.DATE, 3);
		// Both dates are compared as year*10000 + month*100 + day, so any month or year rollover
		// done by Calendar.add is checked as one number.
		assertEquals(date.get(Calendar.YEAR) * 10000 + (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DATE),
				GameHarness.getInt("year") * 10000 + GameHarness.getInt("month") * 100 + GameHarness.getInt("day"));
		int[] houses = (int[]) GameHarness.get("houseCount");
		byte[][] cards = (byte[][]) GameHarness.get("cardCounts");
		int bought = 0, played = 0;
		for (int seat = 1; seat < 4; seat++) {
			assertTrue("computer seat " + seat + " walked", walked[seat - 1]);
			bought += houses[ids[seat]];
			for (int card = 0; card < 11; card++)
				played += cards[ids[seat]][card] == 0 ? 1 : 0;
		}
		assertTrue("computer seats bought land", bought > 0);
		assertTrue("computer seats played cards", played > 0);
	}
}
