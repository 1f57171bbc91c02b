import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CardTest {
	/**
	 * A roadblock and a mine put down with the cursor: the walker stops at the roadblock, and the
	 * next turn lands on the mine and stays in hospital; an empty hand has no card to play.
	 */
	@Test
	public void roadblockStopsTheWalkerAndTheMineSendsItToHospital() throws Exception {
		newGame();
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 4);
			GameHarness.hand(0, 0, 3);
			GameHarness.set("random", GameHarness.fixed(4));
			return null;
		});
		byte[][] cells = (byte[][]) GameHarness.get("cellData");
		GameHarness.useCard(0);
		GameHarness.cursor(GameHarness.RIGHT, GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("a roadblock on cell 6", () -> cells[6][4] == 0);
		GameHarness.useCard(3);
		GameHarness.cursor(GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT, GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("a mine on cell 8", () -> cells[8][4] == 3);
		GameHarness.until("the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the hand is empty", () -> "无可用卡片!".equals(GameHarness.get("dialogText")));
		GameHarness.until("the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.myNextTurn();
		byte[] me = ((byte[][]) GameHarness.get("actors"))[0];
		assertEquals("a roll of 5 stops at the roadblock", 6, me[0]);
		assertEquals("the roadblock is used up", -1, cells[6][4]);
		GameHarness.set("random", GameHarness.fixed(1));
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the hospital turn", () -> GameHarness.getInt("currentPlayer") == 0
				&& "核桃酪住院中".equals(GameHarness.get("dialogText")));
		assertEquals("the mine is used up", -1, cells[8][4]);
		assertEquals(GameHarness.getInt("hospitalCell"), me[0]);
		assertEquals(1, me[7]);
	}

	/**
	 * Clear road sweeps the road ahead and leaves the player in place; turn around then dice
	 * control walk the chosen 3 cells backwards; stay keeps the player there the next turn.
	 */
	@Test
	public void clearRoadTurnAroundDiceControlAndStay() throws Exception {
		newGame();
		byte[][] cells = (byte[][]) GameHarness.get("cellData");
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 9);
			GameHarness.hand(0, 1, 4, 5, 6);
			GameHarness.call("placeCellEvent", (byte) 11, (byte) 3);
			GameHarness.call("placeCellEvent", (byte) 14, (byte) 0);
			GameHarness.set("random", GameHarness.fixed(4));
			return null;
		});
		byte[] me = ((byte[][]) GameHarness.get("actors"))[0];
		GameHarness.useCard(6);
		GameHarness.until("the card phase", () -> GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals("the mine is cleared", -1, cells[11][4]);
		assertEquals("the roadblock is cleared", -1, cells[14][4]);
		assertEquals(9, me[0]);
		GameHarness.useCard(5);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the player turns around", () -> me[1] == 1);
		GameHarness.useCard(1);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.myNextTurn();
		assertEquals("three cells back", 6, me[0]);
		GameHarness.useCard(4);
		GameHarness.myNextTurn();
		assertEquals("stayed", 6, me[0]);
		assertEquals(0, GameHarness.cards(0)[4]);
	}

	/** Back to the main menu if a game runs, then a new 2-player game; the computer sits in jail. */
	private static void newGame() throws Exception {
		GameHarness.newGame(2, 0, 1);
		byte cpu = ((byte[]) GameHarness.get("playerIds"))[1];
		GameHarness.onDisplay(() -> {
			GameHarness.place(cpu, 28);
			byte[] it = ((byte[][]) GameHarness.get("actors"))[cpu];
			it[7] = 2;
			it[8] = 9;
			return null;
		});
	}

}
