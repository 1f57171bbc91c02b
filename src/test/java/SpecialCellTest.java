import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpecialCellTest {
	/**
	 * The player lands on a card gift cell, the computer player on a coupon cell, then the player
	 * on a random event cell whose typhoon takes the player's house.
	 */
	@Test
	public void giftCouponAndEventCellsActOnTheWalkerWhoLandsThere() throws Exception {
		GameHarness.newGame(2, 0, 1);
		byte cpu = ((byte[]) GameHarness.get("playerIds"))[1];
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 0);
			GameHarness.place(cpu, 11);
			java.util.Arrays.fill(((byte[][]) GameHarness.get("cardCounts"))[cpu], (byte) 0);
			((boolean[]) GameHarness.get("barFull"))[cpu] = false;
			byte[] house = ((byte[][]) GameHarness.get("buildings"))[3];
			house[3] = 0;
			house[4] = 1;
			((int[]) GameHarness.get("houseCount"))[0] = 1;
			// both roll 5: the player to the gift cell 5 (card 4), the computer to the coupon
			// cell 16 (50 coupons)
			GameHarness.set("random", GameHarness.fixed(4));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		GameHarness.myNextTurn();
		byte[][] actors = (byte[][]) GameHarness.get("actors");
		assertEquals(5, actors[0][0]);
		assertEquals("card 4 given", 2, ((byte[][]) GameHarness.get("cardCounts"))[0][4]);
		assertEquals(16, actors[cpu][0]);
		assertEquals(50, ((int[]) GameHarness.get("couponCount"))[cpu]);
		// roll 6 to the event cell 11, event 1: a typhoon destroys a house; the computer waits in jail
		GameHarness.onDisplay(() -> {
			actors[cpu][7] = 2;
			actors[cpu][8] = 9;
			GameHarness.set("random", GameHarness.fixed(11));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		GameHarness.myNextTurn();
		assertEquals(11, actors[0][0]);
		byte[] house = ((byte[][]) GameHarness.get("buildings"))[3];
		assertEquals("the house has no owner", -1, house[3]);
		assertEquals(0, house[4]);
		assertEquals(0, ((int[]) GameHarness.get("houseCount"))[0]);
	}

}
