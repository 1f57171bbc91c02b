import static org.junit.Assert.assertEquals;

import java.util.Random;
import org.junit.Test;

public class CardTargetTest {
	/**
	 * The bomb sends a player in its blast to hospital and levels the player's own level-1 house:
	 * the house count drops with it, so a random event drawn afterwards skips the house events
	 * (which found no house and exited the game).
	 */
	@Test
	public void bombHospitalisesAPlayerAndLevelsAHouseWithItsCount() throws Exception {
		byte cpu = newGame();
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 6);
			GameHarness.place(cpu, 8);
			GameHarness.hand(0, 2);
			byte[] house = ((byte[][]) GameHarness.get("buildings"))[7];
			house[3] = 0;
			house[4] = 1;
			((int[]) GameHarness.get("houseCount"))[0] = 1;
			// a house left standing by a gameState owner, next in the blast
			left()[4] = 1;
			return null;
		});
		GameHarness.useCard(2);
		// the blast around (20,21) covers the houses at (20,19) and (22,20) and cells 7, 8 and 9, not cell 6
		GameHarness.cursor(GameHarness.RIGHT, GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("back to the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		assertEquals("in hospital", 1, actors[cpu][7]);
		assertEquals(GameHarness.getInt("hospitalCell"), actors[cpu][0]);
		byte[] house = ((byte[][]) GameHarness.get("buildings"))[7];
		assertEquals("the house is down", 0, house[4]);
		assertEquals("and has no owner", -1, house[3]);
		assertEquals(0, ((int[]) GameHarness.get("houseCount"))[0]);
		assertEquals("the ownerless house is down too", 0, left()[4]);
		long money = ((long[]) GameHarness.get("playerMoney"))[0];
		// roll 5 onto the event cell 11; the event draw is first 1 (a house event), then 4
		GameHarness.set("random", seq(4, 1, 4));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the turn passes", () -> GameHarness.getInt("currentPlayer") != 0);
		GameHarness.until("the player's next turn", () -> GameHarness.getInt("currentPlayer") == 0
				&& GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals(11, ((byte[][]) GameHarness.get("actors"))[0][0]);
		assertEquals("发票中奖", money + 5000, ((long[]) GameHarness.get("playerMoney"))[0]);
	}

	/** Tax, steal and take land act on the other player standing on the player's cell. */
	@Test
	public void taxStealAndTakeLandActOnThePlayerOnTheCell() throws Exception {
		byte cpu = newGame();
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 3);
			GameHarness.place(cpu, 3);
			GameHarness.hand(0, 7, 9, 10);
			GameHarness.hand(cpu, 1, 1);
			byte[] land = ((byte[][]) GameHarness.get("buildings"))[5];
			land[3] = cpu;
			land[4] = 1;
			((int[]) GameHarness.get("houseCount"))[cpu] = 1;
			return null;
		});
		long[] money = ((long[]) GameHarness.get("playerMoney")).clone();
		long fifth = money[cpu] / 5;
		GameHarness.useCard(7);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("back to the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals("a fifth is taxed", money[0] + fifth, ((long[]) GameHarness.get("playerMoney"))[0]);
		assertEquals(money[cpu] - fifth, ((long[]) GameHarness.get("playerMoney"))[cpu]);
		GameHarness.useCard(9);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the other hand is shown", () -> GameHarness.getInt("cardSubStep") == 1 && GameHarness.idle());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("back to the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals("card 1 stolen", 1, GameHarness.cards(cpu)[1]);
		assertEquals(1, GameHarness.cards(0)[1]);
		assertEquals(0, GameHarness.cards(0)[9]);
		GameHarness.useCard(10);
		GameHarness.until("back to the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals("the land changes hands", 0, ((byte[][]) GameHarness.get("buildings"))[5][3]);
		int[] houses = (int[]) GameHarness.get("houseCount");
		assertEquals(1, houses[0]);
		assertEquals(0, houses[cpu]);
		assertEquals(0, GameHarness.cards(0)[10]);
	}

	private static byte newGame() throws Exception {
		GameHarness.newGame(2, 0, 1);
		return ((byte[]) GameHarness.get("playerIds"))[1];
	}

	/** The ownerless site at (22,20). */
	private static byte[] left() {
		for (byte[] b : (byte[][]) GameHarness.get("buildings"))
			if (b[1] == 22 && b[2] == 20) return b;
		throw new AssertionError("no site at (22,20)");
	}

	/** A Random whose nextInt() gives these values in turn, then the last one again and again. */
	private static Random seq(int... values) {
		return new Random() {
			int n;

			@Override
			public int nextInt() {
				return values[Math.min(n++, values.length - 1)];
			}
		};
	}

}
