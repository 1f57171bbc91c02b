/*
 * Checks hero 0's skill: with a full bar, SKILL opens the skill screen (menuState 6) and adds one
 * card of the kind picked by the forced random value 4. The hand is copied before the skill runs.
 * Afterwards the hand must equal that copy with kind 4 raised by one, the bar flag must be cleared
 * and the bar level must be 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

public class HeroCardSkillTest {
	/** 核桃酪 draws one card at random: the forced pick 4 gives a fourth 无糖香口胶, nothing else. */
	@Test
	public void heroZeroGetsARandomCard() throws Exception {
		GameHarness.newGame(2, 0, 1);
		byte[] before = GameHarness.onDisplay(() -> {
			byte[] cards = ((byte[][]) GameHarness.get("cardCounts"))[0];
			cards[4] = 3;
			((boolean[]) GameHarness.get("barFull"))[0] = true;
			((int[]) GameHarness.get("barLevels"))[0] = 86;
			GameHarness.set("random", GameHarness.fixed(4));
			return cards.clone();
		});
		GameHarness.press(GameHarness.SKILL);
		assertTrue("the skill starts", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 6, 5000));
		assertTrue("the skill ends", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 6, 30000));
		// Random is unforced again once the skill has ended, so later play is not tied to 4.
		GameHarness.set("random", new Random());
		byte[] cards = ((byte[][]) GameHarness.get("cardCounts"))[0];
		before[4]++;
		assertArrayEquals(before, cards);
		assertFalse("the bar is spent", ((boolean[]) GameHarness.get("barFull"))[0]);
		assertEquals(0, ((int[]) GameHarness.get("barLevels"))[0]);
	}
}
