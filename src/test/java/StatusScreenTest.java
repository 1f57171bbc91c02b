/*
 * Checks the status screen by recording the text that one paint call draws. Recorder subclasses
 * Graphics: it keeps each drawString argument followed by a newline and ignores all other drawing,
 * so frame() returns a frame's strings in order. The test seeds the per-player arrays on the
 * display thread before pressing any keys. It then compares frames as left and right move the
 * selected seat.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StatusScreenTest {
	/** Keeps the strings one frame draws. */
	private static final class Recorder extends Graphics {
		final StringBuilder text = new StringBuilder();

		/**
		 * The newline after each string lets one substring match several consecutive lines, such
		 * as money, houses and coupons.
		 */
		@Override public void drawString(String s, int x, int y, int anchor) { text.append(s).append('\n'); }
		@Override public void drawImage(Image img, int x, int y, int anchor) {}
		@Override public void drawLine(int x1, int y1, int x2, int y2) {}
		@Override public void drawRect(int x, int y, int w, int h) {}
		@Override public void fillRect(int x, int y, int w, int h) {}
		@Override public void setClip(int x, int y, int w, int h) {}
		@Override public void setFont(Font font) {}
		@Override public void setColor(int rgb) {}
	}

	/**
	 * Calls the game's paint by name on the display thread and returns what it drew.
	 */
	private static String frame() {
		return GameHarness.onDisplay(() -> {
			Recorder r = new Recorder();
			GameHarness.call("paint", r);
			return r.text.toString();
		});
	}

	/** Right soft key shows each seat's money, houses, coupons and cards; left/right wrap and skip the dead. */
	@Test
	public void statusScreenShowsEachPlayer() throws Exception {
		GameHarness.newGame(4, 0, 1);
		byte[] ids = (byte[]) GameHarness.get("playerIds");
		GameHarness.onDisplay(() -> {
			long[] money = (long[]) GameHarness.get("playerMoney");
			int[] houses = (int[]) GameHarness.get("houseCount"), coupons = (int[]) GameHarness.get("couponCount");
			byte[][] cards = (byte[][]) GameHarness.get("cardCounts");
			for (int seat = 0; seat < 4; seat++) {
				// Arrays are indexed by player id, so ids[seat] maps each seat; values like
				// 1000+seat tie every frame to its seat.
				money[ids[seat]] = 1000 + seat;
				houses[ids[seat]] = 10 + seat;
				coupons[ids[seat]] = 20 + seat;
				// With all counts cleared, seat 1 shows the no-cards text, while seat 0 gets three
				// of card 2 and one of card 9.
				java.util.Arrays.fill(cards[ids[seat]], (byte) 0);
			}
			cards[ids[0]][2] = 3;
			cards[ids[0]][9] = 1;
			((boolean[]) GameHarness.get("playerAlive"))[ids[2]] = false;
			return null;
		});
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertTrue(GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 2, 3000));
		String s = frame();
		assertTrue(s, s.contains("金钱:1000\n房屋:10\n点卷:20\n") && s.contains("爆弹糖×3\n剥夺棒棒糖×1\n"));
		GameHarness.press(GameHarness.RIGHT);
		s = frame();
		assertTrue(s, s.contains("金钱:1001\n房屋:11\n点卷:21\n") && s.contains("没有卡片"));
		GameHarness.press(GameHarness.RIGHT);
		assertTrue("the dead seat is skipped", frame().contains("金钱:1003\n"));
		GameHarness.press(GameHarness.RIGHT);
		// Seat 3 is the last live seat, so right wraps to seat 0 and left from 0 wraps back to 3.
		assertTrue("right wraps to the first seat", frame().contains("金钱:1000\n"));
		GameHarness.press(GameHarness.LEFT);
		assertTrue("left wraps to the last seat", frame().contains("金钱:1003\n"));
		GameHarness.press(GameHarness.SOFT_RIGHT);
		assertTrue("right soft key goes back", GameHarness.waitFor(() -> GameHarness.getInt("menuState") == 0, 3000));
		// Leaving from seat 3 still yields seat 0 afterwards.
		assertEquals(0, GameHarness.getInt("statusSeat"));
	}
}
