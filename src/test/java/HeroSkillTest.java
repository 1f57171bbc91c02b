/*
 * Checks hero 2's money skill. The other player stands on the caster's cell and the caster's bar
 * is full. The skill key starts menuState 6, and once that ends, a tenth of the other player's
 * money has moved to the caster.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroSkillTest {
	/** 童锣烧 asks a player for money; that player stands on the caster's own cell. */
	@Test
	public void heroTwoTakesMoneyFromAPlayerOnHerOwnCell() throws Exception {
		GameHarness.newGame(2, 2, 1);
		byte other = ((byte[]) GameHarness.get("playerIds"))[1];
		long[] before = GameHarness.onDisplay(() -> {
			byte[][] actors = (byte[][]) GameHarness.get("actors");
			GameHarness.call("setPlayerOnCell", false, other, actors[other][0]);
			GameHarness.call("placeActor", other, actors[2][0]);
			((boolean[]) GameHarness.get("barFull"))[2] = true;
			((int[]) GameHarness.get("barLevels"))[2] = 86;
			GameHarness.set("random", GameHarness.fixed(1));
			return ((long[]) GameHarness.get("playerMoney")).clone();
		});
		// Hero 2 was chosen in newGame, so it sits in the first seat, which holds the first turn.
		assertEquals("the caster has the turn", 2, GameHarness.getInt("currentPlayer"));
		GameHarness.press(GameHarness.SKILL);
		assertTrue("the skill starts", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 6, 5000));
		assertTrue("the skill ends", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 6, 30000));
		long[] money = (long[]) GameHarness.get("playerMoney");
		// The tenth uses integer division: from 20000 the other player loses 2000 and the caster
		// gains the same 2000.
		assertEquals(before[other] - before[other] / 10, money[other]);
		assertEquals(before[2] + before[other] / 10, money[2]);
		assertFalse("the bar is spent", ((boolean[]) GameHarness.get("barFull"))[2]);
	}
}
