/*
 * Checks that a computer-controlled hero 3 fires her full skill bar on her own turn and takes 10
 * coupons from the human seat. Random is fixed at 3 while the game is set up, so the computer seat
 * gets id 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerSkillTest {
	/** A computer 蝴蝶苏 fires her full bar on her turn and takes 10 coupons from the human seat too. */
	@Test
	public void computerHeroThreeCollectsFromTheHumanSeat() throws Exception {
		GameHarness.start();
		assertTrue(GameHarness.waitFor(() -> GameHarness.state() == 1, 20000));
		GameHarness.set("random", GameHarness.fixed(3));
		GameHarness.newGame(2, 0, 1);
		assertEquals("the computer seat is 蝴蝶苏", 3, ((byte[]) GameHarness.get("playerIds"))[1]);
		GameHarness.onDisplay(() -> {
			int[] coupons = (int[]) GameHarness.get("couponCount");
			coupons[0] = 30;
			coupons[3] = 0;
			((boolean[]) GameHarness.get("barFull"))[3] = true;
			// Every later roll comes out as the fixed value 1, and advanceTurn hands play straight
			// to the computer seat from the display thread.
			GameHarness.set("random", GameHarness.fixed(1));
			GameHarness.call("advanceTurn");
			return null;
		});
		assertTrue("she fires", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 6, 5000));
		assertTrue("the skill ends", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 6, 30000));
		int[] coupons = (int[]) GameHarness.get("couponCount");
		assertEquals(20, coupons[0]);
		assertEquals(10, coupons[3]);
	}
}
