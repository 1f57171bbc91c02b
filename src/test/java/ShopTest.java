import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;
import org.junit.Test;

public class ShopTest {
	/**
	 * The player buys an offer with coupons, is refused one it cannot pay, sells a card for two
	 * thirds; then the computer player, landing on the shop, buys what it can on its own.
	 */
	@Test
	public void playerTradesCardsForCouponsAndTheComputerBuysOnItsOwn() throws Exception {
		byte cpu = newGame();
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 26);
			GameHarness.place(cpu, 22);
			((int[]) GameHarness.get("couponCount"))[0] = 90;
			((int[]) GameHarness.get("couponCount"))[cpu] = 100;
			java.util.Arrays.fill(((byte[][]) GameHarness.get("cardCounts"))[cpu], (byte) 0);
			((boolean[]) GameHarness.get("barFull"))[cpu] = false;
			// from 6: the player rolls 1 to the shop, offered cards 8 9 10 0 1 2 3 4; then the
			// computer rolls 5 to the shop and is offered cards 7 8 9 10 0 1 2
			GameHarness.set("random", counting(6));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the shop opens", () -> GameHarness.getInt("shopState") == 1 && GameHarness.idle());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("card 8 is bought", () -> GameHarness.cards(0)[8] == 2);
		assertEquals(40, coupons(0));
		assertEquals("the offer is gone", 7, GameHarness.getInt("shopCardCount"));
		assertEquals(9, ((byte[]) GameHarness.get("shopCards"))[0]);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("card 9 (80) is refused", () -> "对不起，你的点卷不够".equals(GameHarness.get("dialogText")));
		GameHarness.until("the message ends", GameHarness::idle);
		assertEquals(40, coupons(0));
		assertEquals(1, GameHarness.cards(0)[9]);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("card 0 is sold", () -> GameHarness.cards(0)[0] == 0);
		assertEquals("two thirds of 30", 60, coupons(0));
		GameHarness.press(GameHarness.SOFT_RIGHT);
		GameHarness.until("the computer's turn", () -> GameHarness.getInt("currentPlayer") == cpu);
		GameHarness.until("and the player's next", () -> GameHarness.getInt("currentPlayer") == 0
				&& GameHarness.getInt("menuState") == 0 && GameHarness.idle());
		assertEquals(27, ((byte[][]) GameHarness.get("actors"))[cpu][0]);
		assertEquals("card 7 for 70; card 0 for the 30 left is not bought", 30, coupons(cpu));
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0}, java.util.Arrays.copyOf(GameHarness.cards(cpu), 11));
	}

	/** Coupons equal to the price pass, a tenth card is still refused; one sold can be bought back. */
	@Test
	public void shopRefusesATenthCardButNotTheExactPrice() throws Exception {
		newGame();
		GameHarness.onDisplay(() -> {
			GameHarness.place((byte) 0, 26);
			byte[] hand = GameHarness.cards(0);
			java.util.Arrays.fill(hand, (byte) 0);
			hand[8] = 9;
			((int[]) GameHarness.get("couponCount"))[0] = 50;
			GameHarness.set("random", counting(6));
			return null;
		});
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("the shop opens", () -> GameHarness.getInt("shopState") == 1 && GameHarness.idle());
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("card 8 (50) is full", () -> "对不起，你的天使蛋糕已满".equals(GameHarness.get("dialogText")));
		GameHarness.until("the message ends", GameHarness::idle);
		assertEquals(50, coupons(0));
		assertEquals(9, GameHarness.cards(0)[8]);
		GameHarness.press(GameHarness.RIGHT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("one card 8 is sold", () -> GameHarness.cards(0)[8] == 8);
		assertEquals("50 / 3 * 2", 82, coupons(0));
		GameHarness.press(GameHarness.LEFT);
		GameHarness.press(GameHarness.FIRE);
		GameHarness.until("and bought back", () -> GameHarness.cards(0)[8] == 9);
		assertEquals(32, coupons(0));
	}

	private static byte newGame() throws Exception {
		GameHarness.newGame(2, 0, 1);
		return ((byte[]) GameHarness.get("playerIds"))[1];
	}

	/** A Random whose nextInt() gives from, from + 1, from + 2, ... */
	private static Random counting(int from) {
		return new Random() {
			int n = from;

			@Override
			public int nextInt() {
				return n++;
			}
		};
	}

	private static int coupons(int who) {
		return ((int[]) GameHarness.get("couponCount"))[who];
	}

}
