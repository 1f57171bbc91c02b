/*
 * Checks hero 3's skill in a three-player game where the human plays hero 3. The opponents start
 * with 30 and 5 coupons and hero 3 with 7. Only the opponent above 10 gives up 10, so hero 3 ends
 * at 7 + 10 = 17 and that opponent at 20. The opponent with 5 keeps them, and the bar flag must be
 * cleared once the skill screen closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroCouponSkillTest {
	/** 蝴蝶苏 collects 10 coupons from each other player who has more than 10. */
	@Test
	public void heroThreeCollectsTenCouponsFromEachOther() throws Exception {
		GameHarness.newGame(3, 3, 1);
		byte[] ids = (byte[]) GameHarness.get("playerIds");
		GameHarness.onDisplay(() -> {
			int[] coupons = (int[]) GameHarness.get("couponCount");
			coupons[3] = 7;
			coupons[ids[1]] = 30;
			coupons[ids[2]] = 5;
			((boolean[]) GameHarness.get("barFull"))[3] = true;
			return null;
		});
		GameHarness.press(GameHarness.SKILL);
		assertTrue("the skill starts", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 6, 5000));
		assertTrue("the skill ends", GameHarness.waitFor(() -> GameHarness.getInt("menuState") != 6, 30000));
		int[] coupons = (int[]) GameHarness.get("couponCount");
		assertEquals(17, coupons[3]);
		assertEquals(20, coupons[ids[1]]);
		assertEquals("a player with too few coupons keeps them", 5, coupons[ids[2]]);
		assertFalse("the bar is spent", ((boolean[]) GameHarness.get("barFull"))[3]);
	}
}
