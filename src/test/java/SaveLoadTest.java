/*
 * Round-trips a game through 保存 and 读取进度. A three-player game is filled with distinct values and
 * saved. The listed fields are then wiped, and the save is loaded from the main menu. The text
 * dump of every listed field must match the one taken before saving.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class SaveLoadTest {
	/**
	 * The fields the save must carry; snapshot and the wipe both walk this list.
	 */
	private static final String[] SAVED = {"mapNumber", "playerCount", "activePlayers", "priceIndex", "year", "month", "day",
			"playerIds", "playerAlive", "playerMoney", "houseCount", "couponCount", "cardCounts", "actors", "buildings",
			"cellData", "barLevels", "barFull"};

	private static String snapshot() {
		return GameHarness.onDisplay(() -> {
			StringBuilder s = new StringBuilder();
			for (String name : SAVED)
				s.append(name).append('=').append(Arrays.deepToString(new Object[] {GameHarness.get(name)})).append('\n');
			return s.toString();
		});
	}

	private static void mainMenuItem(int item) throws Exception {
		// Waits for the idle main menu, steps right item times, then confirms; item 1 is 读取进度.
		assertTrue("main menu", GameHarness.waitFor(() -> GameHarness.state() == 1 && GameHarness.getInt("menuState") == 0
				&& !(Boolean) GameHarness.get("messageShowing"), 10000));
		for (int i = 0; i < item; i++)
			GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
	}

	/** 读取进度 with no save says 没有记录; after 保存 it brings back the very game that was saved. */
	@Test
	public void loadRestoresTheSavedGame() throws Exception {
		GameHarness.start();
		mainMenuItem(1);
		assertTrue("没有记录", GameHarness.waitFor(() -> "没有记录".equals(GameHarness.get("dialogText")), 3000));
		assertTrue(GameHarness.waitFor(() -> !(Boolean) GameHarness.get("messageShowing"), 5000));
		GameHarness.newGame(3, 1, 2);
		byte[] ids = (byte[]) GameHarness.get("playerIds");
		GameHarness.onDisplay(() -> {
			long[] money = (long[]) GameHarness.get("playerMoney");
			int[] houses = (int[]) GameHarness.get("houseCount"), coupons = (int[]) GameHarness.get("couponCount");
			byte[][] cards = (byte[][]) GameHarness.get("cardCounts"), sites = (byte[][]) GameHarness.get("buildings");
			byte[][] actors = (byte[][]) GameHarness.get("actors"), cells = (byte[][]) GameHarness.get("cellData");
			// Each seat gets its own money, coupons, card slot, cell (1, 4 or 7) and site. A value
			// restored to the wrong player therefore changes the snapshot.
			for (int seat = 0; seat < 3; seat++) {
				money[ids[seat]] = 12345 + seat;
				houses[ids[seat]] = 1;
				coupons[ids[seat]] = 40 + seat;
				cards[ids[seat]][seat] = 7;
				GameHarness.call("setPlayerOnCell", false, ids[seat], actors[ids[seat]][0]);
				GameHarness.call("placeActor", ids[seat], (byte) (3 * seat + 1));
				sites[seat][3] = ids[seat];
				sites[seat][4] = (byte) (seat + 1);
				sites[seat][5] = 1;
			}
			// Actor columns 7 and 8 are the stay fields that Site21Test uses for a hotel stay and
			// its remaining turns.
			actors[ids[2]][7] = 1;
			actors[ids[2]][8] = 2;
			cells[8][4] = 3;
			((int[]) GameHarness.get("barLevels"))[ids[1]] = 17;
			((boolean[]) GameHarness.get("barFull"))[ids[1]] = false;
			GameHarness.set("year", (short) 2031);
			GameHarness.set("month", (short) 2);
			GameHarness.set("day", (short) 28);
			GameHarness.set("priceIndex", (short) 3);
			return null;
		});
		String saved = snapshot();
		// SOFT_LEFT opens the in-game menu, and two DOWN presses reach 保存.
		GameHarness.press(GameHarness.SOFT_LEFT);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		assertTrue("保存成功", GameHarness.waitFor(() -> "保存成功".equals(GameHarness.get("dialogText")), 3000));
		assertTrue(GameHarness.waitFor(() -> !(Boolean) GameHarness.get("messageShowing"), 5000));
		// Arrays are zeroed in place and the scalars set to other values, so only loading can
		// bring the snapshot back.
		GameHarness.onDisplay(() -> {
			for (String name : SAVED) {
				Object a = GameHarness.get(name);
				if (a instanceof byte[][])
					for (byte[] row : (byte[][]) a)
						Arrays.fill(row, (byte) 0);
				else if (a instanceof long[])
					Arrays.fill((long[]) a, 0);
				else if (a instanceof int[])
					Arrays.fill((int[]) a, 0);
			}
			GameHarness.set("mapNumber", (byte) 1);
			GameHarness.set("playerCount", (byte) 4);
			GameHarness.set("activePlayers", (byte) 4);
			GameHarness.set("priceIndex", (short) 1);
			GameHarness.set("year", (short) 2000);
			GameHarness.set("month", (short) 1);
			GameHarness.set("day", (short) 1);
			return null;
		});
		// Two more steps down and FIRE leave the game for the main menu, where mainMenuItem picks
		// 读取进度.
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.DOWN);
		GameHarness.press(GameHarness.FIRE);
		mainMenuItem(1);
		assertTrue("the saved game is back in play", GameHarness.waitFor(() -> GameHarness.state() == 3
				&& GameHarness.getInt("menuState") == 0, 30000));
		assertEquals(saved, snapshot());
		assertEquals("the first seat has the turn", ids[0], GameHarness.getInt("currentPlayer"));
	}
}
