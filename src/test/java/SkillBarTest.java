/*
 * Checks that the skill key needs a full bar and that a roll refills hero 1's bar. At level 82 the
 * key leaves menuState at 0. After one roll the level reads 86 and barFull is set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class SkillBarTest {
	/** Key 0 does nothing on a bar short of full; a roll of 1 then adds 5 and fills the bar. */
	@Test
	public void theBarRefillsFromTheRollsAndOnlyAFullBarFires() throws Exception {
		GameHarness.newGame(2, 1, 1);
		GameHarness.onDisplay(() -> {
			((boolean[]) GameHarness.get("barFull"))[1] = false;
			((int[]) GameHarness.get("barLevels"))[1] = 82;
			return null;
		});
		GameHarness.press(GameHarness.SKILL);
		assertFalse("no skill on a bar short of full", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 0, 1000));
		// fixed(0) makes the roll a 1.
		GameHarness.set("random", GameHarness.fixed(0));
		GameHarness.press(GameHarness.FIRE);
		assertTrue("the dice are rolled", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 3
				&& GameHarness.getInt("turnPhase") > 0, 5000));
		// A normal Random is restored so later rolls in the running game vary.
		GameHarness.set("random", new Random());
		assertEquals(86, ((int[]) GameHarness.get("barLevels"))[1]);
		assertTrue("the bar is full", ((boolean[]) GameHarness.get("barFull"))[1]);
	}
}
